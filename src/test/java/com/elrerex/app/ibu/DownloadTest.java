/*
 * Robolectric tests of serving the backup folder over HTTP on port 9999. setUp writes one Gamma
 * APK, opens the Archived tab and waits for its row. Each test fakes the active network type
 * before acting. The Wi-Fi test reads the dialog, fetches the listing page and the file over real
 * sockets, cancels, and then checks that the port is free. The mobile test checks that a no-Wi-Fi
 * toast appears and that nothing listens on the port.
 */
package com.elrerex.app.ibu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.elrerex.app.ibu.support.DeviceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;

/** The backup folder served over Wi-Fi on port 9999. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private ActivityController<MainAct_> controller;
    private MainAct_ activity;
    private File apk;

    @Before
    public void setUp() throws Exception {
        apk = Host.makeApk(new File(Host.storage(), "org.example.gamma-1.apk"), "org.example.gamma", 1, "0.1", "Gamma");
        controller = Host.startMain();
        activity = controller.get();
        ((ViewPager) activity.findViewById(R.id.v_viewpager)).setCurrentItem(1);
        Host.idleUntil(() -> Host.rows(activity.getArchivedFragment()).size() == 1);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Fakes a connected active network of the given type, which decides whether the download
        // serves or shows the no-Wi-Fi toast.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static byte[] get(String path) throws IOException {
        // Connects over loopback. Any status other than 200 fails the test before the body is
        // read.
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:9999" + path).openConnection();
        assertEquals(200, http.getResponseCode());
        try (InputStream in = http.getInputStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void servesTheFolderUntilCancel() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        Host.row(activity.getArchivedFragment(), "Gamma").performClick();
        Host.clickText("Download");

        TextView url = ShadowDialog.getLatestDialog().findViewById(R.id.v_url);
        TextView names = ShadowDialog.getLatestDialog().findViewById(R.id.v_fileName);
        // The dialog shows the device address with port 9999 as the download address.
        assertTrue(url.getText().toString().endsWith("http://" + DeviceUtil.getIpAddress() + ":9999"));
        assertTrue(names.getText().toString().contains("org.example.gamma-1.apk"));
        // The root path returns the listing page, which names the file. The file's own path must
        // return its exact bytes.
        assertTrue(new String(get("/")).contains("org.example.gamma-1.apk"));
        assertArrayEquals(Files.readAllBytes(apk.toPath()), get("/org.example.gamma-1.apk"));

        Host.clickText("Cancel");
        // Binding port 9999 succeeds only if Cancel stopped the server. Otherwise it throws and
        // the test fails.
        new ServerSocket(9999).close();
    }

    @Test
    public void withoutWifiTheFloatingDownloadSaysSoAndServesNothing() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        activity.findViewById(R.id.v_menu_download).performClick();
        // Lets queued main-thread work run so the toast exists before it is read.
        Host.idle();
        assertEquals(activity.getString(R.string.no_wifi), ShadowToast.getTextOfLatestToast());
        // Only a ConnectException passes. A successful connection reaches the AssertionError.
        try (Socket socket = new Socket("127.0.0.1", 9999)) {
            throw new AssertionError("a server answers on 9999");
        } catch (ConnectException expected) {
            // nothing listens
        }
    }
}
