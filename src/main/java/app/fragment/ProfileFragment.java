/*
 * Shows a user's profile screen: a header with name, avatar and follower, following and video
 * counts, and a pager of video lists below it. onCreateView reads the target user and the
 * bottom-tab flag from the arguments, loads the signed-in user, wires the views and hands off to
 * bindHeader. bindHeader picks between the own profile (no target, or a target with the signed-in
 * user's id) and another user's profile. That choice, kept in isOwnProfile, sets the header
 * button's action, the number of tabs and which ids go into the status request and the follow
 * lists. Server replies arrive through ApiClient callbacks that write straight into the views, and
 * the app bar's scrolling is switched on or off to match the length of the visible list.
 */
package app.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import cz.msebera.android.httpclient.Header;

import app.model.UserModel;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.belrerix.core.AllUserProfileActivity;
import com.belrerix.core.EditUserActivity;
import com.belrerix.core.SettingActivity;
import com.funny.hot.trending.tiktok.video.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import app.adapter.FollowersAdapter;
import app.adapter.ItemClickAdapter;

import app.data.ApiClient;
import app.data.AppUtil;
import app.data.BusProvider;
import app.data.JsonParser;
import app.data.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the parent of its hosted video lists: they hand over recyclers, ask whether they may
 * attach and report refreshes, all handled by the overrides near the end of the class.
 */
public class ProfileFragment extends BaseFragment implements ParentCallback, RefreshParentFragment {

