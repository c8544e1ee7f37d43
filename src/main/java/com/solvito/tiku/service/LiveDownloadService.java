/*
 * Drives background downloads through a VodDownLoader queue and mirrors each state change into the
 * local database. On creation it restarts entries that were left pending, then listens for local
 * broadcasts that add, begin, stop or delete downloads. Each downloader callback writes the new
 * status into the matching database record and then calls notifyData. notifyData copies the whole
 * queue into a serializable list and broadcasts it so screens can redraw. The loader is created in
 * onCreate and released in onDestroy, and every other member relies on it existing in between.
 */
package com.solvito.tiku.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.solvito.newer.tiku.tools.GlobalConsts;
import com.solvito.tiku.db.DatabaseUtil;
import com.solvito.tiku.json.LiveVod;
import com.solvito.tiku.live.vod.VodDownEntity;
import com.gensee.download.VodDownLoadEntity;
import com.gensee.download.VodDownLoadStatus;
import com.gensee.download.VodDownLoader;
import com.gensee.rtlib.ChatResource;
import com.gensee.utils.GenseeLog;
import com.solvito.wantiku.Manifest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LiveDownloadService extends Service implements VodDownLoader.OnDownloadListener {
		private static final String TAG = "DownloadService";

		/**
		 * Passed as the toast duration for the download messages.
		 */
		private static final int DURTIME = 2000;
		private VodDownLoader mVodDownLoader;
		private IntentFilter filter;
		private LiveReceiver receiver;
		private DatabaseUtil   baseUtil;
		/**
		 * Id most recently reported by onDLPrepare.
		 */
		private String currentVodId;
		/**
		 * Static counter sent as the "index" extra with each list broadcast and incremented after
		 * each send, so receivers see a new value every time; being static, it keeps counting
		 * across service instances in one process.
		 */
		private static int index=0;
		@Override
		public void onCreate() {
			/**
			 * 创建数据库
			 */
			super.onCreate();
			baseUtil=new DatabaseUtil(this);
			ChatResource.initChatResource(this);
			// The service itself is the listener, so every onDL* callback below is driven by this
			// loader; auto-download-next is switched on here and again in download().
			mVodDownLoader = VodDownLoader.instance(this,LiveDownloadService.this,null);
			mVodDownLoader.setAutoDownloadNext(true);
		    // Entries whose status is START, BEGIN, WAIT or DENY are handed back to the loader;
		    // entries in any other state, such as FINISH or STOP, are left as they are.
		    List<VodDownLoadEntity> downloadList=mVodDownLoader.getDownloadList();
			for (int i = 0; i < downloadList.size(); i++) {
				if(downloadList.get(i).getnStatus() == VodDownLoadStatus.START.getStatus()
						|| downloadList.get(i).getnStatus() == VodDownLoadStatus.BEGIN.getStatus()
						|| downloadList.get(i).getnStatus() == VodDownLoadStatus.WAIT.getStatus()
						|| downloadList.get(i).getnStatus()==VodDownLoadStatus.DENY.getStatus()
						){
					mVodDownLoader.download(downloadList.get(i).getDownLoadId());
				}
			}
			receiver=new LiveReceiver();
			filter=new IntentFilter();
			filter.addAction(GlobalConsts.ACTION_LIVE_ADD);
			filter.addAction(GlobalConsts.ACTION_LIVE_DELETE);
			filter.addAction(GlobalConsts.ACTION_LIVE_BEGIN);
			filter.addAction(GlobalConsts.ACTION_LIVE_STOP);
			filter.addAction(GlobalConsts.ACTION_LIVE_NOTIFYLIST_SERVICE);


			// Registered with the app's LOCAL_BROADCAST permission, so only senders holding it
			// reach LiveReceiver.
			registerReceiver(receiver, filter, Manifest.permission.LOCAL_BROADCAST, null);

		}
		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		@Override
		public void onDLFinish(String downLoadId, String localpath) {
			// Stores the finish code and the local path the loader reports, then broadcasts with
			// tag 5, the only tag that also logs each entry's nick name.
			LiveVod vodBean=baseUtil.queryByVodId(downLoadId);
			vodBean.status=""+VodDownLoadStatus.FINISH.getStatus();
			vodBean.localPath=localpath;
			baseUtil.UpdateVodId(vodBean,downLoadId);
			notifyData(5);
			Log.v("LiveLoad","vodBean.status -- " + vodBean.status + ", localPath= " + vodBean.localPath);
		}

		@Override
		public void onDLPosition(String vodId, int arg1) {
			// Progress is not written to the database; listeners read the current percentages from
			// the list broadcast instead.
			notifyData(6);
		}

		@Override
		public void onDLPrepare(String vodId) {
			GenseeLog.i(TAG, "onDLPrepare downLoadId = " + vodId);
			currentVodId = vodId;
			LiveVod vodBean=baseUtil.queryByVodId(vodId);
			// Writes the literal "100" as the status here, unlike the other callbacks, which store
			// VodDownLoadStatus codes.
			vodBean.status="100";
			baseUtil.UpdateVodId(vodBean,vodId);
			notifyData(7);
		}

		@Override
		public void onDLStart(String downLoadId) {
			GenseeLog.i(TAG, "onDLStart downLoadId = " + downLoadId);
			LiveVod vodBean=baseUtil.queryByVodId(downLoadId);
			vodBean.status=""+VodDownLoadStatus.START.getStatus();
			baseUtil.UpdateVodId(vodBean,downLoadId);
			notifyData(8);
		}

		@Override
		public void onDLStop(String vodId) {
			LiveVod vodBean=baseUtil.queryByVodId(vodId);
			// Rows with an empty stored status are left alone, and no list broadcast is sent for
			// them.
			if(!"".equals(vodBean.status)){
			vodBean.status = "" + VodDownLoadStatus.STOP.getStatus();
			baseUtil.UpdateVodId(vodBean, vodId);
			notifyData(9);
			}
		}

		@Override
		public void onDLError(String vodId, int arg1) {
			LiveVod vodBean=baseUtil.queryByVodId(vodId);
			// Failures are stored as FAILED; the error code in arg1 is not kept.
			vodBean.status=""+VodDownLoadStatus.FAILED.getStatus();
			baseUtil.UpdateVodId(vodBean,vodId);
			notifyData(10);
		}

	@Override
	public void onDestroy() {
		// Unregistering before the loader is released and nulled keeps LiveReceiver from calling
		// mVodDownLoader afterwards.
		unregisterReceiver(receiver);
		mVodDownLoader.release();
		mVodDownLoader=null;
		super.onDestroy();
	}

	/**
	 * Queues vodId with the loader and shows a toast for return codes 1, 3, 4, 5 and 6; any other
	 * code shows nothing. Only the ADD broadcast comes through here, while BEGIN calls the loader
	 * directly with no messages.
	 */
	private void download(String vodId) {
		mVodDownLoader.setAutoDownloadNext(true);
			synchronized (this) {
				int nCode = mVodDownLoader.download(vodId);
				switch (nCode) {
					case 1:
						Toast.makeText(LiveDownloadService.this,
								"录制件已在下载队列中", DURTIME).show();
						break;

					case 5:
						Toast.makeText(LiveDownloadService.this,
								"传入参数为空", DURTIME).show();
						break;

					case 6:
						Toast.makeText(LiveDownloadService.this,
								"下载地址为空", DURTIME).show();
						break;

					case 3:
						Toast.makeText(LiveDownloadService.this,
								"SD卡异常", DURTIME).show();
						break;

					case 4:
						Toast.makeText(LiveDownloadService.this,
								"目标不存在", DURTIME).show();
						break;

					default:
						break;
				}
			}
	}
	protected class LiveReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Log.v("LiveLoad","action: " +action);
			// DELETE takes a string list under "vodlist"; ADD, BEGIN and STOP each act on a single
			// "vodId" extra.
			if(GlobalConsts.ACTION_LIVE_ADD.equals(action)){
			String vodId=intent.getStringExtra("vodId");
				download(vodId);
			}else if(GlobalConsts.ACTION_LIVE_DELETE.equals(action)){
				mVodDownLoader.delete(intent.getStringArrayListExtra("vodlist"));
				notifyData(1);
			}else if(GlobalConsts.ACTION_LIVE_BEGIN.equals(action)){
				mVodDownLoader.download(intent.getStringExtra("vodId"));
				notifyData(2);
			}else if(GlobalConsts.ACTION_LIVE_STOP.equals(action)){
				mVodDownLoader.stop(intent.getStringExtra("vodId"));
				notifyData(3);
			}else if(GlobalConsts.ACTION_LIVE_NOTIFYLIST_SERVICE.equals(action)){
				notifyData(4);
			}


		}
	}
	/**
	 * Builds the broadcast from the loader's current queue, not from the database. The tag changes
	 * only logging, when it is 5; what is sent is the same for every tag. Each entry's status,
	 * subject, percent, id and length are copied into a VodDownEntity.
	 */
	private  void notifyData(int tag) {
		List<VodDownLoadEntity> downloadList=mVodDownLoader.getDownloadList();
		List<VodDownEntity> downlist=new ArrayList<VodDownEntity>();
		if(tag==5){
			Log.v("LiveLoad","downloadList : " + downloadList.size());
			for(int i=0;i<downloadList.size();i++){
				Log.v("LiveLoadDownload","downloadList : " + downloadList.get(i).getNickName());
			}
		}
		for(int i=0;i<downloadList.size();i++){
			VodDownEntity entity=new VodDownEntity();
			entity.getnStatus=downloadList.get(i).getnStatus();
			entity.getVodSubject=downloadList.get(i).getVodSubject();
			entity.getnPercent=downloadList.get(i).getnPercent();
			entity.getDownloadId=downloadList.get(i).getDownLoadId();
			entity.getnLength=downloadList.get(i).getnLength();
			downlist.add(entity);
		}
		Intent intent=new Intent(GlobalConsts.ACTION_LIVE_NOTIFYLIST);
		// The ArrayList is cast to Serializable so the whole list travels as one extra.
		intent.putExtra("vodentity",(Serializable) downlist);
		intent.putExtra("index",index++);
		sendBroadcast(intent);
	}
}
