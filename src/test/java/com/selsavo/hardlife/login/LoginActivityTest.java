/*
 * Starts whatever activity the app's manifest names as its launcher and checks that tapping login
 * with no username entered shows the empty-username error dialog.
 */
package com.selsavo.hardlife.login;

import android.app.Activity;
import android.content.Intent;

import com.selsavo.hardlife.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void launcherShowsEmptyUsernameDialog() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class is resolved from the launch intent, so the test follows the manifest rather
        // than a fixed class.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        // No text is typed, so the username field is empty.
        activity.findViewById(R.id.bLogin).performClick();

        assertEquals(activity.getString(R.string.error_username_empty),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
