/*
 * Plays one audio source at a time, either a local file or an http(s) stream, driven by local
 * broadcasts for play, pause, stop, seek and shutdown. A worker thread broadcasts the playback
 * position once a second while playing and otherwise waits on its own monitor. play, seekTo,
 * onPrepared and onDestroy wake it with notify. Buffering percentages from the player cap how far
 * a streamed source may be seeked. In isFromAnaly mode the caller supplies the duration and a
 * start offset, and the offset is applied once the source is prepared.
 */
package com.solvito.tiku.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.IBinder;

import com.solvito.newer.tiku.tools.GlobalConsts;
import com.solvito.wantiku.Manifest;

public class MusicPlayService extends Service {
	private MediaPlayer player;
	// 已经缓存完成的
	private int currentPrecent = 0;
	/**
	 * Keeps the worker loop alive; cleared only in onDestroy.
	 */
	private boolean isLooper;
	private Thread workThread;
	private boolean isPause;
	private InnerReceiver receiver;
	/**
	 * Gates the position broadcasts; cleared by ACTION_STOP_SERVICE and in onDestroy, and never
	 * set back after that.
	 */
	private boolean needUpdate;
	/**
	 * An empty path makes play() return right after resetting the player.
	 */
	private String currentPath = "";
	/**
	 * Milliseconds; taken from the intent in isFromAnaly mode, otherwise read from the player once
	 * prepared.
	 */
	private int totalDuration = 0;
	private boolean isFromAnaly = false;
	/**
	 * Position in milliseconds that onPrepared seeks to in isFromAnaly mode.
	 */
	private int startMills = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private class InnerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (GlobalConsts.ACTION_PLAY.equals(action)) {
				// EXTRA_NEW_MEDIA defaults to true, so a play intent without it loads the path it
				// carries; false resumes the paused source. In isFromAnaly mode the intent also
				// carries duration and start offset, both defaulting to 0.
				boolean newMedia = intent.getBooleanExtra(GlobalConsts.EXTRA_NEW_MEDIA, true);
				if (newMedia) {
					player.reset();
				}
				if (newMedia) {
					currentPath = intent.getStringExtra(GlobalConsts.EXTRA_NEW_MEDIAPATH);
					isFromAnaly = intent.getBooleanExtra(GlobalConsts.EXTRA_FROM_ANALY, false);
					if (isFromAnaly) {
						currentPath = intent.getStringExtra(GlobalConsts.EXTRA_NEW_MEDIAPATH);
						totalDuration = intent.getIntExtra(GlobalConsts.EXTRA_PLAY_DURATION, 0);
						startMills = intent.getIntExtra(GlobalConsts.EXTRA_PLAY_STARTMILLS, 0); 
					}
					
				}
				play(newMedia);
			} else if (GlobalConsts.ACTION_PAUSE.equals(action)) {
				pause();
			} else if (GlobalConsts.ACTION_STOP.equals(action)) {
				stop();
			} else if (GlobalConsts.ACTION_SEEKTO.equals(action)) {
				int progress = intent.getIntExtra(GlobalConsts.EXTRA_CURRENT_PROGRESS, 0);
				seekTo(progress);
			} else if (GlobalConsts.ACTION_STOP_SERVICE.equals(action)) {
				needUpdate = false;
				MusicPlayService.this.stopSelf();
			} 
		}
	}

	public void play(boolean newMedia) {
		// Resumes only when paused and no new source is asked for; otherwise currentPath is
		// loaded. Local paths are prepared synchronously and started here, while http: or https:
		// paths use prepareAsync and start in onPrepared. Exceptions are printed and dropped.
		if (isPause && !newMedia) {
			player.start();
		} else {
			try {
				player.reset();
				if (currentPath.equals("")) {
					// Returning here skips clearing isPause and waking the worker.
					return;
				}
				currentPrecent = 0;
				player.setDataSource(currentPath);
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				if (currentPath.contains("http:") || currentPath.contains("https:")) {
					
					player.prepareAsync();
				} else {
					player.prepare();
					player.start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		isPause = false;
		// The worker waits on its own Thread object, so notify must hold that same monitor.
		synchronized (workThread) {
			try {
				workThread.notify();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void pause() {
		// Pausing a player that is not playing does nothing and leaves isPause unchanged.
		if (player.isPlaying()) {
			player.pause();
			isPause = true;
		}
	}

	public void stop() {
		player.stop();
		isPause = false;
	}

	/**
	 * 拖动播放
	 */
	public void seekTo(int time) {
		// Seeks past the buffered part are ignored. With totalDuration 200000 and currentPrecent
		// 50, limit is 100000, so seekTo(150000) does nothing. In isFromAnaly mode the offset is
		// added: 60000 plus 30000 at 50 percent gives limit 45000 of 90000. Paths without "http"
		// drop the buffer cap and accept any time from 0 up to, but not including, the total.
		int limit = totalDuration * currentPrecent / 100;
		int totalLength = totalDuration;
		if (isFromAnaly) {
			limit = (totalDuration + startMills) * currentPrecent / 100;
			totalLength = totalDuration + startMills;
		}
		if (!currentPath.contains("http")) {
			limit = totalLength;
		}
		if (time >= 0 && time < totalLength && time < limit) {
			player.seekTo(time);
			// A seek while paused also resumes playback and wakes the worker.
			if (isPause) {
				player.start();
				isPause = false;
				synchronized (workThread) {
					try {
						workThread.notify();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 初始化操作
		isPause = false;
		player = new MediaPlayer();
		// STATE_OVER is broadcast when playback reaches its end.
		player.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Intent broadcast = new Intent(
						GlobalConsts.ACTION_PLAY_STATE);
				broadcast.putExtra(GlobalConsts.EXTRA_PLAY_STATE, GlobalConsts.STATE_OVER);
				sendBroadcast(broadcast);
			}
		});

		player.setOnErrorListener(new OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				switch (what) {
				case MediaPlayer.MEDIA_ERROR_IO:
					break;
				}
				// Returning false makes MediaPlayer call the completion listener, so errors also
				// reach listeners as STATE_OVER.
				return false;
			}
		});
		player.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// In isFromAnaly mode the supplied duration is kept and left out of the broadcast;
				// otherwise the player's own duration is read and sent with STATE_PLAYING.
				if (isFromAnaly) {
					player.seekTo(startMills);
				} else {
					totalDuration = player.getDuration();
				}
				player.start();
				synchronized (workThread) {
					try {
						workThread.notify();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			
				Intent broadcast = new Intent(
						GlobalConsts.ACTION_PLAY_STATE);
				broadcast.putExtra(GlobalConsts.EXTRA_PLAY_STATE, GlobalConsts.STATE_PLAYING);
				if (!isFromAnaly) {
					broadcast.putExtra(GlobalConsts.EXTRA_PLAY_DURATION, totalDuration);
				}
				sendBroadcast(broadcast);
			}
		});
		player.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				// Stored for seekTo's limit and forwarded as secondary progress.
				currentPrecent = percent;
				Intent intent = new Intent(
						GlobalConsts.ACTION_CURRENT_MUSIC_CHANGED);
				intent.putExtra(GlobalConsts.EXTRA_CURRENT_SECONDARYPROGRESS, percent);
				sendBroadcast(intent);
			}
		});

		needUpdate = true;
		isLooper = true;
		workThread = new Thread() {
			@Override
			public void run() {
				while (isLooper) {
					// Broadcasts the position every 1000 ms while playing and while updates are
					// on.
					while (needUpdate && player.isPlaying()) {
						Intent intent = new Intent(
								GlobalConsts.ACTION_UPDATE_PROGRESS);
						intent.putExtra(GlobalConsts.EXTRA_CURRENT_PROGRESS,
								player.getCurrentPosition());
						sendBroadcast(intent);
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					synchronized (this) {
						try {
							// The condition is checked again while holding the monitor, so the
							// thread does not wait if playback resumed or shutdown began after the
							// inner loop ended.
							if (isLooper && !(needUpdate && player.isPlaying())) {
								wait();
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		workThread.start();

		// The receiver is registered only after workThread exists, because play and seekTo
		// synchronize on it.
		receiver = new InnerReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(GlobalConsts.ACTION_PAUSE);
		filter.addAction(GlobalConsts.ACTION_STOP);
		filter.addAction(GlobalConsts.ACTION_PLAY);
		filter.addAction(GlobalConsts.ACTION_SEEKTO);
		filter.addAction(GlobalConsts.ACTION_STOP_SERVICE);
		filter.addAction(GlobalConsts.ACTION_ACTIVITY_STARTED);
		filter.addAction(GlobalConsts.ACTION_ACTIVITY_STOP);
		registerReceiver(receiver, filter, Manifest.permission.LOCAL_BROADCAST, null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The cleared flags let the loop end: notify ends a wait, interrupt cuts short a sleep,
		// and join waits for the thread before the player it polls is released.
		isLooper = false;
		needUpdate = false;
		isPause = false;
		synchronized (workThread) {
			try {
				workThread.notify();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		workThread.interrupt();
		try {
			workThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		player.release();
		unregisterReceiver(receiver);
	}

}
