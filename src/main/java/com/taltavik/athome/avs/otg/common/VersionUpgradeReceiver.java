/*
 * Receives broadcasts and only logs each one, taking no other action.
 */
package com.taltavik.athome.avs.otg.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class VersionUpgradeReceiver extends BroadcastReceiver {

	private final String TAG = "VersionUpgradeReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "versionUpgradeReceiver----->onReceive()");

	}
}
