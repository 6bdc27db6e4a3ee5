package com.taltavik.athome.avs.otg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

import com.taltavik.athome.avs.otg.service.AppServiceTool;

/**
 * The launcher: records the app's pid for the keep-alive service, opens the main screen and
 * closes.
 */
public class LoadingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppServiceTool.saveAvsPid(this, Process.myPid());
        startActivity(new Intent(this, AvsActivity.class));
        finish();
    }
}
