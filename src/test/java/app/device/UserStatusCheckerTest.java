/*
 * Robolectric test of UserStatusChecker against StandInServer. The endpoint comes from the
 * app.userstatus.url system property. The right path hands back the server's JSON body, while a
 * wrong path or a user string that is not JSON ends in onFailure.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UserStatusCheckerTest {
    private static final String URL = "https://127.0.0.1:18443/cgi-bin/gameliveapi/checkcommgameuserstatus";

    /**
     * Runs one checker thread and waits up to 10 s for it. The one-element array lets the
     * anonymous callback hand back its result, and it stays null if neither callback fires in
     * time.
     */
    private static String[] check(String url, String user) throws Exception {
        System.setProperty("app.userstatus.url", url);
        String[] result = new String[1];
        UserStatusChecker checker = new UserStatusChecker(new ResultCallback() {
            @Override
            public void onSuccess(String body) {
                result[0] = body;
            }

            @Override
            public void onFailure() {
                result[0] = "failure";
            }
        }, user, "{\"model\":\"x\"}", true, 2);
        checker.start();
        checker.join(10000);
        return result;
    }

    @Test
    public void postsTheUserAndAnswersTheServersBodyElseFailure() throws Exception {
        StandInServer.start();
        JSONObject answer = new JSONObject(check(URL, "{\"openid\":\"blocked-openid\"}")[0]);
        assertEquals(0, answer.getInt("errcode"));
        assertEquals(2, answer.getInt("status"));
        assertTrue(answer.getBoolean("is_game_test_env"));
        assertEquals(2, answer.getInt("source"));

        // Replacing "checkcomm" with "nosuch" in the path points the checker at an endpoint that
        // does not exist.
        assertEquals("failure", check(URL.replace("checkcomm", "nosuch"), "{\"openid\":\"o\"}")[0]);
        assertEquals("failure", check(URL, "not json")[0]);
        // Clearing the property keeps this URL from leaking into other tests.
        System.clearProperty("app.userstatus.url");
    }
}
