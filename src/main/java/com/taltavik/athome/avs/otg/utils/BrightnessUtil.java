/*
 * Reads and writes the system-wide screen brightness and brightness mode in Settings.System
 * through the held activity's content resolver. The two static methods instead get or set the
 * brightness override of one activity's window only. The instance methods swallow failures: reads
 * fall back to 0 for the mode and 255 for the brightness. Writing system settings requires the app
 * to hold the write-settings permission.
 */
package com.taltavik.athome.avs.otg.utils;

import android.app.Activity;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

/**
 * <p> 亮度模式获取+修改</p>
 */
public class BrightnessUtil {

    private Activity context;

    public BrightnessUtil(Activity context) {
        this.context = context;
    }

    /**
     * 获取模式
     */
    public int getScreenMode() {
        // 0 is the manual value of SCREEN_BRIGHTNESS_MODE, and it is returned when the setting
        // cannot be read.
        int screenMode = 0;
        try {
            screenMode = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Exception e) {
        }
        return screenMode;
    }

    /**
     * 设置模式
     */
    public void setScreenMode(int mode) {
        try {
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取亮度
     */
    public int getScreenBrightness() {
        // Falls back to 255, the top of the 0–255 system brightness range.
        int screenBrightness = 255;
        try {
            screenBrightness = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {

        }
        return screenBrightness;
    }

    /**
     * 保存亮度
     */
    public void setScreenBrightness(int brightness) {
        try {
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, brightness);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置当前activity的屏幕亮度
     */
    public static void saveScreenBrightness(Activity activity, int brightness) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Maps 0–255 onto the window's 0.0–1.0 scale; for example 128 becomes about 0.502. The
        // float divisor keeps the fraction.
        lp.screenBrightness = brightness / 255.0F;
        window.setAttributes(lp);
    }

    /*
     * 获取当前activity的屏幕亮度
     */
    public static int getScreenBrightness(Activity activity) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // A window with no override holds -1, which comes back as -255. A value of 0.5 gives 127
        // after truncation.
        return (int) (lp.screenBrightness * 255.0F);
    }
}
