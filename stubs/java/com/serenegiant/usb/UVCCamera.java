// Stand-in for serenegiant's UVCCamera library (com.serenegiant.usb, not served): a UVC camera that
// keeps its controls' values and, while previewing, hands the frame callback generated NV21 frames.
// Settings (System properties): "uvc.sizes" the sizes it supports (default "640x480,1280x720"),
// read at open; "uvc.scene" an int picking the picture (a different scene changes the luma a lot).
package com.serenegiant.usb;

import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Imitates a UVC camera: open takes the device and the supported sizes, setPreviewSize accepts
 * only one of those sizes, and startPreview runs a daemon thread that, about 15 times a second,
 * fills an NV21 buffer of the current size and passes it to the frame callback when one is set.
 * The loop ends when stopPreview clears the thread field, since each pass checks that it is still
 * the registered preview thread, or when its sleep is interrupted. Control values live in one
 * percent array indexed by the control constants, and a set first checks that control's flag
 * against fixed support masks. Calls expect open before startPreview; close stops the preview and
 * forgets the device.
 */
public class UVCCamera {
    public static final int FRAME_FORMAT_YUYV = 0;
    public static final int FRAME_FORMAT_MJPEG = 1;
    public static final int DEFAULT_PREVIEW_MODE = FRAME_FORMAT_YUYV;
    public static final int PIXEL_FORMAT_YUV420SP = 4;

    // checkSupportFlag flags: processing unit (PU, high bit set) and camera terminal (CT) controls
    public static final int PU_BRIGHTNESS = 0x80000001, PU_CONTRAST = 0x80000002, PU_HUE = 0x80000004,
            PU_SATURATION = 0x80000008, PU_SHARPNESS = 0x80000010, PU_GAMMA = 0x80000020,
            PU_WB_TEMP = 0x80000040, PU_BACKLIGHT = 0x80000100, PU_GAIN = 0x80000200,
            PU_POWER_LF = 0x80000400;
    public static final int CTRL_AE = 0x2, CTRL_FOCUS_ABS = 0x20, CTRL_ZOOM_ABS = 0x200,
            CTRL_PAN_ABS = 0x800, CTRL_TILT_ABS = 0x1000, CTRL_ROLL_ABS = 0x2000;

    /** What this camera has: no pan, tilt or roll. */
    private static final int PU_SUPPORTS = PU_BRIGHTNESS | PU_CONTRAST | PU_HUE | PU_SATURATION
            | PU_SHARPNESS | PU_GAMMA | PU_WB_TEMP | PU_BACKLIGHT | PU_GAIN | PU_POWER_LF;
    private static final int CT_SUPPORTS = CTRL_AE | CTRL_FOCUS_ABS | CTRL_ZOOM_ABS;

    private static final int BRIGHTNESS = 0, CONTRAST = 1, HUE = 2, SATURATION = 3, SHARPNESS = 4,
            GAMMA = 5, WHITE_BALANCE = 6, BACKLIGHT = 7, GAIN = 8, EXPOSURE = 9, FOCUS = 10, ZOOM = 11,
            PAN = 12, TILT = 13, ROLL = 14;
    /** Per control: its flag and default, in percent (0..100) as the app's seek bars use. */
    private static final int[] FLAGS = {PU_BRIGHTNESS, PU_CONTRAST, PU_HUE, PU_SATURATION, PU_SHARPNESS,
            PU_GAMMA, PU_WB_TEMP, PU_BACKLIGHT, PU_GAIN, CTRL_AE, CTRL_FOCUS_ABS, CTRL_ZOOM_ABS,
            CTRL_PAN_ABS, CTRL_TILT_ABS, CTRL_ROLL_ABS};
    private static final int[] DEFAULTS = {50, 50, 50, 60, 40, 30, 50, 0, 20, 50, 50, 0, 50, 50, 50};
    private static final int FPS = 15;

    private final int[] mValues = DEFAULTS.clone();
    private boolean mAutoWhiteBalance = true;
    private boolean mAutoFocus = true;
    private int mPowerlineFrequency = 1;

    private UsbDevice mDevice;
    private final List<int[]> mSizes = new ArrayList<>();
    private volatile int mWidth = 640, mHeight = 480;
    private volatile IFrameCallback mFrameCallback;
    private Thread mPreviewThread;

    public UVCCamera() {
    }

