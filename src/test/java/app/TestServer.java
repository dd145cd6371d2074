package app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.fragment.VideoListFragment;
import app.model.LoadingState;

import com.belrerix.core.Sure;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/**
 * Starts the API stand-in (stubs/server) once per test JVM on a free port and points the app at it
 * through the "api.server" property that CustomApp reads.
 */
public class TestServer {

    public static synchronized void start() throws Exception {
        if (System.getProperty("api.server") != null) return;
        Process process = new ProcessBuilder("python3", new File("stubs/server/api_server.py").getAbsolutePath(), "0")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        System.setProperty("api.server", "http://127.0.0.1:" + line.replace("listening on ", "").trim() + "/");
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    public static boolean idleUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return true;
            Thread.sleep(10);
        }
        return false;
    }

    /**
     * Starts the main screen and runs the looper, frames too, until home shows (once the settings
     * request has ended) and its lists rest, laid out with what they paged in as on a screen.
     * Without settings (the request fails) home has no promo and its first page is the random
     * list (1).
     */
    public static Sure startSure(boolean withSettings) throws Exception {
        String staticUrl = CustomApp.staticBaseUrl;
        if (!withSettings) CustomApp.staticBaseUrl = staticUrl + "missing/";
        Sure sure = Robolectric.buildActivity(Sure.class).setup().get();
        CustomApp.staticBaseUrl = staticUrl;
        Field state = VideoListFragment.class.getDeclaredField("loadingState");
        state.setAccessible(true);
        assertTrue(idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Fragment home = sure.getSupportFragmentManager().findFragmentByTag("home_f");
            if (home == null || home.getView() == null) return false;
            for (Fragment list : home.getChildFragmentManager().getFragments())
                if (list.getView() == null || list.getView().isLayoutRequested() || ((LoadingState) state.get(list)).isLoading) return false;
            return true;
        }));
        return sure;
    }

    /**
     * FileProvider keeps the storage roots of the first test that used it, while each test has a
     * storage folder of its own: forget them.
     */
    public static void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
