/*
 * Keeps followed users in followings, a list shared by reference with FollowingAdapter.
 * loadFollowings empties that list and notifies the adapter, then POSTs to the current user's
 * followings URL, parses the reply into the list and notifies again in onFinish. Without a stored
 * user the row simply stays empty. reload and onChildRefresh both lead to that same load.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.UserModel;

import com.loopj.android.http.TextHttpResponseHandler;
import com.funny.hot.trending.tiktok.video.R;

import app.adapter.FollowingAdapter;

import app.data.ApiClient;
import app.data.AppUtil;
import app.data.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Shows followed users in a horizontal row above a video list created with from_tab 6. A pull on
 * that list reloads the users too.
 */
public class FollowFragment extends BaseFragment implements RefreshParentFragment {

    private RecyclerView followingsView;
    private ArrayList<UserModel> followings;
    private FollowingAdapter followingsAdapter;

    /**
     * The list is created with the fragment, so every adapter built in onCreateView receives the
     * same instance.
     */
    public FollowFragment() {
        followings = new ArrayList<>();
    }


    /**
     * Needs onCreateView to have run, because loadFollowings notifies followingsAdapter.
     */
    public void reload() {
        loadFollowings();
    }

    @Override
    public void onChildRefresh() {
        reload();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_follow, container, false);

        followingsView = view.findViewById(R.id.recyclerViewFollowersHorizontal);

        followingsView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        followingsAdapter = new FollowingAdapter(getActivity(), followings);
        followingsView.setAdapter(followingsAdapter);

        loadFollowings();


        VideoListFragment frFollowVideos = new VideoListFragment();
        Bundle args = new Bundle();
        args.putBoolean("load_before_visibility_hind", true);
        args.putInt("from_tab", 6);
        frFollowVideos.setArguments(args);

        // Using the child fragment manager ties the video list's lifecycle to this fragment. The
        // list replaces whatever the container held.
        getChildFragmentManager().beginTransaction().replace(R.id.containerFollow, frFollowVideos).addToBackStack(null).commit();

        return view;
    }


    private void loadFollowings() {

        // Clearing and notifying first empties the row even when no user is stored or the request
        // fails.
        followings.clear();
        followingsAdapter.notifyDataSetChanged();

        UserModel user = AppUtil.loadUser();
        if (user == null) {
            return;
        }

        ApiClient.post(ApiClient.getFollowingsUrl(user.id), null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String response, Throwable throwable) {
                throwable.printStackTrace();

            }

            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, String response) {
                try {
                    // A parse failure is only logged. onFinish still notifies the adapter.
                    JsonParser.parseCategories(new JSONArray(response.trim()), followings);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                followingsAdapter.notifyDataSetChanged();
            }
        });
    }



}
