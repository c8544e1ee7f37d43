/*
 * Stand-in for the live-class SDK's recording downloader and for its server, which can't be had
 * here. The server is a folder of recordings under the app's files folder ("vodserver"), one
 * file per vodId; a download copies the recording into the downloader's own folder ("vod", or
 * the folder given to instance). Copies run one entry at a time on the main looper.
 */
package com.gensee.download;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class VodDownLoader {
    public interface OnDownloadListener {
        void onDLFinish(String downLoadId, String localPath);

        void onDLPosition(String downLoadId, int percent);

        void onDLPrepare(String downLoadId);

        void onDLStart(String downLoadId);

        void onDLStop(String downLoadId);

        void onDLError(String downLoadId, int errorCode);
    }

    private static VodDownLoader sInstance;

    private final List<VodDownLoadEntity> list = new ArrayList<VodDownLoadEntity>();
    private OnDownloadListener listener;
    private Handler handler;
    private File serverDir, localDir;
    private boolean autoDownloadNext;

    private final Runnable runner = new Runnable() {
        @Override
        public void run() {
            for (VodDownLoadEntity entity : list) {
                if (entity.nStatus == VodDownLoadStatus.WAIT.getStatus()) {
                    copy(entity);
                    if (autoDownloadNext) {
                        handler.post(runner);
                    }
                    return;
                }
            }
        }
    };

    public static synchronized VodDownLoader instance(Context context, OnDownloadListener listener, String dir) {
        if (sInstance == null) {
            sInstance = new VodDownLoader();
        }
        sInstance.listener = listener;
        sInstance.handler = new Handler(context.getMainLooper());
        sInstance.serverDir = new File(context.getFilesDir(), "vodserver");
        sInstance.localDir = dir != null ? new File(dir) : new File(context.getFilesDir(), "vod");
        return sInstance;
    }

    public void setAutoDownloadNext(boolean autoDownloadNext) {
        this.autoDownloadNext = autoDownloadNext;
    }

    public List<VodDownLoadEntity> getDownloadList() {
        return new ArrayList<VodDownLoadEntity>(list);
    }

    /** 0 queued, 1 already in the list, 4 not on the server, 5 empty id. */
    public int download(String vodId) {
        if (vodId == null || vodId.length() == 0) {
            return 5;
        }
        VodDownLoadEntity entity = find(vodId);
        if (entity != null && entity.nStatus != VodDownLoadStatus.STOP.getStatus()
                && entity.nStatus != VodDownLoadStatus.FAILED.getStatus()) {
            // A waiting entry left from before is resumed.
            handler.post(runner);
            return 1;
        }
        File recording = new File(serverDir, vodId);
        if (!recording.isFile()) {
            return 4;
        }
        if (entity == null) {
            entity = new VodDownLoadEntity();
            entity.downLoadId = vodId;
            list.add(entity);
        }
        entity.nStatus = VodDownLoadStatus.WAIT.getStatus();
        entity.nPercent = 0;
        entity.nLength = recording.length();
        listener.onDLPrepare(vodId);
        handler.post(runner);
        return 0;
    }

    public void stop(String vodId) {
        VodDownLoadEntity entity = find(vodId);
        if (entity != null && (entity.nStatus == VodDownLoadStatus.WAIT.getStatus()
                || entity.nStatus == VodDownLoadStatus.START.getStatus())) {
            entity.nStatus = VodDownLoadStatus.STOP.getStatus();
            listener.onDLStop(vodId);
        }
    }

    public void delete(List<String> vodIds) {
        for (String vodId : vodIds) {
            list.remove(find(vodId));
            new File(localDir, vodId).delete();
        }
    }

    public void release() {
        handler.removeCallbacks(runner);
        listener = null;
    }

    private VodDownLoadEntity find(String vodId) {
        for (VodDownLoadEntity entity : list) {
            if (entity.downLoadId.equals(vodId)) {
                return entity;
            }
        }
        return null;
    }

    private void copy(VodDownLoadEntity entity) {
        String vodId = entity.downLoadId;
        entity.nStatus = VodDownLoadStatus.START.getStatus();
        listener.onDLStart(vodId);
        File target = new File(localDir, vodId);
        try {
            localDir.mkdirs();
            InputStream in = new FileInputStream(new File(serverDir, vodId));
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    entity.nPercent = (int) (done * 100 / entity.nLength);
                    listener.onDLPosition(vodId, entity.nPercent);
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (IOException e) {
            entity.nStatus = VodDownLoadStatus.FAILED.getStatus();
            listener.onDLError(vodId, 3);
            return;
        }
        entity.nStatus = VodDownLoadStatus.FINISH.getStatus();
        entity.nPercent = 100;
        listener.onDLFinish(vodId, target.getAbsolutePath());
    }
}
