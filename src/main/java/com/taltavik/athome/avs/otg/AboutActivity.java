/*
 * Shows a title-less about screen with the about string as its title, hides the right-hand button,
 * and fills in the contact text and the app's version name. The back action is wired through
 * setBackOnClick from the base class.
 */
package com.taltavik.athome.avs.otg;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.taltavik.athome.avs.otg.utils.CommonUtil;

public class AboutActivity extends BaseActivity  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content view is set, so it comes
        // first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutus);
        Button rightBtn = (Button) findViewById(R.id.opt);
        TextView title = (TextView) findViewById(R.id.title);
        TextView tv_contact = (TextView) findViewById(R.id.tv_contact);
        tv_contact.setText(getText(R.string.contact));
        title.setBackgroundResource(R.drawable.trans);
        title.setText(R.string.about);
        rightBtn.setVisibility(View.GONE);
        TextView version_number = (TextView) findViewById(R.id.version_number);
        // Joins the version label and the version name from CommonUtil with a colon and no spaces.
        version_number.setText(getString(R.string.version) +":"+CommonUtil.getVersionName(this));
        setBackOnClick();
    }
    
    public void isFinished() {
        this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }


}
