/*
 * Drives the app-update download from the JavaScript side: RNTools.downloadApp makes MainActivity
 * start DownloadActivity, which then fetches from the local server. The main path checks the saved
 * file byte for byte, the final progress text, the install button, the apk VIEW intent, the single
 * EventBus message and the activity finishing. Two more cases cover a server error, answered by a
 * dialog whose positive button closes the screen, and a malformed address, answered by a toast.
 */
package com.cytator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.cytator.entity.E_MessageEvent;
import com.sun.net.httpserver.HttpServer;
import com.zhongyigo.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** A local HTTP server plays the update server; the test plays the package installer. */
@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
    /**
     * The MIME type that the install intent must carry and that the installer activity's filter
     * accepts.
     */
    private static final String APK_TYPE = "application/vnd.android.package-archive";
    /**
     * Filled with seed 1 in setUp, so every run serves the same bytes.
     */
    private final byte[] apk = new byte[300_000];
    private HttpServer server;
    private String base;

    public static class Subscriber {
        final List<String> messages = new ArrayList<>();

        @Subscribe
        public void onEvent(E_MessageEvent event) {
            messages.add(event.message);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Marks external storage as mounted, so the download has a folder to write into.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new Random(1).nextBytes(apk);
        // Port 0 lets the system pick a free port, which is read back into base once the server
        // runs.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", exchange -> {
            // Sending the exact length sets Content-Length, so the client knows the total size.
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Goes the way JavaScript would: it calls downloadApp on a MainActivity, then starts
     * DownloadActivity with the intent that MainActivity was asked to launch.
     */
    private DownloadActivity open(String url) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        JsHost.rnTools(main).downloadApp(url);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
    }

    @Test
    public void downloadsAndHandsApkToInstaller() throws Exception {
        DownloadActivity activity = open(base + "/app.apk");
        TextView status = activity.findViewById(R.id.download_tv_status);
        // The download runs on another thread, so waitFor keeps the main looper running until the
        // status text changes.
        JsHost.waitFor(() -> "下载完成".contentEquals(status.getText()));
        assertEquals("下载完成", status.getText().toString());
        // The saved file must match the served bytes exactly, not just in length.
        assertArrayEquals(apk, Files.readAllBytes(new File(activity.getSDKImgPath(), "bozhou.apk").toPath()));
        assertEquals("100%", ((TextView) activity.findViewById(R.id.download_tv)).getText().toString());
        View install = activity.findViewById(R.id.download_install);
        assertEquals(View.VISIBLE, install.getVisibility());

        PackageManager pm = activity.getPackageManager();
        // Lets the app count as allowed to request installs and adds an activity whose filter
        // takes apk VIEW intents, so the install intent can resolve.
        shadowOf(pm).setCanRequestPackageInstalls(true);
        ComponentName installer = new ComponentName("com.android.packageinstaller", "InstallStart");
        shadowOf(pm).addActivityIfNotPresent(installer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(APK_TYPE);
        shadowOf(pm).addIntentFilterForActivity(installer, filter);
        Subscriber subscriber = new Subscriber();
        // Registered only around the click, and finally unregisters it even if the click throws,
        // so no later test receives its events.
        EventBus.getDefault().register(subscriber);
        try {
            install.performClick();
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(APK_TYPE, view.getType());
        // The apk is handed over as a FileProvider content uri under this authority, not as a file
        // path.
        assertTrue(view.getDataString().startsWith("content://com.zhongyigo.fileprovider/"));
        // Exactly one message, posted during the click.
        assertEquals(List.of("downloadcomplete"), subscriber.messages);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serverErrorOffersToLeave() throws Exception {
        // The server has no context for this path, so HttpServer answers 404.
        DownloadActivity activity = open(base + "/missing.apk");
        JsHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("下载发生异常，请谅解！", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted before the finishing check.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void badUrlToasts() {
        // A bad address is rejected during setup, so the toast is already there without any
        // waiting.
        open("no url at all");
        assertEquals("下载地址有问题，请联系管理员", ShadowToast.getTextOfLatestToast());
    }
}
