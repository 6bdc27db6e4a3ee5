/*
 * A compound view that inflates an icon and a SeekBar and turns the bar's percentage position into
 * brightness or contrast values for a registered callback. setParam fixes the mode, the min–max
 * range and the starting position. A user drag then runs onProgressChanged, which scales the
 * progress back into that range and calls the matching callback method. Because of this,
 * setCustomSeekBarCallBack must be called before the user can drag. show makes the bar visible
 * with a fade-in and schedules hide three seconds later.
 */
package com.taltavik.athome.avs.otg.utils;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.taltavik.athome.avs.otg.R;

public class CustomSeekBar extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    private ImageView imgview;
    private Animation showAnimation;
    private Animation hideAnimation;
    private SeekBar seekBar;
    private CustomSeekBarCallBack mCustomSeekBarCallBack;
    private boolean mChangeStart = false;
    private boolean mChangeStop = false;
    private Handler handler = new Handler();

    private int minbrightness;
    private int maxbrightness;
    private int curbrightness;
    private int mincontrast;
    private int maxcontrast;
    private int curcontrast;
    /**
     * 0 selects brightness; any other value selects contrast.
     */
    private int type;

    /**
     * Value units per progress step, (max - min) / 100.
     */
    private double per;

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the inflated children become children of this LinearLayout and
        // can be found from it.
        View view = inflater.inflate(R.layout.custom_seekbar, this, true);

        imgview = (ImageView) view.findViewById(R.id.imgview);
        seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(this);

        // Both 500 ms fades are built once and reused by every show and hide.
        showAnimation = new AlphaAnimation(0.0f, 1.0f);
        showAnimation.setDuration(500);

        hideAnimation = new AlphaAnimation(1.0f, 0.0f);
        hideAnimation.setDuration(500);
    }

    public CustomSeekBar(Context context) {
        this(context, null);
    }

    public void show() {
        // Acts only when the bar is not already visible, so repeated calls while it is shown
        // neither restart the fade nor extend the timer.
        if (getVisibility() != VISIBLE) {
            mChangeStart = false;
            mChangeStop = false;
            setVisibility(VISIBLE);
            startAnimation(showAnimation);
            // The handler binds to the constructing thread's looper, so the bar must be made on a
            // looper thread such as the UI thread. The hide fires after 3000 ms even while the
            // user is still dragging; a hide pending from an earlier show is dropped.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hide();
                }
            }, 3000);
        }
    }

    public void hide() {
        // A bar that is INVISIBLE or GONE is left untouched.
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
            startAnimation(hideAnimation);
        }
    }

    /**
     * The arguments are current, max and min for brightness, then the same for contrast, then
     * type. All of them are stored, but only the pair chosen by type sets per and the position.
     */
    public void setParam(int curbrightness, int maxbrightness, int minbrightness,
                         int curcontrast, int maxcontrast, int mincontrast, int type) {
        this.curbrightness = curbrightness;
        this.maxbrightness = maxbrightness;
        this.minbrightness = minbrightness;
        this.curcontrast = curcontrast;
        this.maxcontrast = maxcontrast;
        this.mincontrast = mincontrast;
        this.type = type;
        // For example, min 0, max 255 and current 128 give per 2.55 and progress 128/255*100 ≈
        // 50.2, which truncates to 50. If max equals min, all is 0, cur becomes NaN and the cast
        // gives progress 0.
        if (type == 0) {
            double all = maxbrightness - minbrightness;
            per = all / 100;
            double cur = curbrightness - minbrightness;
            cur = cur / all * 100;
            seekBar.setProgress((int) cur);
            imgview.setImageResource(R.drawable.brightness_big);
            Log.e("gy", String.format("per:%f cur:%f", per, cur));
        } else {
            double all = maxcontrast - mincontrast;
            per = all / 100;
            double cur = curcontrast - mincontrast;
            cur = cur / all * 100;
            seekBar.setProgress((int) cur);
            imgview.setImageResource(R.drawable.contrast_big);
        }
    }

    /**
     * Receives values already mapped back into the range given to setParam.
     */
    public interface CustomSeekBarCallBack {
        public void onAdjustBrightness(int value);
        public void onAdjustContrast(int value);
    }

    public void setCustomSeekBarCallBack(CustomSeekBarCallBack customSeekBarCallBack) {
        mCustomSeekBarCallBack = customSeekBarCallBack;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Skips progress set by code, so setProgress in setParam does not echo a value back to the
        // callback.
        if (!fromUser) return;
        // Inverse of setParam: with per 1 and min -50, progress 60 becomes 60 + (-50) = 10.
        int p = (int) (progress * per);
        Log.e("gy", String.format("progress:%d", p));
        // Both directions truncate. With range 0–255 (per 2.55), progress 50 gives (int) 127.5 =
        // 127, not the 128 that produced it.
        if (type == 0) {
            p = p + minbrightness;
            Log.e("gy", String.format("ad progress:%d", p));
            mCustomSeekBarCallBack.onAdjustBrightness(p);
        } else {
            p = p + mincontrast;
            mCustomSeekBarCallBack.onAdjustContrast(p);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mChangeStop = true;
        Log.e("gy", "onStopTrackingTouch");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar) {
        mChangeStart = true;
        Log.e("gy", "onStartTrackingTouch");
    }
}
