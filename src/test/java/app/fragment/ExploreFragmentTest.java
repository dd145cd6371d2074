/*
 * Robolectric tests of the explore tab and of the list screen it opens, run against the local test
 * API server. The first test opens explore in the main screen Sure, fails its first load by
 * pointing the static base URL at a missing folder, and retries. It then reads the tag chips and
 * category rows and follows a video tap, a category's More button and a chip. Each of these
 * records an intent, and open() builds VideoListByTagsAndCat from that intent. search() builds the
 * from_tab 8 intent directly, as a chip or hashtag would. HomeFragmentTest.shown reads the view
 * counts a list displays.
 */
package app.fragment;

import static app.fragment.HomeFragmentTest.shown;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.CustomApp;
import app.TestServer;
import app.data.AppUtil;
import app.model.VideoItem;

import com.belrerix.core.Sure;
import com.belrerix.core.VDODet;
import com.belrerix.core.VideoListByTagsAndCat;
import com.funny.hot.trending.tiktok.video.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Explore against the API stand-in: static/explore.json holds data.json's categories with their
 * newest videos and the popular tags; the lists it opens come from status/by/category and
 * status/by/query. Videos are told apart by their view counts (haha).
 */
@RunWith(RobolectricTestRunner.class)
public class ExploreFragmentTest {

    @BeforeClass
    public static void server() throws Exception {
        // The server is shared by the whole test JVM, and start() returns at once once api.server
        // is set, so each test class can call it.
        TestServer.start();
    }

    /** Opens the activity that the app started, with the intent it started it with. */
    private static VideoListFragment open(Intent intent, String title) {
        // The intent is the one the app recorded, so this checks the extras the app really sends,
        // not hand-made ones.
        VideoListByTagsAndCat list = Robolectric.buildActivity(VideoListByTagsAndCat.class, intent).setup().get();
        // The title shows which branch the activity took: the category name for from_tab 7, and
        // the chip text for from_tab 8.
        assertEquals(title, ((TextView) list.findViewById(R.id.txtTitleTagsAndCat)).getText().toString());
        // VideoListByTagsAndCat adds its fragment into containerTagsAndCat, so the fragment is
        // found by that id.
        return (VideoListFragment) list.getSupportFragmentManager().findFragmentById(R.id.containerTagsAndCat);
    }

    @Test
    public void exploreShowsCategoriesAndTagsThatOpenTheirVideos() throws Exception {
        Sure sure = Robolectric.buildActivity(Sure.class).setup().get();
        // The first request fails: the error offers a retry, which loads explore.json.
        String staticUrl = CustomApp.staticBaseUrl;
        // The tab is clicked only after this, so explore's first request goes to the missing
        // folder and fails.
        CustomApp.staticBaseUrl = staticUrl + "missing/";
        sure.findViewById(R.id.layoutTabPopular).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View explore = sure.getSupportFragmentManager().findFragmentByTag("explore_f").getView();
        View progress = explore.findViewById(R.id.layoutProgressBarExplore);
        // A GONE progress bar marks the end of the failed request. The real base URL is put back
        // only after it, so the retry reaches explore.json.
        TestServer.idleUntil(() -> progress.getVisibility() == View.GONE);
        CustomApp.staticBaseUrl = staticUrl;
        assertEquals("Something went wrong", ((TextView) explore.findViewById(R.id.txtTitleError)).getText().toString());
        explore.findViewById(R.id.btnRetryError).performClick();
        TestServer.idleUntil(() -> progress.getVisibility() == View.GONE);
        // The extra 100 ms of looper time lets the chips and rows be laid out before their
        // children are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        ViewGroup tags = explore.findViewById(R.id.flowLayoutExplore);
        List<String> chips = new ArrayList<>();
        for (int i = 0; i < tags.getChildCount(); i++) chips.add(((TextView) tags.getChildAt(i)).getText().toString());
        // The chips keep explore.json's order of popular tags, each shown with a leading hash.
        assertEquals(Arrays.asList("#funny", "#dance", "#pets", "#salsa"), chips);

        // Comedy (videos 6 and 1), Dance, an ad row, then Pets.
        RecyclerView rows = explore.findViewById(R.id.recyclerViewExplore);
        View comedy = rows.getChildAt(0);
        assertEquals("Comedy", ((TextView) comedy.findViewById(R.id.txtCategoryNameExplore)).getText().toString());
        RecyclerView strip = comedy.findViewById(R.id.recyclerViewExploreListItem);
        // Tapping the second video of Comedy's strip should open details at position 1 of the
        // category list (from_tab 7).
        strip.getChildAt(1).performClick();
        Intent details = shadowOf(sure).getNextStartedActivity();
        assertEquals(VDODet.class.getName(), details.getComponent().getClassName());
        assertEquals(1, details.getIntExtra("position", -1));
        assertEquals(7, details.getIntExtra("from_tab", -1));
        List<Integer> ids = new ArrayList<>();
        // AppUtil.getItems(7) is the list the details screen pages through. It must hold the
        // strip's videos in the same order, so position 1 is video 1.
        for (VideoItem video : AppUtil.getItems(7)) ids.add(video.id);
        assertEquals(Arrays.asList(6, 1), ids);

        // A long scroll brings the last row, Pets, on screen. The adapter counts four rows because
        // the ad row is one of them.
        rows.scrollBy(0, 10000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View pets = rows.getChildAt(rows.getChildCount() - 1);
        assertEquals(4, rows.getAdapter().getItemCount());
        assertEquals("Pets", ((TextView) pets.findViewById(R.id.txtCategoryNameExplore)).getText().toString());
        // More opens the full category list, whose title is the category name.
        pets.findViewById(R.id.layoutMoreExplore).performClick();
        // Category 3: videos 7, 5 and 3, newest first
        assertEquals(Arrays.asList("5.2k", "640", "12k"), shown(open(shadowOf(sure).getNextStartedActivity(), "Pets")));

        // The second chip, #dance, opens a search list titled with the chip's own text.
        tags.getChildAt(1).performClick();
        // "dance" is found in videos 4 and 2 (8 is still in review), newest first
        assertEquals(Arrays.asList("2.1k", "980"), shown(open(shadowOf(sure).getNextStartedActivity(), "#dance")));
    }

    /** The search list (from_tab 8) that a tag chip or a hashtag opens. */
    private static VideoListFragment search(String tag, String text) {
        // This mirrors the intent a chip builds: extra_tag becomes the title and
        // extra_tag_to_search the term sent.
        Intent intent = new Intent(CustomApp.getInstance(), VideoListByTagsAndCat.class);
        intent.putExtra("from_tab", 8);
        intent.putExtra("extra_tag", tag);
        intent.putExtra("extra_tag_to_search", text);
        return open(intent, tag);
    }

    @Test
    public void aTagWithoutVideosShowsNoContent() throws Exception {
        // No description holds "nothing", so the list is empty and its error view shows the
        // no-content text.
        VideoListFragment list = search("#nothing", "nothing");
        assertEquals(Arrays.asList(), shown(list));
        assertEquals("———No Content———", ((TextView) list.getView().findViewById(R.id.txtTitleError)).getText().toString());
    }

    /**
     * The term, with its space and hash, reaches status/by/query as one string, so only a
     * description holding the whole phrase matches.
     */
    @Test
    public void aSearchIsSentWholeWithItsHash() throws Exception {
        // only video 2's description holds the whole text
        assertEquals(Arrays.asList("980"), shown(search("dance #salsa", "dance #salsa")));
    }
}
