package net.fennotra;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.OkGo;
import com.lzy.okserver.download.DownloadManager;
import com.lzy.okserver.download.DownloadService;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.fennotra.utils.SPUtils;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/**
 * What the tests share: the server replacement, running the main looper while replies come in, the
 * screen or toast the app shows next, and users that log in the way the app stores a login.
 */
public final class TestSupport {

    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Spreads runs apart by the clock. For example, millis ending in 123456 give 13900000000 +
     * 12345600 = 13912345600. Each call then adds 1, so values stay 11 digits, at most 13999999900
     * plus the calls made.
     */
    private static long nextPhone = 13900000000L + (System.currentTimeMillis() % 1000000) * 100;

    private TestSupport() {
    }

    public static void startServer() {
        AppServer.start();
    }

    /**
     * Runs the main looper, with its clock, until the condition holds; fails after ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        // The wall clock bounds the wait. Each round sleeps 20 ms but moves the looper clock 50
        // ms, so posted delays elapse about 2.5 times faster than real time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Runs the main looper, with its clock, for one second, for checks that no reply comes back.
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 1000;
        // This never times out: the condition turns true after one second, well within waitFor's
        // ten.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /**
     * Waits for the next activity the app starts and returns its intent.
     */
    public static Intent nextActivity() {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns. The array keeps that intent so it
        // is not lost between the check and the return.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Waits until a toast with this text is shown.
     */
    public static void waitForToast(String text) {
        // showedToast matches any toast shown so far in the test, not just the latest one.
        waitFor(() -> ShadowToast.showedToast(text));
    }

    /**
     * Logs in as the app stores a login: the token from oauth/token and the user id from
     * validToken.
     */
    public static void login(String phone, String password) {
        JsonObject token = post("oauth/token", "client_id", "unity-client", "client_secret", "YOUR_CLIENT_SECRET",
                "grant_type", "password", "scope", "read", "username", phone, "password", password);
        // The token is stored first because the validToken call below reads it back from SPUtils.
        SPUtils.setToken(token.get("access_token").getAsString());
        SPUtils.setUID(post("userCenter/validToken.action", "token", SPUtils.getToken()).get("encodeUserId").getAsString());
    }

    /**
     * Registers a new user with the code the SMS stand-in sent, logs it in and returns its phone.
     */
    public static String newUser() {
        String phone = freshPhone();
        post("userCenter/regisSendPhoneCode.action", "phoneNo", phone);
        // The code is read from the server replacement's record, so it exists only after the send
        // request above.
        post("userCenter/phoneRegister.action", "phoneNo", phone, "userPass", "secret1", "phoneCode", AppServer.lastSmsCode(phone));
        login(phone, "secret1");
        return phone;
    }

    /**
     * Returns a phone number that no user has yet.
     */
    public static String freshPhone() {
        return String.valueOf(nextPhone++);
    }

    /**
     * The logged-in user's profile as the server has it now: data[0] of userCenter/me.action.
     */
    public static JsonObject profile() {
        return post("userCenter/me.action", "access_token", SPUtils.getToken()).getAsJsonArray("data").get(0).getAsJsonObject();
    }

    /**
     * Posts a form to the server replacement and returns the JSON reply.
     */
    public static JsonObject post(String path, String... keysAndValues) {
        // Called on every post, so the helpers work even in a test that did not start the server
        // itself.
        startServer();
        FormBody.Builder body = new FormBody.Builder();
        // Arguments alternate key and value. An odd count throws ArrayIndexOutOfBoundsException at
        // the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.add(keysAndValues[i], keysAndValues[i + 1]);
        }
        Request request = new Request.Builder().url("http://www.app-server.example:88/" + path).post(body.build()).build();
        // try-with-resources closes the response, which releases its connection back to the shared
        // client.
        try (Response response = client.newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Adds a task and pauses it before the manager's worker starts it.
     */
    public static void pausedTask(String folder, String fileName, String key, String url) {
        DownloadManager manager = DownloadService.getDownloadManager();
        // The manager's worker waits for this lock, so the task is paused before it starts.
        synchronized (manager) {
            manager.setTargetFolder(folder);
            manager.addTask(fileName, key, OkGo.get(url), null);
            manager.pauseTask(key);
        }
    }

    /**
     * The row view the list shows at this position.
     */
    public static View row(ListView list, int position) {
        // Builds a new row each call (convertView null), not the one the list has on screen.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Makes the active network Wi-Fi or mobile.
     */
    public static void network(int type) {
        // type is a ConnectivityManager TYPE_ constant. The network is reported with subtype 0,
        // available and connected.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }
}