    /**
     * Profile being viewed. bindHeader sets it to null when it carries the signed-in user's id,
     * and from then on null means the own profile.
     */
    private UserModel user;
    /**
     * Signed-in user from AppUtil.loadUser. bindHeader reads its id without a null check, so it
     * must be present when the view is created; bus events replace it on the own profile.
     */
    private UserModel currentUser;
    private ProfilePagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * Filled with two list fragments by ProfilePagerAdapter's constructor; pager positions index
     * into it, including the lookup in onPageSelected.
     */
    private ArrayList<VideoListFragment> tabFragments = new ArrayList<>();
    private TabLayout tabLayout;
    private View tabDividerView;
    private ImageView settingsImage;
    private ImageView userImage;
    private ImageView reportImage;
    private TextView nameText;
    private TextView followingCountText;
    private TextView followersCountText;
    private TextView videoCountText;
    private TextView followButton;
    private View followersLayout;
    private View followingLayout;
    /**
     * Last followers count parsed from the status reply; reset to 0 at the start of each
     * loadFollowStatus call.
     */
    private int followersCount = 0;
    private AppBarLayout appBarLayout;
    private FrameLayout collapsingLayout;
    /**
     * Per-dialog state for the follower and following list. Each showFollowList call replaces all
     * of these fields, and that call's request callbacks read them through the fields.
     */
    private AlertDialog followDialog;
    private RecyclerView followRecyclerView;
    private ProgressBar followProgressBar;
    private TextView noResultText;
    private ArrayList<UserModel> followList;
    private FollowersAdapter followAdapter;
    /**
     * Read from the from_bottom_tab argument; selects a settings icon or a back arrow for the top
     * corner.
     */
    private boolean fromBottomTab = false;
    /**
     * Set to true in bindHeader and never set back to false in this class; it drives the tab
     * count, the button text and which id the status request uses.
     */
    private boolean isOwnProfile = false;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView. onBusEvent writes to views, so delivery
        // has to stop once they are destroyed.
        BusProvider.unregister(this);
    }

    /**
     * Applies an updated user only on the own profile, and only once currentUser is loaded. Other
     * users' profiles ignore the event. The new user arrives in the event's user field.
     */
    @com.squareup.otto.Subscribe
    public void onBusEvent(BusProvider.BusEvent event) {
        // Only the name and avatar are refreshed here; the counts and the follow button keep their
        // current values.
        if (event.user != null && currentUser != null && isOwnProfile) {
            currentUser = event.user;
            nameText.setText(String.valueOf(currentUser.name));
            Picasso.with(getActivity()).load(String.valueOf(currentUser.image)).
                    placeholder(R.drawable.ic_avatar_details_screen).centerCrop().fit().into(userImage);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.f_profile, container, false);

        //register with the event bus
        BusProvider.register(this);

        // Arguments are optional. Without them, user stays null and fromBottomTab stays false,
        // which gives the own profile with a back arrow.
        if (getArguments() != null) {
            user = (UserModel) getArguments().getSerializable("user_model");
            fromBottomTab = getArguments().getBoolean("from_bottom_tab");
        }

        // Loaded before bindHeader, which compares ids against it and uses its id in every
        // request.
        currentUser = AppUtil.loadUser();

        viewPager = rootView.findViewById(R.id.pagerProfile);
        appBarLayout = rootView.findViewById(R.id.appBarLayout);
        collapsingLayout = rootView.findViewById(R.id.layoutCollapsing);
        tabLayout = rootView.findViewById(R.id.tabLayoutProfile);
        tabDividerView = rootView.findViewById(R.id.viewDividerTabLayoutProfile);
        settingsImage = rootView.findViewById(R.id.imgSettingPlusBack);
        userImage = rootView.findViewById(R.id.imgUserProfile);
        nameText = rootView.findViewById(R.id.txtNameUserProfile);
        followingCountText = rootView.findViewById(R.id.txtFollowingCount);
        followersCountText = rootView.findViewById(R.id.txtFollowersCount);
        videoCountText = rootView.findViewById(R.id.txtVideoCount);
        followButton = rootView.findViewById(R.id.txtBtnFollowUnFollowEditProfile);
        followersLayout = rootView.findViewById(R.id.layoutFollowers);
        followingLayout = rootView.findViewById(R.id.layoutFollowing);
        reportImage = rootView.findViewById(R.id.imgReportUserProfile);

        //If from bottom tab show settings icon at top left corner
        //otherwise show a back arrow that closes the screen
        if (fromBottomTab) {

            settingsImage.setImageResource(R.drawable.ic_settings_black_24dp);
            settingsImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getActivity(), SettingActivity.class));
                }
            });
        } else {
            settingsImage.setImageResource(R.drawable.ic_back_arrow);
            settingsImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes the whole hosting activity, not just this fragment.
                    getActivity().finish();
                }
            });
        }

        rootView.findViewById(R.id.imgRateAppProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The rate and share icons work the same on every profile, so they are wired once
                // here rather than in bindHeader.
                AppUtil.openOwnStoreListing(getActivity());
            }
        });

        rootView.findViewById(R.id.imgShareAppProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtil.shareApp(getActivity());
            }
        });

        // bindHeader reads every view field assigned above, so it must run after all the lookups.
        bindHeader();

        return rootView;
    }

    /**
     * Resets the counts to "-" and clears the button listener before choosing the mode, so a slow
     * or failed status request leaves placeholders. Order matters: isOwnProfile is set first
     * because loadFollowStatus and setupViewPager both read it.
     */
    private void bindHeader() {

        followButton.setOnClickListener(null);
        followingCountText.setText("-");
        followersCountText.setText("-");
        videoCountText.setText("-");

        //if user is current user reset it
        if (user != null && user.id == currentUser.id) {
            // Viewing yourself through a passed-in model folds into the own-profile case. For
            // example, a user with id 42 opened from a list while signed in as 42 gets Edit
            // Profile and two tabs.
            user = null;
        }

        //own profile
        if (user == null) {
            isOwnProfile = true;
            followButton.setText("Edit Profile");
            reportImage.setVisibility(View.GONE);
            nameText.setText(String.valueOf(currentUser.name));
            Picasso.with(getActivity()).load(String.valueOf(currentUser.image)).
                    placeholder(R.drawable.ic_avatar_details_screen).centerCrop().fit().into(userImage);

            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), EditUserActivity.class));
                }
            });
        } else {
            //other user profile
            nameText.setText(String.valueOf(user.name));
            // The report icon is shown only for other users, and toggleFollow reads user.id, so
            // these listeners are set only in this branch.
            reportImage.setVisibility(View.VISIBLE);

            //load user image
            Picasso.with(getActivity()).load(String.valueOf(user.image)).
                    placeholder(R.drawable.ic_avatar_details_screen).centerCrop().fit().into(userImage);

            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleFollow();
                }
            });

            reportImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showReportDialog();
                }
            });
        }

        // Fetches the counts and follow state for the chosen profile; the reply fills the
        // placeholders set above.
        loadFollowStatus();

        setupViewPager();

        // The app bar starts fixed. It is enabled later only when a hosted list reports more items
        // than fit on screen.
        disableAppBarScroll();

        followersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // user is null on the own profile, so the lookup falls back to the signed-in id;
                // the following list below does the same.
                int userId = user != null ? user.id : currentUser.id;
                showFollowList(true, userId);
            }
        });

        followingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int userId = user != null ? user.id : currentUser.id;
                showFollowList(false, userId);
            }
        });
    }

    /**
     * Builds a fresh dialog on each call and fills it asynchronously. The list starts empty with
     * the progress bar showing; onFinish hides the bar, refreshes the adapter and shows the
     * no-result text if nothing was added.
     */
    private void showFollowList(boolean isFollowers, int userId) {
        followDialog = new AlertDialog.Builder(getActivity()).create();

        if (isFollowers) {
            followDialog.setTitle("Followers");
        } else {
            followDialog.setTitle("Followings");
        }

        View customLayout = getLayoutInflater().inflate(R.layout.dialog_followers_following_list, null);

        followDialog.setView(customLayout);

        followDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        // The dialog is shown before its views are looked up. The lookups go through customLayout,
        // which already holds the inflated views.
        followDialog.show();

        followRecyclerView = customLayout.findViewById(R.id.recyclerViewFollowersFollowingList);
        followProgressBar = customLayout.findViewById(R.id.progressBarFollowersFollowingList);
        noResultText = customLayout.findViewById(R.id.txtNoResultFollowersFollowingList);

        noResultText.setVisibility(View.GONE);

        //setup list
        followRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A new list and adapter for each dialog. The request below passes this same list object
        // to the parser, and notifyDataSetChanged in onFinish makes the adapter show what it then
        // holds.
        followList = new ArrayList<>();
        followAdapter = new FollowersAdapter(getActivity(), followList);
        followRecyclerView.setAdapter(followAdapter);

        followAdapter.setListener(new ItemClickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int clickedPosition, View v) {
                //dismiss the follow list dialog
                if (followDialog != null && followDialog.isShowing()) {
                    followDialog.dismiss();
                }

                //user with clicked position
                UserModel model = followList.get(clickedPosition);

                // The clicked user is passed under user_model, the same key this fragment reads
                // from its own arguments.
                Intent intent = new Intent(getActivity(), AllUserProfileActivity.class);
                intent.putExtra("user_model", model);
                //startActivity
                startActivity(intent);
            }
        });

        //call api
        String url = isFollowers ? ApiClient.getFollowersUrl(userId) : ApiClient.getFollowingsUrl(userId);

        // isFollowers picks the endpoint. One handler serves both, since both replies are read as
        // a JSON array into followList.
        ApiClient.get(url, null, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                try {
                    Logger.log("MyFollowers", res);
                    JSONArray jsonArray = new JSONArray(res);
                    // The array is handed to JsonParser.parseCategories along with followList. A
                    // body that is not a JSON array throws here and is caught, leaving the list as
                    // it was, which is empty for a new dialog.
                    JsonParser.parseCategories(jsonArray, followList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                t.printStackTrace();
            }

            // Runs after both success and failure, so the spinner is hidden either way. An empty
            // list shows the no-result text, whether nobody is listed or the call failed.
            public void onFinish() {
                super.onFinish();
                followProgressBar.setVisibility(View.GONE);
                followAdapter.notifyDataSetChanged();

                if (followList.isEmpty()) {
                    noResultText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Requests the profile's status and spreads its named values over the header. The reply is an
     * object whose values array holds name/value pairs: follow is a boolean that sets the button,
     * followers, followings and status are ints for the three counts, and other names are skipped.
     * For example, {"name":"followers","value":1500} is stored in followersCount and passed
     * through AppUtil.formatCount into the followers text.
     */
    private void loadFollowStatus() {

        followersCount = 0;

        // On another user's profile the button stays locked until a follow entry arrives. If the
        // reply has no such entry or fails to parse, the button stays disabled and shows Loading.
        if (!isOwnProfile) {
            followButton.setText("Loading");
            followButton.setEnabled(false);
        }

        // The first id is the profile being shown; the second is always the signed-in user's id.
        String url = ApiClient.getUserUrl(isOwnProfile ? currentUser.id : user.id, currentUser.id);

        ApiClient.get(url, null, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                try {
                    Logger.log("MyFollowUserStatus", res.trim());

                    // The body is trimmed before logging and parsing, so whitespace around the
                    // JSON does not break the parse.
                    JSONObject jsonObject = new JSONObject(res.trim());

                    JSONArray jsonArray = jsonObject.getJSONArray("values");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject xObject = jsonArray.getJSONObject(i);
                        String name = xObject.getString("name");
                        if ("follow".equals(name)) {
                            // On the own profile the follow entry is read but ignored, so Edit
                            // Profile stays on the button.
                            if (!isOwnProfile) {
                                followButton.setEnabled(true);
                                if (xObject.getBoolean("value")) {
                                    followButton.setText("Unfollow");
                                } else {
                                    followButton.setText("Follow");
                                }
                            }
                        } else if (name.equals("followers")) {
                            followersCount = xObject.getInt("value");
                            followersCountText.setText(AppUtil.formatCount(followersCount));
                        } else if (name.equals("followings")) {
                            followingCountText.setText(AppUtil.formatCount(xObject.getInt("value")));
                        } else if (name.equals("status")) {
                            videoCountText.setText(AppUtil.formatCount(xObject.getInt("value")));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                t.printStackTrace();
            }

            // Adds nothing beyond the superclass call; the header is updated only in onSuccess.
            public void onFinish() {
                super.onFinish();
            }
        });
    }


    /**
     * Pager over the hosted video lists. The constructor always adds two list fragments to
     * tabFragments, but tabCount limits the pager to one page on another user's profile, so the
     * second fragment is then never shown.
     */
    private class ProfilePagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        int tabCount;
        private int[] tabIcons = new int[]{
                R.drawable.ic_profile_tab_user_video,
                R.drawable.ic_profile_tab_liked_video
        };

        public ProfilePagerAdapter(FragmentManager fm, int tabCount) {
            super(fm);
            this.tabCount = tabCount;

            VideoListFragment f1 = new VideoListFragment();
            VideoListFragment f2 = new VideoListFragment();

            tabFragments.add(f1);
            tabFragments.add(f2);
        }

        /**
         * Arguments are attached when the pager asks for a page. Page 0 gets from_tab 3 on the own
         * profile, or 4 plus user_model for another user; page 1 gets only from_tab 5. These
         * values are passed as they stand for VideoListFragment to read.
         */
        @Override
        public Fragment getItem(int position) {
            VideoListFragment fragment = tabFragments.get(position);
            Bundle bundle;
            if (position == 0) {
                bundle = new Bundle();
                if (isOwnProfile) {
                    bundle.putInt("from_tab", 3);
                } else {
                    bundle.putInt("from_tab", 4);
                    bundle.putSerializable("user_model", user);
                }
                // Only page 0 gets this flag; page 1's bundle leaves it out.
                bundle.putBoolean("load_before_visibility_hind", true);
                fragment.setArguments(bundle);
            } else {
                bundle = new Bundle();
                bundle.putInt("from_tab", 5);
                fragment.setArguments(bundle);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return tabCount;
        }

        /**
         * Inflates one tab's custom view with the icon for that position. position must be 0 or 1
         * to stay inside tabIcons.
         */
        public View createTabView(int position) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.custom_tab_profile, null);
            ImageView imageView = view.findViewById(R.id.imgView);
            imageView.setImageResource(tabIcons[position]);
            return view;
        }
    }

    private void setupViewPager() {

        // The page count follows isOwnProfile: 2 on the own profile, 1 otherwise.
        pagerAdapter = new ProfilePagerAdapter(getChildFragmentManager(), isOwnProfile ? 2 : 1);
        viewPager.setAdapter(pagerAdapter);

        if (pagerAdapter.getCount() > 1) {
            tabLayout.setupWithViewPager(viewPager);

            // Custom views are set after setupWithViewPager, which creates the tabs.
            // updateTabIcons later finds each icon through these views.
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                tabLayout.getTabAt(i).setCustomView(pagerAdapter.createTabView(i));
            }
            updateTabIcons(0);
        } else {
            // With a single page, the tab strip and its divider are hidden rather than showing one
            // lone tab.
            tabLayout.setVisibility(View.GONE);
            tabDividerView.setVisibility(View.GONE);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabIcons(position);

                //reset appbar layout
                appBarLayout.setExpanded(true, false);
                // The app bar is first expanded without animation. The scroll check is then posted
                // to the app bar's queue, so it runs after this callback returns, against the
                // recycler of the newly selected page.
                appBarLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        // position indexes tabFragments directly. On another user's profile only
                        // position 0 can be selected.
                        updateAppBarScroll(tabFragments.get(position).getRecyclerView());
                    }
                });
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Tints the selected tab's icon with icon_color and every other tab's icon with
     * tab_unselected_gray. Returns early when the strip is hidden, because no custom tab views are
     * set in that case.
     */
    private void updateTabIcons(int index) {
        if (tabLayout.getVisibility() == View.GONE) {
            return;
        }
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            ImageView imageView = tabLayout.getTabAt(i).getCustomView().findViewById(R.id.imgView);
            if (i == index) {
                imageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.icon_color));
            } else {
                imageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.tab_unselected_gray));
            }
        }
    }

    /**
     * Sends the follow toggle and lets the server decide the result. The reply body is ignored,
     * and onFinish, reached after success or failure, calls loadFollowStatus to re-enable the
     * button with Follow or Unfollow. The button stays disabled in between, so taps cannot start a
     * second request before the status returns.
     */
    private void toggleFollow() {
        followButton.setEnabled(false);
        followButton.setText("Loading");

        // Needs a non-null user, which holds because this is only reached from the listener set
        // for other users' profiles. The signed-in user's token goes into the URL.
        String url = ApiClient.getFollowUrl(user.id, currentUser.id, currentUser.token);

        ApiClient.get(url, null, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                t.printStackTrace();
            }

            public void onFinish() {
                super.onFinish();
                loadFollowStatus();
            }
        });
    }

    /**
     * A hosted list hands over its recycler: the app bar scrolls with it only if it is long.
     */
    @Override
    public void attachRecyclerView(RecyclerView recyclerView) {
        updateAppBarScroll(recyclerView);
    }

    /**
     * The liked list attaches its recycler only while its tab is the one shown.
     */
    @Override
    public boolean canAttachRecyclerView() {
        return isLikedTabSelected();
    }

    /**
     * Pulling a hosted list to refresh reloads the counts and the follow status too.
     */
    @Override
    public void onChildRefresh() {
        loadFollowStatus();
    }

    /**
     * Index 1 is the second page, which exists only on the own profile; elsewhere this is always
     * false.
     */
    public boolean isLikedTabSelected() {
        return viewPager.getCurrentItem() == 1;
    }

    //update appBar scroll behaviour using last visible item of the recycler view
    void updateAppBarScroll(RecyclerView recyclerView) {
        // A list with no adapter yet is left alone, keeping the current scroll setting.
        if (recyclerView.getAdapter() == null) {
            return;
        }
        int itemCount = recyclerView.getAdapter().getItemCount();
        // The cast requires every hosted list to use a StaggeredGridLayoutManager.
        StaggeredGridLayoutManager mgr = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
        int[] lastCompletelyVisibleItemPosition = mgr.findLastCompletelyVisibleItemPositions(new int[mgr.getSpanCount()]);
        // One position is returned per span, and the entry for the last span is used. Example: 12
        // items with position 11 fully visible gives 11 >= 11, so the bar stays fixed; with 5
        // visible, 5 < 11 and scrolling is enabled. A span with no fully visible item reports -1,
        // which Math.abs turns into 1.
        int lastVisibleItemPosition = lastCompletelyVisibleItemPosition[lastCompletelyVisibleItemPosition.length - 1];

        //if the last item of the list is visible, stop the appbar from scrolling
        if (Math.abs(lastVisibleItemPosition) >= itemCount - 1) {
            disableAppBarScroll();
        } else {
            //if we have long list let the appbar scroll with it
            enableAppBarScroll();
        }
    }

    /**
     * Passes 0 where enableAppBarScroll passes SCROLL_FLAG_SCROLL | SCROLL_FLAG_EXIT_UNTIL_COLLAPSED,
     * and a null behavior where it passes a new AppBarLayout.Behavior. setLayoutParams is called
     * again so each change is applied.
     */
    private void disableAppBarScroll() {
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) collapsingLayout.getLayoutParams();
        layoutParams.setScrollFlags(0);
        collapsingLayout.setLayoutParams(layoutParams);

        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        params.setBehavior(null);
        appBarLayout.setLayoutParams(params);
    }

    /**
     * Lets the collapsing header scroll away until collapsed, and gives the app bar a newly
     * created Behavior on each call.
     */
    private void enableAppBarScroll() {
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) collapsingLayout.getLayoutParams();
        layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        collapsingLayout.setLayoutParams(layoutParams);

        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        AppBarLayout.Behavior behavior = new AppBarLayout.Behavior();
        params.setBehavior(behavior);
        appBarLayout.setLayoutParams(params);
    }

    /**
     * Builds a report form with a reason group and name, email and message fields. autoDismiss is
     * off, so the dialog stays open on bad input and only the valid branch dismisses it. Checks
     * run in order: reason, name, email present, email format, message. They stop at the first
     * failure with a toast or a field error.
     */
    private void showReportDialog() {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .title("Report This User")
                .customView(R.layout.dialog_report, true)
                .autoDismiss(false)
                .positiveText("submit")
                .negativeText("cancel");

        MaterialDialog dialog = builder.build();

        View view = dialog.getCustomView();

        final RadioGroup radioGroup = view.findViewById(R.id.radioGroupReport);
        final EditText edtMessage = view.findViewById(R.id.edtMessageReport);
        final EditText edtName = view.findViewById(R.id.edtNameReport);
        final EditText edtEmail = view.findViewById(R.id.edtEmailReport);

        String[] reports = {"Abusive User", "User Posting Adult Content", "Other"};

        try {
            for (int i = 0; i < reports.length; i++) {
                RadioButton radioButton = new RadioButton(getActivity());
                // Ids start at 1, so none of them equals -1, which getCheckedRadioButtonId returns
                // when nothing is checked.
                radioButton.setId(i + 1);
                radioButton.setText(reports[i]);
                radioGroup.addView(radioButton);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        dialog.show();

        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                int selectedId = radioGroup.getCheckedRadioButtonId();

                RadioButton reportRadioButton = radioGroup.findViewById(selectedId);

                String message = edtMessage.getText().toString().trim();
                String name = edtName.getText().toString().trim();
                String email = edtEmail.getText().toString().trim();

                // -1 means no reason was picked. reportRadioButton is used only in the final
                // branch, where a selection is known to exist.
                if (selectedId == -1) {
                    AppUtil.showToast(getActivity(), "Please select any report type");
                } else if (TextUtils.isEmpty(name)) {
                    edtName.requestFocus();
                    edtName.setError("Required");
                } else if (TextUtils.isEmpty(email)) {
                    edtEmail.requestFocus();
                    edtEmail.setError("Required");
                } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    edtEmail.requestFocus();
                    edtEmail.setError("Enter valid email");
                } else if (TextUtils.isEmpty(message)) {
                    edtMessage.requestFocus();
                    edtMessage.setError("Required");
                } else {
                    dialog.dismiss();

                    String selectedReportType = reportRadioButton.getText().toString();

                    String deviceOS = Build.VERSION.RELEASE;

                    // Packs the message, the reported user's id, the chosen reason, a fixed app
                    // version and the device's Android release into one string. For example,
                    // message spam, id 7 and reason Other give USER_REPORT_MESSAGE: spam ====
                    // USER_ID: 7 ==== (USER_REPORT_TYPE: Other) ==== (APP_VER: 1.1 ::: OS:
                    // followed by the release and a closing parenthesis.
                    String REPORT_MESSAGE = "USER_REPORT_MESSAGE: "
                            + message
                            + " ==== USER_ID: "
                            + user.id
                            + " ==== (USER_REPORT_TYPE: "
                            + selectedReportType
                            + ")"
                            + " ==== (APP_VER: 1.1 ::: OS: "
                            + deviceOS
                            + ")";

                    Logger.log("MYREPORT", REPORT_MESSAGE);

                    submitReport(name, email, REPORT_MESSAGE);
                }
            }
        });

        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.cancel();
            }
        });
    }

    /**
     * Posts the report as email, a prefixed name and the message. Success needs a JSON reply whose
     * code is exactly 200. Any other code, a body that fails to parse or a network failure all
     * show the same failure toast.
     */
    private void submitReport(String name, String email, String message) {

        // Shown before the request starts, so there is feedback while it is in flight.
        AppUtil.showToast(getActivity(), "Submitting reports");

        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("name", "USER_REPORT_FROM: " + name);
        params.put("message", message);

        Logger.log("myParams", params.toString());

        ApiClient.post(ApiClient.getSupportAddUrl(), params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                try {
                    Logger.log("myRes", res);

                    JSONObject jsonObject = new JSONObject(res);

                    // getString coerces the value to text, so a numeric 200 in the reply matches
                    // as well as the string "200".
                    if (jsonObject.getString("code").equals("200")) {
                        AppUtil.showToast(getActivity(), "Report submitted successfully");
                    } else {
                        AppUtil.showToast(getActivity(), "Failed to submit report");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtil.showToast(getActivity(), "Failed to submit report");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                t.printStackTrace();
                AppUtil.showToast(getActivity(), "Failed to submit report");
            }
        });
    }
}
