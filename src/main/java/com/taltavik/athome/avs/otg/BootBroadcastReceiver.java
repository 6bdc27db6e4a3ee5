package com.taltavik.athome.avs.otg;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.taltavik.athome.avs.otg.utils.PrefUtils;

public class BootBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// On shutdown keep this receiver enabled; otherwise start the app if boot start is turned on
		if (action.equals(Intent.ACTION_SHUTDOWN)) {
			ComponentName name = new ComponentName("com.taltavik.athome.avs.otg",
					"com.taltavik.athome.avs.otg.BootBroadcastReceiver");
			PackageManager pckManager = context.getPackageManager();
			// DONT_KILL_APP keeps the component state change from killing the running app.
			pckManager.setComponentEnabledSetting(name,
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		} else {
			// Every action other than shutdown reaches this branch, so any broadcast this receiver
			// gets can launch LoadingActivity.
			boolean isBootCompleted = PrefUtils.getBoolean(context,
					"bootcompleted");
			if (isBootCompleted) {
				ComponentName name = new ComponentName(context, LoadingActivity.class);  
		        Intent launchIntent = new Intent();  
		        launchIntent.setComponent(name);
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // Starting an Activity from a BroadcastReceiver requires FLAG_ACTIVITY_NEW_TASK
				context.startActivity(launchIntent);
			}
		}
	}
}