    /** Opens the connected device (UnsupportedOperationException without one); reads "uvc.sizes". */
    public void open(USBMonitor.UsbControlBlock ctrlBlock) {
        close();
        open(ctrlBlock, System.getProperty("uvc.sizes", "640x480,1280x720"));
    }

    private synchronized void open(USBMonitor.UsbControlBlock ctrlBlock, String sizes) {
        if (ctrlBlock == null || ctrlBlock.mDevice == null) {
            throw new UnsupportedOperationException("open failed: no device");
        }
        mDevice = ctrlBlock.mDevice;
        mSizes.clear();
        for (String s : sizes.split(",")) {
            String[] wh = s.trim().split("x");
            if (wh.length == 2) {
                mSizes.add(new int[]{Integer.parseInt(wh[0].trim()), Integer.parseInt(wh[1].trim())});
            }
        }
    }

    public synchronized String getSupportedSize() {
        if (mSizes.isEmpty()) return null;
        StringBuilder sb = new StringBuilder();
        for (int[] size : mSizes) {
            sb.append(sb.length() > 0 ? "," : "").append(size[0]).append('x').append(size[1]);
        }
        return sb.toString();
    }

    public synchronized void setPreviewSize(int width, int height, int frameFormat) {
        if (frameFormat != FRAME_FORMAT_YUYV && frameFormat != FRAME_FORMAT_MJPEG) {
            throw new IllegalArgumentException("unknown frame format " + frameFormat);
        }
        for (int[] size : mSizes) {
            if (size[0] == width && size[1] == height) {
                mWidth = width;
                mHeight = height;
                return;
            }
        }
        throw new IllegalArgumentException("unsupported size " + width + "x" + height);
    }

    /** Nothing is drawn here (the host has no display): frames reach the app through the callback. */
    public void setPreviewDisplay(Surface surface) {
    }

    public void setPreviewTexture(SurfaceTexture texture) {
    }

    /**
     * The pixelFormat argument is ignored in this stub, so frames are always NV21, unlike the
     * library, which converts each frame to the requested pixel format.
     */
    public void setFrameCallback(IFrameCallback callback, int pixelFormat) {
        mFrameCallback = callback;
    }

    public synchronized void startPreview() {
        if (mDevice == null || mPreviewThread != null) return;
        mPreviewThread = new Thread(this::previewLoop, "UVCCamera-preview");
        mPreviewThread.setDaemon(true);
        mPreviewThread.start();
    }

