/*
 * Posts a user-status check as JSON over HTTPS on its own thread and reports the outcome to a
 * ResultCallback. The constructor stores the user info, device info, test-environment flag and
 * source. When the thread starts, run() wraps these into one request body and sends it. It passes
 * the whole response text to onSuccess, or calls onFailure on a non-200 status or any exception.
 * The callbacks therefore run on this worker thread, not on the caller's.
 */
package app.device;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class UserStatusChecker extends Thread {
    private static final String TAG = "WXGameLive";

    @Override
    public void run() {
        BufferedReader bufferedReader = null;
        try {
            // Parsing first means malformed user info raises a JSONException into the catch, which
            // calls onFailure before any connection is opened.
            JSONObject jsonObj = new JSONObject(requestBody);
            // The system property "app.userstatus.url" overrides the default endpoint.
            String httpsUrl = System.getProperty("app.userstatus.url", "https://game.weixin.qq.com/cgi-bin/gameliveapi/checkcommgameuserstatus");
            Log.i(TAG, "httpsUrl: " + httpsUrl);
            URL url = new URL(httpsUrl);
            HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
            con.setAllowUserInteraction(false);
            con.setInstanceFollowRedirects(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json; utf-8");
            con.setRequestProperty("Accept", "application/json");
            con.setDoOutput(true);
            con.connect();
            // requestBody is replaced by the compact serialization of the parsed object.
            requestBody = jsonObj.toString();

            // user and device_info are spliced in without quotes, so deviceInfo must already be
            // JSON text. For example, user {"id":1}, device info {"m":"x"}, false and 2 give
            // {"user":{"id":1},
            // "type":4,"device_info":{"m":"x"},"is_game_test_env":false,"source":2}.
            String postData = String.format("{\"user\":%s, \"type\":4,\"device_info\":%s,\"is_game_test_env\":%b,\"source\":%d}", requestBody, deviceInfo, testEnv, source);
            Log.d(TAG, "httpBody: " + postData);
            OutputStream outputStream = con.getOutputStream();
            byte[] input = postData.getBytes(StandardCharsets.UTF_8);
            outputStream.write(input, 0, input.length);
            if (con.getResponseCode() != 200) {
                listener.onFailure();
                return;
            }
            InputStream inputStream = con.getInputStream();
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder stringBuilder = new StringBuilder();
            String line = null;
            // Lines are joined without separators, so line breaks in the response are dropped.
            while ((line = bufferedReader.readLine()) != null)
                stringBuilder.append(line);
            listener.onSuccess(stringBuilder.toString());
            inputStream.close();
            return;
        } catch (Exception e) {
            listener.onFailure();
            Log.e(TAG, "Exception: " + e.getMessage());
            return;
        } finally {
            if (bufferedReader != null)
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    public UserStatusChecker(ResultCallback listener, String info, String deviceInfo, boolean testEnv, int source) {
        this.listener = listener;
        requestBody = info;
        this.deviceInfo = deviceInfo;
        this.testEnv = testEnv;
        this.source = source;
    }

    public ResultCallback listener;
    public String requestBody;
    public String deviceInfo;
    public boolean testEnv;
    public int source;
}
