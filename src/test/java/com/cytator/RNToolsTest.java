package com.cytator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cytator.util.RNTools;
import com.cytator.util.SDProgressDialog;
import com.zhongyigo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RNToolsTest {
    private MainActivity activity;
    private RNTools rn;
    private final JsHost.Answer answer = new JsHost.Answer();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        rn = JsHost.rnTools(activity);
    }

    @Test
    public void loadingShowsOnBaseActivityOnly() {
        rn.startLoading();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SDProgressDialog && dialog.isShowing());
        rn.stopLoading();
        assertFalse(dialog.isShowing());

        Robolectric.buildActivity(Activity.class).setup();
        rn.startLoading();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void exitAppGoesHome() {
        rn.exitApp();
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void finishAppFinishesCurrentActivity() {
        rn.finishApp();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void versionInfo() {
        Object[][] cases = {{"1", "1.3.6"}, {"2", "com.zhongyigo"}, {"3", 37}, {"9", "1.3.6"}};
        for (Object[] c : cases) {
            rn.getVersionInfo((String) c[0], args -> fail(), answer);
            assertEquals(c[1], answer.args[0]);
        }
    }

    @Test
    public void orientationZeroIsLandscapeAnyOtherPortrait() {
        int[][] cases = {{0, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE}, {1, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT},
                {0, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE}, {7, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT}};
        for (int[] c : cases) {
            rn.changeScreenOrientation(c[0]);
            assertEquals(c[1], activity.getRequestedOrientation());
        }
    }

    @Test
    public void registrationIdIsThePushInstallId() {
        rn.getRegistrationId(args -> fail(), answer);
        Object id = answer.args[0];
        assertFalse(id.toString().isEmpty());
        rn.getRegistrationId(args -> fail(), answer);
        assertEquals(id, answer.args[0]);
    }

    @Test
    public void openUrlShowsItInWebView() {
        rn.openurl("https://example.com/page");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Activity web = Robolectric.buildActivity(WebViewNormalActivity.class, intent).setup().get();
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.com/page", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void kefuDialsCustomerService() {
        rn.openkefu();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + activity.getString(R.string.customer_service_phone), dial.getDataString());
    }
}
