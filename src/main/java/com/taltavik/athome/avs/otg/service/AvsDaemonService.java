/*
 * Runs as a foreground service whose watcher thread checks every 20 seconds for the main app
 * process. When that process is absent, the thread kills the saved pid if it is positive, then
 * launches the loading activity two seconds later on the main thread. One receiver, tracked by the
 * registered flag, handles two actions: a heartbeat carrying "stop" shuts the service and kills
 * its own process, and a restart action launches the app at once. onCreate and onStartCommand both
 * register the receiver and call setup, with guards so that repeats add no second receiver or
 * thread.
 */
package com.taltavik.athome.avs.otg.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.taltavik.athome.avs.otg.R;
import com.taltavik.athome.avs.otg.common.Constants;

/**
 * Watchdog service running in the daemon process; restarts the main app
 * when its process is no longer running.
 */
public class AvsDaemonService extends Service {
	private static final String TAG = "AvsDaemonService";
	private static final int KEEP_ALIVE_INTERVAL = 20 * 1000;
	/**
	 * Bound to the main looper, so a launch posted from the watcher thread runs on the main
	 * thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private Thread watchThread = null;
	private boolean isWorking = false;
	private boolean registered = false;
	private MediaPlayer mediaPlayer = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG,"onCreate:"+android.os.Process.myPid());
		if (!registered) {
			IntentFilter filter = new IntentFilter(Constants.APP_HEARTBEAT_ACTION);
			filter.addAction(Constants.RESTART_APP);
			// The export flag exists from API 33. RECEIVER_NOT_EXPORTED limits the receiver to
			// broadcasts sent from within this app.
			if (android.os.Build.VERSION.SDK_INT >= 33) {
				registerReceiver(receiver, filter,RECEIVER_NOT_EXPORTED);
			}else {
				registerReceiver(receiver, filter);
			}
			registered = true;
		}
		setup();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			Notification.Builder builder = new Notification.Builder(this);
			builder.setSmallIcon(R.mipmap.ic_launcher);
			builder.setContentTitle(getText(R.string.appName));
			builder.setWhen(System.currentTimeMillis());
			int pendingFlag = 0;
			// FLAG_IMMUTABLE exists only from API 23, so older versions fall back to
			// FLAG_UPDATE_CURRENT.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
				pendingFlag = PendingIntent.FLAG_IMMUTABLE;
			} else {
				pendingFlag = PendingIntent.FLAG_UPDATE_CURRENT;
			}
			builder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(), pendingFlag));
			// From API 26 a notification must name a channel. Creating a channel with an id that
			// already exists does not add a second one.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				String CHANNEL_ID = "PROTECT_ID";
				NotificationChannel notificationChannel = null;
				String CHANNEL_NAME = "PROTECT_NAME";
				int importance = NotificationManager.IMPORTANCE_MIN;
				notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
				NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				manager.createNotificationChannel(notificationChannel);
				builder.setChannelId(CHANNEL_ID);
			}
			Notification notification = builder.build();
			// HeartbeatHandler starts this service with startForegroundService from API 26, and
			// after that call the system expects startForeground promptly. A failure anywhere in
			// this block is only logged, and START_STICKY is still returned.
			startForeground(11111, notification);
			if (!registered) {
				IntentFilter filter = new IntentFilter();
				filter.addAction(Constants.APP_HEARTBEAT_ACTION);
				filter.addAction(Constants.RESTART_APP);
				if (Build.VERSION.SDK_INT >= 33) {
					registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
				} else {
					registerReceiver(receiver, filter);
				}
				registered = true;
			}
			setup();
		}catch (Exception e) {
			Log.e(TAG, "onStartCommand", e);
		}
		return START_STICKY;
	}

	/**
	 * The last step kills this process, which also discards any app launch still waiting in the
	 * handler. Before that, the watcher gets up to 2 s to leave its loop.
	 */
	private void stopservice() {
		int pid = android.os.Process.myPid();
		Log.d(TAG,"stopservice pid:"+pid);
		stopForeground(true);
		stopSelf();
		if (registered) {
			unregisterReceiver(receiver);
			registered = false;
		}
		if (watchThread != null) {
			isWorking = false;
			watchThread.interrupt();
			try {
				watchThread.join(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			watchThread = null;
		}
		android.os.Process.killProcess(pid);
	}

	@Override
	public void onDestroy() {
		Log.d(TAG,"onDestroy");
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer = null;
		}
		if (registered) {
			unregisterReceiver(receiver);
			registered = false;
		}
		// Ends the watcher and drops a relaunch it has posted; onCreate starts both again.
		isWorking = false;
		if (watchThread != null) {
			watchThread.interrupt();
			watchThread = null;
		}
		handler.removeCallbacksAndMessages(null);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Constants.APP_HEARTBEAT_ACTION.equals(intent.getAction())) {
				if (intent != null) {
					// stopHeartbeat in HeartbeatHandler sends this action with stop set to true. A
					// heartbeat without that extra changes nothing.
					boolean stop = intent.getBooleanExtra("stop", false);
					if (stop) {
						stopservice();
					}
				}
			}else if (Constants.RESTART_APP.equals(intent.getAction())) {
				startAvsApp();
			}
		}
	};

	/**
	 * isWorking is set before the null check, so a repeated call keeps the existing watcher
	 * looping instead of starting a second thread.
	 */
	private void setup() {
		isWorking = true;
		if (watchThread == null) {
			watchThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						while (isWorking) {
							// getAvsPid returns 0 when the file can't be read, so no kill is
							// attempted then. The loop does not wait for the posted launch. If the
							// app is still absent 20 s later, another kill and launch follow.
							if (!AppServiceTool.isAppRunning(AvsDaemonService.this)) {
								int pid = AppServiceTool.getAvsPid(AvsDaemonService.this);
								Log.d(TAG,"avs not running,pid is "+pid);
								if (pid > 0) {
									android.os.Process.killProcess(pid);
								}
								Log.d(TAG,"restart avs after 2s");
								handler.postDelayed(new Runnable() {
									public void run() {
										startAvsApp();
									}
								}, 2000);
							}
							// An interrupt during this sleep throws, is swallowed by the empty
							// catch, and ends the loop.
							Thread.sleep(KEEP_ALIVE_INTERVAL);
						}
					} catch (Exception e) {
					} finally {
						Log.d(TAG,"daemon thread will exit");
					}
				}
			});
			watchThread.start();
			Log.d(TAG,"daemon thread start");
		}
	}

	private void startAvsApp() {
		String pkgName = "com.taltavik.athome.avs.otg";
		String clsName = "com.taltavik.athome.avs.otg.LoadingActivity";
		ComponentName componentName = new ComponentName(pkgName, clsName);
		Intent intent = new Intent();
		// startActivity from a Service context needs FLAG_ACTIVITY_NEW_TASK, because a service has
		// no task of its own.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setComponent(componentName);
		startActivity(intent);
	}
}