    public void stopPreview() {
        Thread thread;
        synchronized (this) {
            thread = mPreviewThread;
            mPreviewThread = null;
        }
        if (thread != null && thread != Thread.currentThread()) {
            thread.interrupt();
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public void close() {
        stopPreview();
        synchronized (this) {
            mDevice = null;
        }
    }

    public void destroy() {
        close();
        mFrameCallback = null;
    }

    /** Frames at a steady rate: NV21 of the set size, luma from the scene, neutral chroma. */
    private void previewLoop() {
        ByteBuffer frame = null;
        long next = System.nanoTime();
        for (int t = 0; isPreviewing(); t++) {
            int w = mWidth, h = mHeight, size = w * h * 3 / 2;
            IFrameCallback callback = mFrameCallback;
            if (callback != null) {
                if (frame == null || frame.capacity() != size) frame = ByteBuffer.allocateDirect(size);
                fill(frame, w, h, Integer.getInteger("uvc.scene", 0), t);
                frame.clear();
                callback.onFrame(frame);
            }
            next += 1_000_000_000L / FPS;
            long wait = next - System.nanoTime();
            if (wait > 0) {
                try {
                    Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
                } catch (InterruptedException e) {
                    return;
                }
            } else {
                next = System.nanoTime();
            }
        }
    }

    private synchronized boolean isPreviewing() {
        return mPreviewThread == Thread.currentThread();
    }

    /** A mosaic of 16x16 blocks whose levels (32..224) the scene picks, with a ripple that moves. */
    private static void fill(ByteBuffer frame, int w, int h, int scene, int t) {
        byte[] row = new byte[w];
        int[] levels = new int[(w + 15) >> 4];
        frame.clear();
        for (int y = 0; y < h; y++) {
            if ((y & 15) == 0) {
                for (int b = 0; b < levels.length; b++) {
                    int hash = (b * 73856093) ^ ((y >> 4) * 19349663) ^ (scene * 83492791);
                    hash ^= hash >>> 13;
                    hash *= 0x5bd1e995;
                    levels[b] = 32 + 64 * ((hash >>> 24) & 3);
                }
            }
            for (int x = 0; x < w; x++) {
                row[x] = (byte) (levels[x >> 4] + ((x + y + 2 * t) & 15));
            }
            frame.put(row);
        }
        byte[] chroma = new byte[w];
        java.util.Arrays.fill(chroma, (byte) 128);
        for (int y = 0; y < h / 2; y++) frame.put(chroma);
    }

    /**
     * In this stub the supported controls come from the fixed masks above, whereas the library
     * reads them from the opened device's descriptors.
     */
    public synchronized boolean checkSupportFlag(long flag) {
        if ((flag & 0x80000000L) != 0) {
            long bits = flag & 0x7fffffffL;
            return (PU_SUPPORTS & bits) == bits;
        }
        return (CT_SUPPORTS & flag) == flag;
    }

    private synchronized int get(int control) {
        return mValues[control];
    }

    /** Sets a control this camera has, clamped to 0..100; one it lacks keeps its value. */
    private synchronized void set(int control, int value) {
        if (checkSupportFlag(FLAGS[control])) mValues[control] = Math.max(0, Math.min(100, value));
    }

    private synchronized void reset(int control) {
        mValues[control] = DEFAULTS[control];
    }

    public int getBrightness() { return get(BRIGHTNESS); }
    public void setBrightness(int v) { set(BRIGHTNESS, v); }
    public void resetBrightness() { reset(BRIGHTNESS); }
    public int getContrast() { return get(CONTRAST); }
    public void setContrast(int v) { set(CONTRAST, v); }
    public void resetContrast() { reset(CONTRAST); }
    public int getHue() { return get(HUE); }
    public void setHue(int v) { set(HUE, v); }
    public void resetHue() { reset(HUE); }
    public int getSaturation() { return get(SATURATION); }
    public void setSaturation(int v) { set(SATURATION, v); }
    public void resetSaturation() { reset(SATURATION); }
    public int getSharpness() { return get(SHARPNESS); }
    public void setSharpness(int v) { set(SHARPNESS, v); }
    public void resetSharpness() { reset(SHARPNESS); }
    public int getGamma() { return get(GAMMA); }
    public void setGamma(int v) { set(GAMMA, v); }
    public void resetGamma() { reset(GAMMA); }
    public int getWhiteBlance() { return get(WHITE_BALANCE); }
    public void setWhiteBlance(int v) { set(WHITE_BALANCE, v); }
    public void resetWhiteBlance() { reset(WHITE_BALANCE); }
    public int getBackLight() { return get(BACKLIGHT); }
    public void setBackLight(int v) { set(BACKLIGHT, v); }
    public void resetBackLight() { reset(BACKLIGHT); }
    public int getGain() { return get(GAIN); }
    public void setGain(int v) { set(GAIN, v); }
    public void resetGain() { reset(GAIN); }
    public int getExposure() { return get(EXPOSURE); }
    public void setExposure(int v) { set(EXPOSURE, v); }
    public void resetExposure() { reset(EXPOSURE); }
    public int getFocus() { return get(FOCUS); }
    public void setFocus(int v) { set(FOCUS, v); }
    public void resetFocus() { reset(FOCUS); }
    public int getZoom() { return get(ZOOM); }
    public void setZoom(int v) { set(ZOOM, v); }
    public void resetZoom() { reset(ZOOM); }
    public int getPan() { return get(PAN); }
    public void setPan(int v) { set(PAN, v); }
    public void resetPan() { reset(PAN); }
    public int getTilt() { return get(TILT); }
    public void setTilt(int v) { set(TILT, v); }
    public void resetTilt() { reset(TILT); }
    public int getRoll() { return get(ROLL); }
    public void setRoll(int v) { set(ROLL, v); }
    public void resetRoll() { reset(ROLL); }

    public synchronized boolean getAutoWhiteBlance() { return mAutoWhiteBalance; }
    public synchronized void setAutoWhiteBlance(boolean auto) { mAutoWhiteBalance = auto; }
    public synchronized boolean getAutoFocus() { return mAutoFocus; }
    public synchronized void setAutoFocus(boolean auto) { mAutoFocus = auto; }

    /** 0 off, 1 50 Hz, 2 60 Hz, 3 auto. */
    public synchronized int getPowerlineFrequency() { return mPowerlineFrequency; }
    public synchronized void setPowerlineFrequency(int value) {
        if (value >= 0 && value <= 3) mPowerlineFrequency = value;
    }
}
