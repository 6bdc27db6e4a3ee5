/*
 * Keeps the daemon alive from the caller's side. A background thread checks every 30 seconds
 * whether the ":daemon" process exists, and when it is missing it posts a start of
 * AvsDaemonService to the handler's thread. stopHeartbeat ends that thread, then broadcasts a
 * heartbeat with stop set, which makes the daemon shut itself down and kill its process.
 */
package com.taltavik.athome.avs.otg.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.taltavik.athome.avs.otg.common.Constants;

public class HeartbeatHandler {
	private static final int KEEP_ALIVE_INTERVAL = 30 * 1000;
	private static final String TAG = "HeartbeatHandler";
	/**
	 * new Handler() binds to the looper of the constructing thread, so this object must be created
	 * on a thread that has a Looper, or the constructor throws.
	 */
	private Handler handler = new Handler();
	private Context context = null;
	private boolean isWorking = false;
	private Thread heartbeatThread = null;

	public HeartbeatHandler(Context context) {
		this.context = context;
	}

	public void startHeartbeat() {
		isWorking = true;
		if (heartbeatThread == null) {
			heartbeatThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						while (isWorking) {
							if (!AppServiceTool.isDaemonRunning(context)) {
								Log.d(TAG, "restart daemon");
								handler.post(new Runnable() {
									@Override
									public void run() {
										try {
											// From API 26 a background app must use
											// startForegroundService, and the daemon then calls
											// startForeground in onStartCommand.
											if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
												context.startForegroundService(new Intent(context,
														AvsDaemonService.class));
											} else {
												context.startService(new Intent(context, AvsDaemonService.class));
											}
										} catch (Exception e) {
											Log.e(TAG, "start daemon", e);
										}

									}
								});
							}
							Thread.sleep(KEEP_ALIVE_INTERVAL);
						}
					} catch (Exception e) {
					} finally {
						Log.d(TAG, "heartbeat thread will exit");
					}

				}
			});
			try {
				heartbeatThread.start();
				Log.d(TAG, "heartbeat thread start");
			} catch (Exception e) {
			}
		}
	}

	public void stopHeartbeat() {
		if (heartbeatThread != null) {
			isWorking = false;
			heartbeatThread.interrupt();
			try {
				heartbeatThread.join(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			heartbeatThread = null;
		}
		Intent intent = new Intent(Constants.APP_HEARTBEAT_ACTION);
		intent.putExtra("stop", true);
		context.sendBroadcast(intent);
	}
}
