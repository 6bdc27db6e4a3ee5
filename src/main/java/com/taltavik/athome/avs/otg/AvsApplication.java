/*
 * Holds app-wide static state: the Application instance set in onCreate, plus flags for camera
 * open, running in the background, screen lock and required code input, each with a static getter
 * and setter.
 */
package com.taltavik.athome.avs.otg;

import android.app.Application;
import android.content.Context;
import android.hardware.usb.UsbDevice;

import org.apache.log4j.Logger;

public class AvsApplication extends Application {

    private boolean isFirstStart;

    /**
     * Assigned only in onCreate, so getApp returns null before the application has been created.
     */
    private static Context instance;
    private static boolean isCameraOpen;//相机是否被打开
    public static boolean isRunningBack;//程序是否在后台运行
    public static boolean lockScreen;//是否锁屏
    public static boolean mustInput;//是否必须输入激活码
    /**
     * usbDevice and log are plain public fields with no accessors, and nothing in this class
     * assigns them.
     */
    public static UsbDevice usbDevice;
    public static Logger log;

    public static Context getApp(){
        return instance;
    }
    public static boolean isCameraOpen(){
        return isCameraOpen;
    }
    public static void setIsCameraOpen(boolean b){isCameraOpen = b;}
    public static boolean getIsRunningBack(){
        return isRunningBack;
    }
    public static void setIsRunningBack(boolean b){ isRunningBack = b;}
    public static boolean isLockScreen(){
        return lockScreen;
    }
    public static void setLockScreen(boolean b){ lockScreen = b;}
    public static boolean isMustInput(){
        return mustInput;
    }
    public static void setMustInput(boolean b){ mustInput = b;}
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

}
