/*
 * Explore screen that makes one request whose reply holds category groups and popular tags. The
 * groups are listed in a RecyclerView and the tags shown as colored chips in a FlowLayout.
 * categories is shared by reference with ExploreAdapter, so rows appear when it is filled by
 * parsing and the adapter is notified in onFinish. A tapped chip opens a tag video list and passes
 * both the shown tag and its search term from tagSearchMap.
 */
package app.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belrerix.core.VideoListByTagsAndCat;
import com.funny.hot.trending.tiktok.video.R;
import com.nex3z.flowlayout.FlowLayout;

import app.adapter.ExploreAdapter;

import app.data.ApiClient;
import app.data.AppUtil;
import app.data.JsonParser;
import app.data.Logger;

import app.model.CategoryGroup;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import views.ErrorLayout;

public class ExploreFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private FlowLayout tagsLayout;
    /**
     * Filled in place by JsonParser and read by categoryAdapter through the same reference.
     */
    private ArrayList<CategoryGroup> categories = new ArrayList<>();
    private ExploreAdapter categoryAdapter;
    private View progressBar;
    private ErrorLayout errorLayout;


    /**
     * Maps each chip's shown text to the term used for searching. A repeated tag text keeps the
     * term that was put last.
     */
    HashMap<String, String> tagSearchMap = new HashMap<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_explore, container, false);

        tagsLayout = (FlowLayout) view.findViewById(R.id.flowLayoutExplore);
        progressBar = view.findViewById(R.id.layoutProgressBarExplore);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewExplore);
        errorLayout = (ErrorLayout) view.findViewById(R.id.errorLayout);

        progressBar.setVisibility(View.VISIBLE);
        tagsLayout.removeAllViews();

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        categoryAdapter = new ExploreAdapter(getActivity(), categories);
        recyclerView.setAdapter(categoryAdapter);

        // Clearing the chips and categories first means a retry starts from an empty list and an
        // empty chip row.
        errorLayout.setOnRetryButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tagsLayout.removeAllViews();
                categories.clear();
                categoryAdapter.notifyDataSetChanged();
                loadExplore();
            }
        });


        loadExplore();


        return view;
    }


    private void loadExplore() {

        errorLayout.hide();
        progressBar.setVisibility(View.VISIBLE);

        RequestParams params = new RequestParams();


        // POSTs with empty params through ApiClient.UploadClient. loopj calls onFinish after
        // either onSuccess or onFailure, so the progress bar is hidden and the adapter notified on
        // both paths.
        ApiClient.UploadClient.post(ApiClient.getExploreUrl(), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String response, Throwable throwable) {
                throwable.printStackTrace();
                errorLayout.setError();
            }

            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, String response) {
                try {

                    Logger.log("MyExplore", response);

                    JSONObject jsonResponse = new JSONObject(response.trim());
                    // A missing "category" key throws before anything is parsed. A bad tag section
                    // throws after the categories are parsed, and those categories still appear
                    // when onFinish notifies.
                    JsonParser.parseCategoryGroups(jsonResponse.getJSONArray("category"), categories);
                    showPopularTags(response);

                } catch (Exception e) {
                    e.printStackTrace();
                    errorLayout.setError();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                categoryAdapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
            }
        });

    }


    /**
     * Reads popular_tags and popular_tags_search as parallel arrays, so chip i searches for entry
     * i of the second array. For example, tags ["a","b"] with search ["x"] add chip a, then
     * getString throws at i=1 before chip b exists, and the caller's catch shows the error layout.
     */
    private void showPopularTags(String response) throws JSONException {
        JSONObject jsonResponse = new JSONObject(response.trim());
        JSONArray arrayTags = jsonResponse.getJSONArray("popular_tags");
        JSONArray arrayTagsToSearch = new JSONObject(response.trim()).getJSONArray("popular_tags_search");

        GradientDrawable shape;
        Drawable shapeBackground;


        LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < arrayTags.length(); i++) {

            final String tagText = arrayTags.getString(i);
            TextView textView = (TextView) inflater.inflate(R.layout.flow_text_view_item, tagsLayout, false);

            textView.setText(tagText);

            String tagSearch = arrayTagsToSearch.getString(i);
            tagSearchMap.put(tagText, tagSearch);


            // mutate() gives this chip its own drawable state, so setting its color leaves the
            // other chips' shared background unchanged. flowColor(i) picks the color by index.
            shapeBackground = textView.getBackground();
            shape = (GradientDrawable) shapeBackground.mutate();
            shape.setColor(androidx.core.content.ContextCompat.getColor(getActivity(), AppUtil.flowColor(i)));
            shape.invalidateSelf();

            tagsLayout.addView(textView);


            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is read back from the clicked view's text, which is the same string
                    // used as the tagSearchMap key.
                    String tag = ((TextView) v).getText().toString();
                    Intent intent = new Intent(getActivity(), VideoListByTagsAndCat.class);
                    intent.putExtra("from_tab", 8);
                    intent.putExtra("extra_tag", tag);
                    intent.putExtra("extra_tag_to_search", tagSearchMap.get(tag));
                    startActivity(intent);
                }
            });

        }
    }


}
