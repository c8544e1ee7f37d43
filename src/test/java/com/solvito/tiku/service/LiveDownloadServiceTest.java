/*
 * Drives LiveDownloadService with broadcasts and checks the results through the DatabaseUtil row
 * for a vodId and the last download-list broadcast. Recordings are served as files named by vodId
 * under the app's vodserver directory, so a finished download can be compared byte for byte. The
 * tests cover an add, a repeated add, empty and unknown ids, stop then begin, delete, and a
 * broadcast from another package that must change nothing.
 */
package com.solvito.tiku.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.gensee.download.VodDownLoadStatus;
import com.solvito.newer.tiku.tools.GlobalConsts;
import com.solvito.tiku.db.DatabaseUtil;
import com.solvito.tiku.json.LiveVod;
import com.solvito.tiku.live.vod.VodDownEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveDownloadServiceTest {
    private static final byte[] RECORDING = "recorded class".getBytes();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The service is created in each test before any broadcast is sent.
        Robolectric.buildService(LiveDownloadService.class).create();
    }

    /** Puts a recording on the stand-in server. */
    private void serve(String vodId) throws Exception {
        File server = new File(app.getFilesDir(), "vodserver");
        server.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(server, vodId));
        out.write(RECORDING);
        out.close();
    }

    /**
     * Sends with the vodId extra and runs the main looper so the broadcast has been handled before
     * the test reads the database.
     */
    private void send(String action, String vodId) {
        app.sendBroadcast(new Intent(action).putExtra("vodId", vodId));
        ShadowLooper.idleMainLooper();
    }

    private LiveVod row(String vodId) {
        return new DatabaseUtil(app).queryByVodId(vodId);
    }

    @SuppressWarnings("unchecked")
    private VodDownEntity listed(String vodId) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = null;
        for (Intent intent : sent) {
            if (GlobalConsts.ACTION_LIVE_NOTIFYLIST.equals(intent.getAction())) {
                last = intent;
            }
        }
        for (VodDownEntity entity : (List<VodDownEntity>) last.getSerializableExtra("vodentity")) {
            if (entity.getDownloadId.equals(vodId)) {
                return entity;
            }
        }
        return null;
    }

    @Test
    public void addedRecordingFinishesWithItsLocalCopy() throws Exception {
        serve("math-1");
        send(GlobalConsts.ACTION_LIVE_ADD, "math-1");
        LiveVod vod = row("math-1");
        // Status is stored as text, so the enum's status number is compared as a string; the
        // finished download is listed at 100 percent.
        assertEquals("" + VodDownLoadStatus.FINISH.getStatus(), vod.status);
        assertArrayEquals(RECORDING, Files.readAllBytes(new File(vod.localPath).toPath()));
        assertEquals(100, listed("math-1").getnPercent);

        // Adding the same id again is refused with a toast.
        send(GlobalConsts.ACTION_LIVE_ADD, "math-1");
        assertEquals("录制件已在下载队列中", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyAndUnknownIdsToastAndLeaveNoRow() {
        // An empty id and an id with no served file each get their own toast; the unknown id
        // leaves no row, which queryByVodId reports as an empty status.
        send(GlobalConsts.ACTION_LIVE_ADD, "");
        assertEquals("传入参数为空", ShadowToast.getTextOfLatestToast());
        send(GlobalConsts.ACTION_LIVE_ADD, "missing-1");
        assertEquals("目标不存在", ShadowToast.getTextOfLatestToast());
        assertEquals("", row("missing-1").status);
    }

    @Test
    public void stoppedBeforeItsCopyStaysStoppedUntilBegin() throws Exception {
        serve("math-2");
        // The add is sent without idling the looper, so the stop is queued right behind it and
        // both are handled in that order.
        app.sendBroadcast(new Intent(GlobalConsts.ACTION_LIVE_ADD).putExtra("vodId", "math-2"));
        send(GlobalConsts.ACTION_LIVE_STOP, "math-2");
        assertEquals("" + VodDownLoadStatus.STOP.getStatus(), row("math-2").status);
        assertEquals(VodDownLoadStatus.STOP.getStatus(), listed("math-2").getnStatus);

        // Begin resumes the stopped download and carries it to the finish status.
        send(GlobalConsts.ACTION_LIVE_BEGIN, "math-2");
        assertEquals("" + VodDownLoadStatus.FINISH.getStatus(), row("math-2").status);
    }

    @Test
    public void deleteDropsItFromTheNextList() throws Exception {
        serve("math-3");
        send(GlobalConsts.ACTION_LIVE_ADD, "math-3");
        File local = new File(row("math-3").localPath);
        ArrayList<String> ids = new ArrayList<String>();
        ids.add("math-3");
        // Delete takes a list of ids and must remove both the list entry and the local file.
        app.sendBroadcast(new Intent(GlobalConsts.ACTION_LIVE_DELETE).putStringArrayListExtra("vodlist", ids));
        ShadowLooper.idleMainLooper();
        assertEquals(null, listed("math-3"));
        assertFalse(local.exists());
    }

    @Test
    public void anotherAppCannotStartADownload() throws Exception {
        serve("math-4");
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        shadowOf(app.getPackageManager()).installPackage(other);
        // Sent from the context of a second installed package; no row may be written.
        app.createPackageContext("com.example.other", 0)
                .sendBroadcast(new Intent(GlobalConsts.ACTION_LIVE_ADD).putExtra("vodId", "math-4"));
        ShadowLooper.idleMainLooper();
        assertEquals("", row("math-4").status);
    }
}
