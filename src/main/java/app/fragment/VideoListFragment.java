/*
 * Shows one tab's videos as a staggered grid. Pages come from a server as the user scrolls or
 * pulls to refresh, except tab 5, which reads liked videos from a local database on a background
 * task. onCreateView reads the arguments into loadingState, builds the grid and wires the
 * listeners. reloadList clears everything and calls loadPageFromServer, whose handler appends
 * parsed videos, marks the last page and shows the error layout when the list ends empty. Bus
 * events can replace the list, force a reload or drop one video. A click may wait for an
 * interstitial ad, then opens VDODet with the shared list and loadingState.
 */
package app.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.ItemClickAdapter;
import app.adapter.VideoAdapter;
import app.data.ApiClient;
import app.data.AppUtil;
import app.data.BusProvider;
import app.data.FavoritesDatabase;
import app.data.JsonParser;
import app.data.Logger;

import app.model.LoadingState;
import app.model.PromoInfo;
import app.model.UserModel;
import app.model.VideoItem;

import com.belrerix.core.Sure;
import com.belrerix.core.VDODet;
import com.funny.hot.trending.tiktok.video.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import views.ErrorLayout;

public class VideoListFragment extends BaseFragment {

    /**
     * Read from the "load_before_visibility_hind" argument; when true, onCreateView starts loading
     * at once instead of waiting for setUserVisibleHint.
     */
    private boolean loadBeforeVisible = false;
    /**
     * Handed to the adapter by reference, so every change to it must be followed by
     * notifyDataSetChanged.
     */
    private ArrayList<VideoItem> videos = new ArrayList<>();
    private VideoAdapter adapter;
    /**
     * Selects the request URL, the column count, the promo visibility and the empty-list texts; 5
     * means liked videos from the local database, with no paging.
     */
    private int fromTab;
    private RecyclerView recyclerView;
    /**
     * Holds the page number, paging flags and request filters; a bus event can replace the whole
     * object, and it is passed to the detail screen.
     */
    private LoadingState loadingState = new LoadingState();
    private SwipeRefreshLayout swipeRefresh;
    private ErrorLayout errorLayout;
    private boolean pendingLoad = false;
    private boolean hasScrolled = false;
    private boolean isRefreshing = false;
    private UserModel userModel;
    /**
     * Guards attachRecyclerToParent; reloads and liked loads clear it, and the posted attach in a
     * load callback sets it.
     */
    private boolean recyclerAttached = false;
    private FavoritesDatabase loaderHelper;
    /**
     * Set after the first liked load completes, so onResume refreshes liked videos only after that
     * first load.
     */
    private boolean likedLoaded = false;

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Lazy loading: an empty list loads when it becomes visible, unless paging has already
            // ended or its first page is on the way. loadBeforeVisible loads at view creation
            // instead.
            if (videos.isEmpty()) if (getView() != null && !loadingState.isLastPage && !loadingState.isLoading)
                reloadList();


        }

    }

    RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Hands the grid to a parent implementing ParentCallback only while recyclerAttached is false.
     * It never sets the flag itself, so callers that post it set the flag afterwards.
     */
    private void attachRecyclerToParent() {
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof ParentCallback) {
                if (!recyclerAttached)
                    ((ParentCallback) getParentFragment()).attachRecyclerView(recyclerView);
            }
        }
    }

    @Override
    public void onDestroyView() {

        // Pairs with the register in onCreateView, so a recreated view does not subscribe the
        // fragment twice.
        BusProvider.unregister(this);
        super.onDestroyView();
    }

    private int currentPage = 0;

    /**
     * Clears and redraws the list before resetting the page, so stale items vanish while the
     * spinner shows. For tab 5, loadPageFromServer redirects to loadLikedVideos. The flag reset
     * lets the parent receive the grid again right away.
     */
    private void reloadList() {
        videos.clear();
        adapter.notifyDataSetChanged();
        currentPage = 0;
        loadingState.reset();
        swipeRefresh.setRefreshing(true);
        loadPageFromServer();

        recyclerAttached = false;
        attachRecyclerToParent();
    }

    /**
     * Handles three cases. info for this same tab replaces the list and adopts the sender's
     * loadingState, so paging continues from the sender's page. A position other than -1 reloads
     * tabs 1, 10 and 2 only. Otherwise a single video is removed, matched by VideoItem equality.
     */
    @com.squareup.otto.Subscribe
    public void onBusEvent(BusProvider.BusEvent event) {

        if (event.info != null) {
            if (event.info.fromTab == fromTab) {
                videos.clear();
                adapter.notifyDataSetChanged();
                loadingState = event.info.loadingState;
                videos.addAll(event.info.videos);
                adapter.notifyDataSetChanged();
            }
        } else {

            if (event.position != -1) {
                if (fromTab == 1 || fromTab == 10 || fromTab == 2)
                    reloadList();
            } else if (event.video != null) {
                videos.remove(event.video);

                adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_list, container, false);


        BusProvider.register(this);

        // getArguments() must be non-null here. A missing tab defaults to 0, and a user model,
        // when given, restricts requests to that user's id.
        fromTab = getArguments().getInt("from_tab", 0);
        loadBeforeVisible = getArguments().getBoolean("load_before_visibility_hind");
        userModel = (UserModel) getArguments().getSerializable("user_model");
        int catId = getArguments().getInt("extra_cat_id");
        String tag = getArguments().getString("extra_tag");
        if (userModel != null) {
            loadingState.userId = userModel.id;

        }

        // Runs after fromTab is read, because the promo and app bar are hidden for tabs 3, 4 and
        // 5.
        setupPromo(rootView);

        loadingState.catId = catId;
        loadingState.tag = tag;

        recyclerView = rootView.findViewById(R.id.recyclerViewVideoList);
        swipeRefresh = rootView.findViewById(R.id.swipeToRefresh);
        errorLayout = rootView.findViewById(R.id.errorLayout);
        adapter = new VideoAdapter(getActivity(), videos);
        recyclerView.setAdapter(adapter);
        adapter.setDisplayType(fromTab);
        StaggeredGridLayoutManager mLayoutManager;
        // Special tab types use three columns; all others use two.
        if (AppUtil.isSpecialType(fromTab)) {
            mLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        } else {
            mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        }
        recyclerView.setLayoutManager(mLayoutManager);

        // The list field outlives the view, so a recreated view may already hold videos. It then
        // just redraws them without requesting again.
        if (videos.isEmpty()) {
            if (loadBeforeVisible)
                reloadList();
        } else {
            swipeRefresh.setRefreshing(false);
            adapter.notifyDataSetChanged();
            Logger.debug("MyData", "list size : " + videos.size() + "   page : " + loadingState.page);
        }

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The parent, when it implements RefreshParentFragment, is told before this list
                // reloads.
                if (getParentFragment() instanceof RefreshParentFragment) {
                    ((RefreshParentFragment) getParentFragment()).onChildRefresh();

                }
                reloadList();
            }
        });


        errorLayout.setOnRetryButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadList();
            }
        });



        // If the activity is a Sure that wants a download ad and actually shows one, opening the
        // video is deferred until the ad closes. Every other path opens it immediately.
        adapter.setListener(new ItemClickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int position, final View itemView) {
                if (getActivity() instanceof Sure) {
                    if (((Sure) getActivity()).shouldShowDownloadAd()) {
                        if (((Sure) getActivity()).showInterstitialAd()) {
                            ((Sure) getActivity()).setAdCloseListener(new Sure.OnInterstitialClosedListener() {
                                @Override
                                public void onInterstitialClosed() {
                                    onVideoClicked(position, itemView);
                                }
                            });
                        } else {
                            onVideoClicked(position, itemView);
                        }
                    } else
                        onVideoClicked(position, itemView);
                } else
                    onVideoClicked(position, itemView);

            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null)
                    return;
                int pastVisiblesItems;
                int[] firstVisibleItems = null;
                // One position comes back per column. The largest is kept, e.g. {14, 16} gives 16,
                // as the progress mark compared against the item count.
                firstVisibleItems = layoutManager.findFirstVisibleItemPositions(firstVisibleItems);
                pastVisiblesItems = getMaxValue(firstVisibleItems);

                loadingState.lastVisibleItem = pastVisiblesItems;
                loadingState.totalItemCount = layoutManager.getItemCount();
                // Liked videos arrive all at once from the database, so tab 5 never pages.
                // Positions are still recorded for loadingState.
                if (fromTab == 5)
                    return;
                if (!AppUtil.isNetworkAvailable(getActivity()))
                    return;
                // Request the next page once the end of the list is within the threshold
                if (!loadingState.isLoading)
                    if (!loadingState.isLastPage) {
                        if (loadingState.totalItemCount <= (loadingState.lastVisibleItem + loadingState.visibleThreshold)) {
                            // isLoading is set at once, so later scroll callbacks before the
                            // posted run cannot queue a second request. For example, with 20
                            // items, a mark of 16 and a threshold of 5, 20 <= 21 triggers page+1.
                            loadingState.isLoading = true;
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadingState.page++;
                                    loadPageFromServer();
                                }
                            });

                        }
                    }

            }
        });

        return rootView;
    }

    /**
     * Stores the whole list under this tab through AppUtil.putItems, so the detail screen can page
     * through the same items from the clicked position. On Lollipop and later, the thumbnail
     * becomes a shared-element transition.
     */
    private void onVideoClicked(final int position, View v) {
        final ImageView thumb = (ImageView) v.findViewById(R.id.imgThumbList);
        AppUtil.putItems(fromTab, videos);
        Intent intent = new Intent(getActivity(), VDODet.class);
        intent.putExtra("position", position);
        intent.putExtra("from_tab", fromTab);
        intent.putExtra("model_loading_helper", loadingState);
        if (AppUtil.isLollipop())
            startActivity(intent, androidx.core.app.ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), thumb, ViewCompat.getTransitionName(thumb)).toBundle());
        else
            startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // After the first load, each resume reloads liked videos, so likes changed on another
        // screen show up.
        if (likedLoaded && fromTab == 5)
            loadLikedVideos();
    }

    /**
     * Tab 5 leaves before isLoading is set, because its database path manages its own spinner.
     * Other tabs post loadingState.params to a URL built from the tab and current state.
     */
    private void loadPageFromServer() {
        errorLayout.hide();
        if (fromTab == 5) {
            loadLikedVideos();
            return;

        }
        loadingState.isLoading = true;
        String url = AppUtil.buildRequestUrl(fromTab, loadingState);
        ApiClient.post(url, loadingState.params, new com.loopj.android.http.TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
                // A failed next page is asked for again on the next scroll.
                if (loadingState.page > 0) loadingState.page--;
            }

            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString) {

                try {
                    Logger.info("MyResVideo", responseString);
                    // A non-empty array is parsed and appended to the existing list. An empty
                    // array, or a body that is not a JSON array, ends paging through isLastPage.
                    JSONArray jsonArray = new JSONArray(responseString.trim());
                    if (jsonArray.length() > 0) {
                        JsonParser.parseVideos(jsonArray, videos, fromTab);
                        adapter.notifyDataSetChanged();
                    } else {
                        loadingState.isLastPage = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadingState.isLastPage = true;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                swipeRefresh.setRefreshing(false);
                loadingState.isLoading = false;
                if (loadingState.isLastPage && videos.isEmpty()) {
                    if (AppUtil.isSpecialType(fromTab))
                        errorLayout.setErrorNoContentTop("———No Content———");
                    else if (fromTab == 6)
                        errorLayout.setErrorOnlyTitle("———No Followings Content———");
                    else
                        errorLayout.setErrorOnlyTitle("———No Content———");
                } else if (!loadingState.isLastPage && videos.isEmpty()) {
                    if (AppUtil.isSpecialType(fromTab)) {
                        errorLayout.setErrorTop();

                    } else {
                        errorLayout.setError();
                    }

                }
                // Attaching is posted so it runs after the new items are laid out. recyclerAttached
                // is then set, so later calls skip attaching until a reload clears it.
                if (AppUtil.isSpecialType(fromTab))

                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            attachRecyclerToParent();
                            recyclerAttached = true;
                        }
                    });


            }
        });
    }

    /**
     * Replaces the list rather than appending, since the database returns every liked video. The
     * database helper is created on first use and reused. The task gets the fragment, which it
     * holds only weakly.
     */
    private void loadLikedVideos() {
        errorLayout.hide();
        recyclerAttached = false;
        videos.clear();
        adapter.notifyDataSetChanged();
        swipeRefresh.setRefreshing(true);
        if (loaderHelper == null)
            loaderHelper = new FavoritesDatabase(getActivity());
        new LikedVideosLoader(this, loaderHelper).execute();
    }

    /**
     * A null or empty result shows the no-liked-videos message. Otherwise the grid is handed to
     * the parent after layout, but only if the parent reports canAttachRecyclerView.
     */
    private void onLikedVideosLoaded(ArrayList<VideoItem> liked) {
        likedLoaded = true;
        swipeRefresh.setRefreshing(false);
        if (liked != null && !liked.isEmpty()) {
            videos.addAll(liked);
            adapter.notifyDataSetChanged();


            if (getParentFragment() instanceof ParentCallback) {
                if (((ParentCallback) getParentFragment()).canAttachRecyclerView()) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            attachRecyclerToParent();
                            recyclerAttached = true;
                        }
                    });


                }


            }

        } else {
            errorLayout.setErrorNoContentTop("———No Liked Videos———");
        }
    }

    /**
     * Static, so it holds no implicit reference to the fragment. Through the WeakReference, the
     * fragment can be collected while the query runs.
     */
    private static class LikedVideosLoader extends AsyncTask<Void, Void, ArrayList<VideoItem>> {

        private FavoritesDatabase loaderHelper;
        private WeakReference<VideoListFragment> fragmentRef;

        private LikedVideosLoader(VideoListFragment fragment, FavoritesDatabase loaderHelper) {
            this.loaderHelper = loaderHelper;
            this.fragmentRef = new WeakReference<>(fragment);

        }

        @Override
        protected ArrayList<VideoItem> doInBackground(Void... params) {
            // Skips the database query and returns null when the fragment or its view is already
            // gone.
            if (fragmentRef.get() != null && fragmentRef.get().getView() != null) {
                return loadInBackground();
            } else
                return null;

        }

        @Override
        protected void onPostExecute(ArrayList<VideoItem> data) {
            deliverLikedVideos(data);
        }

        protected ArrayList<VideoItem> loadInBackground() {
            return loaderHelper.getAll();
        }

        /**
         * Checks the fragment and its view again, since the view may have been destroyed during
         * the query. In that case the result is dropped.
         */
        protected void deliverLikedVideos(final ArrayList<VideoItem> liked) {
            super.onPostExecute(liked);
            if (fragmentRef.get() != null && fragmentRef.get().getView() != null)
                fragmentRef.get().onLikedVideosLoaded(liked);


        }
    }

    /**
     * Returns the largest entry, e.g. {4, 7, 2} gives 7. An empty array returns 0.
     */
    public int getMaxValue(int[] numbers) {
        int maxValue = 0;
        for (int i = 0; i < numbers.length; i++) {
            if (i == 0) {
                maxValue = numbers[i];
            } else {
                if (numbers[i] > maxValue) {
                    maxValue = numbers[i];
                }
            }
        }
        return maxValue;
    }


    /**
     * Tabs 3, 4 and 5 hide both the promo and the app bar. Other tabs hide only the promo when
     * banners are switched off or none is available.
     */
    private void setupPromo(View rootView) {
        View layoutPromo = rootView.findViewById(R.id.layoutPromo);
        View app_bar = rootView.findViewById(R.id.app_bar);
        if (fromTab == 3 || fromTab == 4 || fromTab == 5) {
            layoutPromo.setVisibility(View.GONE);
            app_bar.setVisibility(View.GONE);

            return;
        }
        if (!AppUtil.isPromoBannerVisible()) {
            layoutPromo.setVisibility(View.GONE);

            return;
        }
        final PromoInfo promo = AppUtil.getPromoBanner();
        if (promo == null) {
            layoutPromo.setVisibility(View.GONE);
            return;

        }
        layoutPromo.setVisibility(View.VISIBLE);
        android.widget.ImageView imgPromo = (android.widget.ImageView) rootView.findViewById(R.id.imgPromo);
        TextView txtTitlePromo = (TextView) rootView.findViewById(R.id.txtTitlePromo);
        TextView txtDesc = (TextView) rootView.findViewById(R.id.txtDesc);
        Button btnPromo = (Button) rootView.findViewById(R.id.btnPromo);
        String bgUrl = promo.icon;
        String gradientStart = promo.color;
        // Both gradient ends take the same colour, so the button background is a solid colour with
        // rounded corners.
        String gradientEnd = promo.color;

        // Clears any earlier image. If the icon URL is empty, the promo image stays blank.
        imgPromo.setImageResource(0);
        btnPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtil.openUrl(getActivity(), promo.storeLink);
            }
        });
        layoutPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtil.openUrl(getActivity(), promo.storeLink);
            }
        });
        if (!TextUtils.isEmpty(bgUrl))
            com.bumptech.glide.Glide.with(getActivity()).load(bgUrl).apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.color.placeholder_color_1)).into(imgPromo);
        txtTitlePromo.setText(promo.title);
        txtDesc.setText(promo.desc);
        int[] colors;
        // The stored colour has no leading '#', so one is added, e.g. "FF5722" becomes "#FF5722".
        // An empty or unparsable colour falls back to black on both ends.
        if (TextUtils.isEmpty(gradientStart) || TextUtils.isEmpty(gradientEnd)) {
            colors = new int[]{androidx.core.content.ContextCompat.getColor(getActivity(), R.color.black), androidx.core.content.ContextCompat.getColor(getActivity(), R.color.black)};

        } else {
            try {

                colors = new int[]{Color.parseColor("#" + gradientStart), Color.parseColor("#" + gradientEnd)};
            } catch (Exception e) {
                e.printStackTrace();
                colors = new int[]{androidx.core.content.ContextCompat.getColor(getActivity(), R.color.black), androidx.core.content.ContextCompat.getColor(getActivity(), R.color.black)};

            }
        }
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
        gradientDrawable.setCornerRadius(AppUtil.dpToPx(20, getActivity()));
        btnPromo.setBackground(gradientDrawable);

    }
}
