package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.CustomApp;
import app.TestServer;
import app.data.AppUtil;
import app.model.LoadingState;

import com.belrerix.core.Sure;
import com.funny.hot.trending.tiktok.video.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The home feeds and the language dialog against the API stand-in. Expected lists follow
 * stubs/server/data.json: seven public videos, shown by their view counts (haha), pages of four,
 * with an ad placeholder ("ad") before the fifth video.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @After
    public void allLanguages() {
        AppUtil.languageId = 0;
    }

    /** Idles until the list's request has come back. */
    static void loaded(VideoListFragment list) throws Exception {
        Field state = VideoListFragment.class.getDeclaredField("loadingState");
        state.setAccessible(true);
        TestServer.idleUntil(() -> !((LoadingState) state.get(list)).isLoading);
    }

    /** The view counts the list shows, scrolling it down to the end so that it pages. */
    static List<String> shown(VideoListFragment fragment) throws Exception {
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerViewVideoList);
        TreeMap<Integer, String> counts = new TreeMap<>();
        do {
            list.scrollBy(0, 100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            loaded(fragment);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView count = list.getChildAt(i).findViewById(R.id.txtViewCountList);
                counts.put(list.getChildAdapterPosition(list.getChildAt(i)), count == null ? "ad" : count.getText().toString());
            }
        } while (list.canScrollVertically(1));
        return new ArrayList<>(counts.values());
    }

    /** The home page that shows list fromTab. */
    static VideoListFragment page(Sure sure, int fromTab) {
        for (Fragment f : sure.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager().getFragments())
            if (f.getArguments().getInt("from_tab") == fromTab) return (VideoListFragment) f;
        return null;
    }

    /**
     * A pull to refresh. After the finger lets go, the spinner's animation calls the listener as
     * it ends; Robolectric does not draw that animation, so the listener is called here.
     */
    static void pull(SwipeRefreshLayout refresh) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }

    @Test
    public void popularPageLoadsPagesOnScrollAndRefreshesOnPull() throws Exception {
        // offline, the lists do not page on by themselves
        ConnectivityManager network = CustomApp.getInstance().getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        Sure sure = TestServer.startSure(false);
        // popular, random and popular again before its first page has come: it is asked for once
        sure.findViewById(R.id.txtTabPopularHome).performClick();
        sure.findViewById(R.id.txtTabRandomHome).performClick();
        sure.findViewById(R.id.txtTabPopularHome).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        VideoListFragment popular = page(sure, 2);
        loaded(popular);
        RecyclerView list = popular.getView().findViewById(R.id.recyclerViewVideoList);
        assertEquals(4, list.getAdapter().getItemCount());
        // the next page fails: the next scroll asks for that page again
        String api = CustomApp.apiBaseUrl;
        CustomApp.apiBaseUrl = api + "missing/";
        shadowOf(network).setActiveNetworkInfo(online);
        list.scrollBy(0, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        loaded(popular);
        CustomApp.apiBaseUrl = api;
        assertEquals(4, list.getAdapter().getItemCount());
        // status/all/0/downloads/{page}: most downloads (love) first: 3, 7, 1, 4 | 2, 6, 5 | none
        List<String> all = Arrays.asList("12k", "5.2k", "3.4k", "2.1k", "ad", "980", "1.5k", "640");
        assertEquals(all, shown(popular));

        // A pull while the server fails empties the list and offers a retry, which loads it again.
        CustomApp.apiBaseUrl = api + "missing/";
        pull(popular.getView().findViewById(R.id.swipeToRefresh));
        loaded(popular);
        CustomApp.apiBaseUrl = api;
        assertEquals(0, list.getAdapter().getItemCount());
        TextView title = popular.getView().findViewById(R.id.txtTitleError);
        assertEquals("Something went wrong", title.getText().toString());
        popular.getView().findViewById(R.id.btnRetryError).performClick();
        assertEquals(all, shown(popular));
        assertEquals(View.GONE, popular.getView().findViewById(R.id.errorLayout).getVisibility());
    }

    @Test
    public void languageDialogListsFetchedLanguagesAndReloadsListsInTheChosenOne() throws Exception {
        // Without the settings (their request fails), the first home page is the random list (1).
        CustomApp.getInstance().getPrefs().setUpdateRes("");
        Sure sure = TestServer.startSure(false);
        TestServer.idleUntil(() -> CustomApp.getInstance().getPrefs().getLanguageRes() != null);
        // A tap before the languages arrived asks to wait and fetches them again.
        CustomApp.getInstance().getPrefs().setLanguageRes(null);
        sure.findViewById(R.id.imgChangeLanguage).performClick();
        assertEquals("Wait while fetching language", ShadowToast.getTextOfLatestToast());
        TestServer.idleUntil(() -> CustomApp.getInstance().getPrefs().getLanguageRes() != null);

        sure.findViewById(R.id.imgChangeLanguage).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView languages = dialog.findViewById(R.id.recyclerViewLanguage);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < languages.getChildCount(); i++)
            names.add(((TextView) languages.getChildAt(i).findViewById(R.id.txtLanguageInLocal)).getText().toString());
        // language/all: "All" and then data.json's languages
        assertEquals(Arrays.asList("All", "English", "Hindi", "Spanish"), names);

        languages.getChildAt(2).performClick();
        assertFalse(dialog.isShowing());
        // Hindi has videos 4 (2.1k views, 80 downloads) and 5 (640 views, 12 downloads); the random
        // order of status/by/random/video puts 4 first.
        assertEquals(Arrays.asList("2.1k", "640"), shown(page(sure, 1)));
        assertEquals(Arrays.asList("2.1k", "640"), shown(page(sure, 2)));
    }
}
