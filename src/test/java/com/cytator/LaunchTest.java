/*
 * Starts the app from its launcher entry with chosen permissions granted and checks the permission
 * gate. With all five granted, the launcher screen opens MainActivity and finishes. With CAMERA
 * missing, it asks for CAMERA alone and shows a dialog after a refusal. That dialog either opens
 * this app's settings page, after which the screen asks again on return, or finishes the screen
 * when declined.
 */
package com.cytator;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The app as Android starts it: the manifest's Application, then its MAIN/LAUNCHER activity. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Resolves the launcher class from the manifest rather than naming it, so the test follows
     * whichever activity the manifest marks.
     */
    private ActivityController<? extends Activity> launch(String... granted) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApplication);
        // The grants are applied before the activity exists, so its first check already sees them.
        shadowOf(app).grantPermissions(granted);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, launcher).setup();
        // Advances the main looper by 1.5 seconds, so work the screen posts with a delay gets to
        // run.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        return controller;
    }

    @Test
    public void allGrantedOpensMainActivity() throws Exception {
        Activity activity = launch(READ_PHONE_STATE, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE,
                ACCESS_NETWORK_STATE, CAMERA).get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // MainActivity must be the next screen started.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedCameraOffersSettingsAndAsksAgainOnReturn() throws Exception {
        ActivityController<? extends Activity> controller = launch(READ_PHONE_STATE, READ_EXTERNAL_STORAGE,
                WRITE_EXTERNAL_STORAGE, ACCESS_NETWORK_STATE);
        Activity activity = controller.get();
        refuseCamera(activity);
        answer(AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.zhongyigo", settings.getDataString());
        // The screen stays open while the user is on the settings page.
        assertFalse(activity.isFinishing());

        // Coming back from settings restarts the activity, which must then ask for CAMERA again.
        controller.pause().stop().restart();
        refuseCamera(activity);
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    private static void refuseCamera(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Only CAMERA is requested, since the other permissions were already granted.
        assertArrayEquals(new String[]{CAMERA}, request.requestedPermissions);
        // Calls the result callback directly with a refusal, as the system would after the prompt.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
    }

    private static void answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title identifies the permission dialog before a button is pressed.
        assertEquals("提示", shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
        // Runs what the click posted.
        ShadowLooper.idleMainLooper();
    }
}
