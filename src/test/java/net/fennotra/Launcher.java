/*
 * Drives the app's start screen by screen from a JUnit test. Each loop pass sleeps 100 ms of real
 * time so background work can progress, then moves the main looper's clock by 100 ms. It then
 * looks for a new permission request, a new toast and a newly started activity. The activity
 * variable holds the latest screen, which is the one permission results are delivered to. Fifty
 * passes without a new screen end the run; toasts and permission answers do not reset the count.
 */
package net.fennotra;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import net.fennotra.activities.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/**
 * The app's start on these machines (README's start command): starts the server replacement, hosts
 * the launcher activity in Robolectric and prints each screen it reaches with the texts it shows,
 * until no new screen comes for five seconds. A permission request is answered "allow", as a user
 * would.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        // Started before the first screen is built, so requests made during its setup have a
        // server to reach.
        AppServer.start();
        Activity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        print(activity);
        String toast = null;
        ShadowActivity.PermissionsRequest answered = null;
        for (int quiet = 0; quiet < 50; quiet++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // The shadow keeps reporting the last request, so the reference check answers each
            // request only once.
            if (request != null && request != answered) {
                answered = request;
                System.out.println("   [permission asked: " + Arrays.toString(request.requestedPermissions) + " -> allowed]");
                // Granting on the application first makes later permission checks pass. The
                // callback then gets a PERMISSION_GRANTED entry for each requested permission,
                // since the array is sized to match.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            }
            if (ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(toast)) {
                toast = ShadowToast.getTextOfLatestToast();
                System.out.println("   [toast: " + toast + "]");
            }
            // getNextStartedActivity consumes the intent. An intent with no component is dropped
            // without starting anything.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(type, next).setup().get();
                // Gives the new screen 500 ms of looper time for its posted work before its texts
                // are printed.
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
                print(activity);
                quiet = 0;
            }
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getName());
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is hidden, so a hidden group prints none
        // of its children. Texts come out in depth-first order.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
