package app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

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
     * FileProvider keeps the storage roots of the first test that used it, while each test has a
     * storage folder of its own: forget them.
     */
    public static void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
