package app;

import org.json.JSONArray;

/**
 * Keeps the login info the stand-in answers for Asha (user 1 of stubs/server/data.json), who
 * follows users 2 and 3 and is followed by user 2.
 */
public class TestLogin {

    public static void asha() throws Exception {
        CustomApp.getInstance().getPrefs().saveLoginInfo(new JSONArray("[{\"name\":\"id\",\"value\":1},"
                + "{\"name\":\"name\",\"value\":\"Asha Rao\"},{\"name\":\"type\",\"value\":\"google\"},"
                + "{\"name\":\"token\",\"value\":\"tok-asha-1\"},"
                + "{\"name\":\"url\",\"value\":\"" + System.getProperty("api.server") + "media/avatar_1.png\"}]"));
    }
}
