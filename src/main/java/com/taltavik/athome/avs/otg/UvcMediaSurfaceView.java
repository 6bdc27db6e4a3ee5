/*
 * Runs a USB (UVC) camera inside a SurfaceView and feeds its frames and the device's audio into a
 * streaming Media session. openCamera configures the Streamer and Media objects, registers this
 * view for their callbacks, builds a VideoEncoder and then registers a USBMonitor; the monitor's
 * listener asks for permissions, opens the camera and starts preview with a frame callback. Each
 * frame is copied into data, mirrored into yuvData under yuvLock for JPEG snapshots, and handed to
 * the encoder when the streamer has asked for video or motion-detection frames. The surface
 * callbacks move the preview between the view's surface and an offscreen SurfaceTexture. Camera
 * and monitor changes are serialized on mSync, and the frame buffers must be allocated before
 * frames arrive.
 */
package com.taltavik.athome.avs.otg;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.usb.UsbDevice;
import android.media.MediaCodec;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.taltavik.athome.avs.libavs.X264VideoCodec;
import com.taltavik.athome.avs.otg.common.Constants;
import com.taltavik.athome.avs.otg.utils.CommonUtil;
import com.taltavik.athome.avs.otg.utils.FileUtils;
import com.taltavik.athome.avs.otg.utils.PrefUtils;
import com.taltavik.athome.avs.otg.utils.ZYDateUtils;
import com.taltavik.rvs.audio.AudioIOHandler;
import com.taltavik.rvs.internal.RvsLog;
import com.taltavik.rvs.streamer.Command;
import com.taltavik.rvs.streamer.Media;
import com.taltavik.rvs.streamer.Streamer;
import com.taltavik.rvs.streamer.bean.RvsAlarmRecordInfo;
import com.taltavik.rvs.streamer.bean.RvsTimeRecordInfo;
import com.taltavik.rvs.streamer.bean.ScheduleSetting;
import com.taltavik.rvs.streamer.callback.AudioCallback;
import com.taltavik.rvs.streamer.callback.CommandCallback;
import com.taltavik.rvs.streamer.callback.MediaChannelListener;
import com.taltavik.rvs.streamer.callback.MotionDetectCallback;
import com.taltavik.rvs.streamer.callback.MotionDetectSettingsCallback;
import com.taltavik.rvs.streamer.callback.RecordCallback;
import com.taltavik.rvs.streamer.callback.RevAudioCallback;
import com.taltavik.rvs.streamer.callback.TimeRecordSettingsCallback;
import com.taltavik.rvs.streamer.callback.VideoCallback;
import com.taltavik.rvs.streamer.codec.AACEncoder;
import com.taltavik.rvs.streamer.codec.AudioType;
import com.taltavik.rvs.streamer.codec.G711;
import com.taltavik.rvs.streamer.codec.VideoType;
import com.taltavik.rvs.streamer.constant.JpegType;
import com.taltavik.rvs.streamer.constant.MotionDetectState;
import com.taltavik.rvs.streamer.constant.RvsRecordState;
import com.taltavik.rvs.streamer.constant.RvsRecordType;
import com.taltavik.rvs.streamer.param.AudioProperty;
import com.taltavik.rvs.streamer.param.CameraCapacity;
import com.taltavik.rvs.streamer.param.Capacity;
import com.taltavik.rvs.streamer.param.StreamProperty;
import com.taltavik.rvs.streamer.ui.HardwareEncoder;
import com.taltavik.rvs.streamer.util.LogUtil;
import com.serenegiant.usb.IFrameCallback;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.UVCCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The view is the callback target for the streamer library (video, audio, motion detection,
 * recording, commands) and for AudioIOHandler, so most public methods here are called from those
 * libraries rather than from the host screen.
 */
public class UvcMediaSurfaceView extends SurfaceView implements SurfaceHolder.Callback, VideoCallback,
        AudioCallback, MotionDetectCallback, MotionDetectSettingsCallback, RevAudioCallback,
        RecordCallback, TimeRecordSettingsCallback, MediaChannelListener, CommandCallback, AudioIOHandler.AuidoCallback {
    /**
     * Bitrate tiers in bits per second. chooseVideoBitrate picks one by pixel area unless custom
     * parameters were set, and switchResolution picks one directly; the 720 and 1080 tiers share
     * the same value.
     */
    protected static final int VIDEO_BITRATE_320 = 384 * 1000;              //640x480以下用384k
    protected static final int VIDEO_BITRATE_480 = 1024 * 1000;             //640x480用1024k
    protected static final int VIDEO_BITRATE_720 = 2048 * 1000;               //1280x720 用2048k
    protected static final int VIDEO_BITRATE_1080 = 2048 * 1000;             //1920x1080 用2048k
    //Standard definition
    protected static final int[] VIDEO_320 = {320, 240};
    /**
     * Each size is a {width, height} pair read as [0] and [1]. VideoSize.getVideoSize returns
     * these shared arrays themselves, so a caller that writes into one changes the size for every
     * later user.
     */
    protected static final int[] VIDEO_480 = {640, 480};
    //High-definition
    protected static final int[] VIDEO_720 = {1280, 720};
    //Super definition
    protected static final int[] VIDEO_1080 = {1920, 1080};
    private static final String TAG = "UvcCamera";
    /**
     * Because the executor's LinkedBlockingQueue is unbounded, tasks wait behind the single core
     * thread and the pool does not grow toward MAX_POOL_SIZE.
     */
    private static final int CORE_POOL_SIZE = 1;        // initial pool size
    private static final int MAX_POOL_SIZE = 4;            // max pool size
    private static final int KEEP_ALIVE_TIME = 10;        // time periods while keep the idle thread
    /**
     * Shared by every instance; initMedia passes it to both the AudioProperty and AACEncoder.init,
     * and forces it to 8000 only when echo cancellation is enabled.
     */
    public static int audioSampleRateInHz = 8000;    //声音的采样率
    protected static final ThreadPoolExecutor EXECUTOR
            = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    /**
     * PCM_INPUT_SIZE sizes audioData, the byte buffer onPcmInput fills from the remote stream, and
     * both sizes are handed to AudioIOHandler.setAuidoCallback.
     */
    private static final int PCM_INPUT_SIZE = 2048;
    private static final int PCM_OUTPUT_SIZE = 1024;
    /**
     * Overwritten by chooseVideoBitrate unless setVideoParam has marked the parameters as custom.
     */
    public int videoBitrate = VIDEO_BITRATE_320;    //视频码率
    public int frameRate = 15;                        //帧率
    public int iframeInterval = 30;                //I帧间隔
    /**
     * Filled in onConnect from the camera's supported-size string and searched for "640x480",
     * "1280x720" and "1920x1080" to choose the advertised definition.
     */
    public String support;    //获取Usb摄像头支持的分辨率
    public long mRemoteCid;//观看者
    protected Command command;
    protected Streamer streamer;
    protected Media media;
    /**
     * Passed as the channel count to AudioProperty and AACEncoder.init.
     */
    protected int channelConfig = 1;                //单声道
    protected int bitsPerSample = 16; //音频位数，单声道情况下，也只有这一种选项
    /**
     * Capture dimensions as the camera delivers them; when screenOrientation is 1 the encoder,
     * stream property and snapshots use them swapped.
     */
    protected int videoWidth;                                            //视频宽
    protected int videoHeight;                                //视频高
    protected UsbDevice mUsbDevice;
    private Context mContext;
    private Handler handler;
    private SurfaceHolder mSurfaceHolder = null;
    private boolean isPreview;                                                            //是否在预览
    private boolean isActive;
    /**
     * True once initData has sized the frame buffers; initCamera clears it when no device is
     * listed, so onConnect allocates the buffers itself.
     */
    private boolean hasInitData;
    /**
     * Once true, chooseVideoBitrate keeps the caller's bitrate. switchResolution goes through
     * setVideoParam, so after any resolution switch the automatic choice is off.
     */
    private boolean customVideoParam = false;
    private boolean autoOpenCamera = true;
    /**
     * Dismissed in onAttach when a camera appears and reused by showUsbDialog instead of building
     * a new dialog.
     */
    private AlertDialog usbDialog;
    /**
     * Read on every frame by VideoEncoder.writeYuvData and passed to whichever encoder is active.
     */
    private boolean enableTimeWatermark;
    /**
     * The value 1 swaps width and height for the encoder, the stream property and the JPEG
     * snapshot; openCamera overwrites the default.
     */
    private int screenOrientation = 2;                    //屏幕方向
    /**
     * Pushed into the encoder by initCameraFormat; the NV21 mode forces the NV21 preview format
     * there.
     */
    private int mBackCameraColorMode = CameraPreviewColorMode.VIDEO_YUV420;
    /**
     * The format YuvImage uses to read yuvData when a snapshot is encoded; initCameraFormat can
     * change it.
     */
    protected int previewformat = ImageFormat.NV21;
    private VideoEncoder mVideoEncoder;
    private USBMonitor mUSBMonitor;
    private UVCCamera mUVCCamera;
    /**
     * for accessing USB
     */
    private final USBMonitor.OnDeviceConnectListener mOnDeviceConnectListener = new USBMonitor.OnDeviceConnectListener() {
        // Devices whose product name contains "Audio" are ignored; for any other device it
        // remembers the device, tells the host it attached, makes sure the CAMERA runtime
        // permission was asked, and then asks USBMonitor for USB access. Both the granted and the
        // denied branches still request USB access, so the USB prompt follows either answer. The
        // XXPermissions callbacks run later, outside mSync.
        @Override
        public void onAttach(final UsbDevice device) {
            final String name = device.getProductName();
            if (name == null || !name.contains("Audio")) {//音箱不需要申请权限，并连接
                synchronized (mSync) {
                    if (usbDialog != null) {
                        usbDialog.dismiss();
                    }
                    mUsbDevice = device;
                    handler.sendEmptyMessage(Constants.USB_CAMERA_ATTACH);//有摄像头
                    //检查，并提示用户赋予权限
                    if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        mUSBMonitor.requestPermission(device);
                        return;
                    }
                    XXPermissions.with(mContext)
                            .permission(Manifest.permission.CAMERA)
                            .request(new OnPermissionCallback() {

                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    mUSBMonitor.requestPermission(device);
                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                    mUSBMonitor.requestPermission(device);
                                }

                            });
                }
            }
        }

        @Override
        public void onCancel(UsbDevice device) {

        }

        // Replaces any previous camera with a newly opened one. The buffers are allocated first if
        // still missing, then the preview size is tried with mode 1 and, on
        // IllegalArgumentException, with mode 0. Any failure reports NO_DEVICE and destroys the
        // new camera before returning. On success it starts preview on the view's surface,
        // advertises capabilities, schedules audio setup and publishes the camera as mUVCCamera.
        @Override
        public void onConnect(final UsbDevice device, final USBMonitor.UsbControlBlock ctrlBlock, final boolean createNew) {
            Log.e(TAG, "onConnect");
            LogUtil.writeLog("UvcMediaSurfaceView onConnect");
            synchronized (mSync) {
                if (mUVCCamera != null) {
                    mUVCCamera.destroy();
                }
                if (!hasInitData) {
                    initData();
                }
                final UVCCamera camera = new UVCCamera();
                try {
                    camera.open(ctrlBlock);
                    camera.setPreviewSize(videoWidth, videoHeight, 1);
                } catch (UnsupportedOperationException e) {
                    LogUtil.writeLog("UvcMediaSurfaceView onConnect UnsupportedOperationException:\n" + e.toString());
                    e.printStackTrace();
                    handler.sendEmptyMessage(Constants.NO_DEVICE);//没有摄像头
                    camera.destroy();
                    return;
                } catch (IllegalArgumentException e) {
                    LogUtil.writeLog("UvcMediaSurfaceView onConnect IllegalArgumentException e:\n" + e.toString());
                    try {
                        camera.setPreviewSize(videoWidth, videoHeight, 0);
                    } catch (final IllegalArgumentException e1) {
                        LogUtil.writeLog("UvcMediaSurfaceView onConnect IllegalArgumentException e1:\n" + e1.toString());
                        handler.sendEmptyMessage(Constants.NO_DEVICE);//没有摄像头
                        camera.destroy();
                        return;
                    }
                }
                LogUtil.writeLog("###########################");
                // If the surface does not exist yet, preview is not started here; the camera is
                // still stored below, so surfaceCreated starts the preview once the surface
                // appears.
                mPreviewSurface = mSurfaceHolder.getSurface();
                if (mPreviewSurface != null) {
                    camera.setPreviewDisplay(mPreviewSurface);
                    // Uses the same frame-callback format code as startPreview, so onFrame
                    // receives the same layout whichever path starts the preview.
                    camera.setFrameCallback(frameCallback, 4);
                    camera.startPreview();
                    support = camera.getSupportedSize();
                    LogUtil.writeLog("UvcMediaSurfaceView getSupportedSize:" + support);

                    CameraCapacity cameraCapacity = new CameraCapacity();
                    cameraCapacity.setStreamType(0);
                    cameraCapacity.setTorchEnable(true);
                    cameraCapacity.setPicType(3);
                    // Larger definitions are considered only when 640x480 is listed. For example
                    // "640x480,1280x720" gives 5, "640x480,1920x1080" gives 13, and a null string
                    // or one without 640x480 gives 1.
                    if (support != null && support.contains("640x480")) {
                        if (support.contains("1920x1080")) {
                            cameraCapacity.setDefinition(13);
                        } else if (support.contains("1280x720")) {
                            cameraCapacity.setDefinition(5);
                        } else {
                            cameraCapacity.setDefinition(1);
                        }
                    } else {
                        cameraCapacity.setDefinition(1);
                    }
                    media.setCameraCapacity(cameraCapacity);
                    AvsApplication.setIsCameraOpen(true);
                    // Audio setup runs one second later on the host handler's thread, after the
                    // camera has been brought up.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setAudioInfo();
                        }
                    }, 1000);
                }
                // mSync is already held by the outer block, and Java monitors are reentrant, so
                // this nested block does not wait.
                synchronized (mSync) {
                    mUVCCamera = camera;
                    handler.sendEmptyMessage(Constants.USB_CAMERA_OPEN);//配置成功
                }
            }
        }

        // Closes the camera unless the disconnected device is an audio device, but it clears the
        // app-wide camera-open flag whenever a camera object exists. mUVCCamera stays set, so a
        // later onConnect destroys it before opening a new one.
        @Override
        public void onDisconnect(final UsbDevice device, final USBMonitor.UsbControlBlock ctrlBlock) {
            Log.e(TAG, "onDisconnect:");
            LogUtil.writeLog("UvcMediaSurfaceView onDisconnect");
            synchronized (mSync) {
                if (mUVCCamera != null) {
                    final String name = device.getProductName();
                    if (name == null || !name.contains("Audio")) {
                        mUVCCamera.close();
                    }
                    AvsApplication.setIsCameraOpen(false);
                }
            }

        }

        // Asks the host, through the handler, to stop an MP4 recording that is running, then
        // reports that no camera is present.
        @Override
        public void onDettach(final UsbDevice device) {
            Log.e(TAG, "onDettach:");
            LogUtil.writeLog("UvcMediaSurfaceView onDettach");
            if (isRecording) {
                handler.sendEmptyMessage(Constants.STOP_RECORD);
            }
            handler.sendEmptyMessage(Constants.NO_DEVICE);//没有摄像头
        }
    };
    /**
     * Set by onVideoDataNotify and onYuvDataNotify from the streamer and read on the camera's
     * frame thread; onFrame reaches the encoder only while at least one of them is true.
     */
    private boolean mNeedEncodeVideo;
    private boolean mInMotionDetect = false;
    /**
     * yuvLock guards yuvData. The condition is signalled after each copy so that a snapshot
     * waiting in onGetOneJpegFrame wakes on a fresh frame.
     */
    private final Lock yuvLock = new ReentrantLock();
    private final Condition frameReadyCondition = yuvLock.newCondition();
    /**
     * Set by onRevAudioStatus and read by onPcmInput to pull the remote listener's audio; it is 0
     * until the first status arrives.
     */
    private long revAudioStream = 0;
    /**
     * Write channel from initMedia that onPcmOutput hands to the AAC encoder.
     */
    private long audioChannel;
    private AudioIOHandler audioHandler;
    /**
     * One byte per G.711 u-law sample; onPcmInput expands each byte into one 16-bit sample.
     */
    private byte[] audioData = new byte[PCM_INPUT_SIZE];
    /**
     * Serializes camera and monitor changes between the USB listener, switchResolution and
     * closeCamera. It is declared after the listener, but the listener reads it only when its
     * callbacks run.
     */
    private final Object mSync = new Object();

    private boolean surfaceDestroyed = false;//用于判断surface是否已经销毁
    private IFrameCallback frameCallback = new IFrameCallback() {

        // Copies each frame into data, mirrors it into yuvData for snapshots, and passes it to the
        // encoder and motion detection when requested. ByteBuffer.get throws
        // BufferUnderflowException when the frame is shorter than data; that is caught and logged,
        // and data then keeps part of the previous frame. tryLock keeps the frame thread from
        // waiting: if a snapshot holds the lock, this frame is not mirrored. The copy is skipped
        // when the two buffer lengths differ.
        @Override
        public void onFrame(ByteBuffer frame) {

            try {
                frame.get(data, 0, data.length);//防止越界
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("gy", e.getMessage());
            }
            if (yuvLock.tryLock()) {
                if (data.length == yuvData.length) {
                    System.arraycopy(data, 0, yuvData, 0, data.length);
                }
                frameReadyCondition.signalAll();
                yuvLock.unlock();
            }
            if (mNeedEncodeVideo || mInMotionDetect) {
                if (canwatch)
                    mVideoEncoder.writeYuvData(data, mNeedEncodeVideo, mInMotionDetect);
            }
        }
    };

    /**
     * data holds the latest raw frame for the encoder, and yuvData holds the snapshot copy.
     * initData and switchFrameRate size each buffer at width*height*3/2 bytes.
     */
    private byte[] data;
    private byte[] yuv420p;
    private byte[] yuvData;

    private Surface mPreviewSurface;
    /**
     * Offscreen preview target used while the view's surface is destroyed, so frames keep arriving
     * for streaming in the background; openCamera creates it only when the SDK is above 10.
     */
    private SurfaceTexture gSurfaceTexture;
    /**
     * The first surfaceCreated only starts the preview; later ones stop it first, because
     * surfaceDestroyed has moved it to the offscreen texture.
     */
    private boolean firstSurfaceCreate = true;
    /**
     * Gates encoder writes in onFrame; it is refreshed from canWatchVideo whenever the streamer
     * asks for video or YUV data.
     */
    private boolean canwatch = true;

    /**
     * Every constructor delegates to init, so the holder callback is registered however the view
     * is created or inflated.
     */
    public UvcMediaSurfaceView(Context context) {
        super(context);
        init(context);
    }

    public UvcMediaSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UvcMediaSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public UvcMediaSurfaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Registers this view for its own surface lifecycle through the holder. The SurfaceTexture
     * built here is not stored; openCamera creates the one that the preview uses.
     */
    public void init(Context context) {
        this.mContext = context;
        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        if (!isLowVersion()) {//android4.0以下无TextureView
            new SurfaceTexture(10);
        }
    }

    /**
     * Must be called before openCamera or any USB event, because the listener, the permission
     * callbacks and the switch methods all send messages through this handler without a null
     * check.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * 设置视频码率
     *
     * @param bitrate
     */
    public void setVideoParam(final int bitrate, int framerate, int iframeInterval) {
        // Only stores the values and marks them custom; a running encoder keeps its settings until
        // the next stream property or VideoEncoder is created from these fields.
        this.videoBitrate = bitrate;
        this.frameRate = framerate;
        this.iframeInterval = iframeInterval;
        customVideoParam = true;
    }

    /**
     * Picks a tier by pixel area. For example 1280x720 is 921600 pixels, which is above 640*480 =
     * 307200 and at most 921600, so it gets VIDEO_BITRATE_720; 800x600 is 480000 and falls in the
     * same tier; 320x240 is 76800 and gets VIDEO_BITRATE_320.
     */
    private void chooseVideoBitrate(int videoWidth, int videoHeight) {
        if (!customVideoParam) {
            int currentSize = videoWidth * videoHeight;
            int videoSize320 = VIDEO_320[0] * VIDEO_320[1];
            int videoSize480 = VIDEO_480[0] * VIDEO_480[1];
            int videoSize720 = VIDEO_720[0] * VIDEO_720[1];
            if (currentSize <= videoSize320) {
                videoBitrate = VIDEO_BITRATE_320;
            } else if (currentSize > videoSize320 && currentSize <= videoSize480) {
                videoBitrate = VIDEO_BITRATE_480;
            } else if (currentSize > videoSize480 && currentSize <= videoSize720) {
                videoBitrate = VIDEO_BITRATE_720;
            } else if (currentSize > videoSize720) {
                videoBitrate = VIDEO_BITRATE_1080;
            }
        }
    }

    public void enableTimeWatermark(boolean enable) {
        this.enableTimeWatermark = enable;
    }

    /**
     * 默认打开640*480的摄像头（低版本为320*240）
     *
     * @param orientation 屏幕方向
     */
    public void openCamera(final int orientation) {
        // SDK 10 and below get 320x240 and newer ones 640x480.
        int[] videoSize = isLowVersion() ? VIDEO_320 : VIDEO_480;
        openCamera(videoSize[0], videoSize[1], orientation);
    }

    //支持选择摄像头分辨率
    public void openCamera(final VideoSize videoSize, final int orientation) {
        int[] video = VideoSize.getVideoSize(videoSize);
        openCamera(video[0], video[1], orientation);
    }

    /**
     * @param videoWidth
     */
    public void openCamera(final int videoWidth, final int videoHeight, final int orientation) {
        // The order matters. Dimensions and bitrate are set before initMedia builds the stream
        // property from them. Callbacks are registered before login. The encoder is built after
        // Media exists because it fetches its write channel from it. initCamera runs last, so USB
        // events find the encoder and Media ready.
        screenOrientation = orientation;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;

        chooseVideoBitrate(videoWidth, videoHeight);

        streamer = Streamer.getStreamer();
        media = streamer.getMedia();
        // Echo cancellation stays off, so the sample rate stays at whatever audioSampleRateInHz
        // already holds.
        initMedia(false); // 不开启回声消除
        media.setVideoCallback(this);
        media.setAudioCallback(this);
        media.setChannelLister(this);
        media.setRecordCallback(this);
        media.setRevAudioCallback(this);
        media.setMotionDetectCallback(this);
        media.setRecordSettingsCallback(this);
        media.setMotionDetectSettingsCallback(this);
        command = streamer.getCommand();
        command.setCallback(this);
        streamer.login();
        if (Build.VERSION.SDK_INT > 10) {
            gSurfaceTexture = new SurfaceTexture(10);
        }
        // For example a 640x480 camera opened with orientation 1 gets a 480x640 encoder, matching
        // the swapped stream property in initMedia.
        if (orientation == 1) {//宽高互换
            mVideoEncoder = new VideoEncoder(videoHeight, videoWidth);
        } else {
            mVideoEncoder = new VideoEncoder(videoWidth, videoHeight);
        }
        initCamera();
    }

    /**
     * Starts audio at once if RECORD_AUDIO is granted. Otherwise it asks only while the
     * "isRequestAudio" preference is true, which is the default. A denial stores false, so later
     * calls skip the prompt and only send message 2005. initAudio is also called on the denial
     * path.
     */
    private void setAudioInfo() {
        boolean hasRecordAudioPermission = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
        if (hasRecordAudioPermission) {
            initAudio();
        } else {//检查，并提示用户赋予权限
            if (PrefUtils.getBoolean(mContext.getApplicationContext(), "isRequestAudio", true)) {
                XXPermissions.with(mContext)
                        .permission(Manifest.permission.RECORD_AUDIO)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                handler.sendEmptyMessage(2005);
                                initAudio();
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                initAudio();
                                handler.sendEmptyMessage(2005);
                                PrefUtils.putBoolean(mContext.getApplicationContext(), "isRequestAudio", false);
                            }

                        });
            } else {
                handler.sendEmptyMessage(2005);
            }
        }
    }

    /**
     * 切换编码帧率
     */
    public boolean switchFrameRate(int frameRate) {
        // Publishes the new frame rate to Media, then rebuilds the encoder and frame buffers at
        // the current capture size; the new encoder reads frameRate from this view at
        // construction. It returns false when no camera or monitor is present or when the preview
        // cannot be set up again, and true once the preview has been restarted on the view's
        // surface.
        this.frameRate = frameRate;
        StreamProperty streamProperty = new StreamProperty(videoWidth, videoHeight, 0, videoBitrate, frameRate,
                iframeInterval, VideoType.H264);
        media.setCameraStreamProperty(streamProperty);
        // The preview stops first, so no frame reaches the encoder or the buffers while they are
        // replaced.
        if (mUSBMonitor != null && mUVCCamera != null) {
            stopPreview();
        }
        // The old encoder must be destroyed before the new one is built: X264VideoCodec is driven
        // through static calls with no per-instance handle, so destroying afterwards would tear
        // down the codec the new encoder had just initialized.
        mVideoEncoder.destroy();
        mVideoEncoder = new VideoEncoder(videoWidth, videoHeight);
        // width*height*3/2 is the size of a 12-bit-per-pixel YUV 4:2:0 frame; for 640x480 that is
        // 460800 bytes.
        data = new byte[videoWidth * videoHeight * 3 / 2];
        yuv420p = new byte[videoWidth * videoHeight * 3 / 2];
        yuvData = new byte[videoWidth * videoHeight * 3 / 2];
        if (mUSBMonitor != null && mUVCCamera != null) {
            try {
                // Uses the same mode 1 then mode 0 fallback as onConnect.
                mUVCCamera.setPreviewSize(videoWidth, videoHeight, 1);
            } catch (IllegalArgumentException e) {
                try {
                    mUVCCamera.setPreviewSize(videoWidth, videoHeight, 0);
                } catch (final IllegalArgumentException e1) {
                    return false;
                }
            }
            try {
                startPreview(0);
            } catch (Exception e) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 切换分辨率
     *
     * @param resolution 1:320  2:640  3:1280  4:1920
     */
    public boolean switchResolution(int resolution) {
        // Maps a constant to a size and frame rate: 320P keeps the current frame rate, 480P uses
        // 25, 720P 15, 1080P 10, and any other value falls back to 480P at 25. All of them set a
        // key-frame interval of 30. When a camera is present it tears down the camera, encoder and
        // monitor under mSync and calls initCamera, so the device reconnects through onAttach and
        // onConnect at the new size. It returns true before that reconnection has finished.
        handler.sendEmptyMessage(Constants.USB_CAMERA_SWITCH_RESOLUTION);
        switch (resolution) {
            case Constants.VIDEO_320P:
                setVideoParam(VIDEO_BITRATE_320, frameRate, 30);
                videoWidth = VIDEO_320[0];
                videoHeight = VIDEO_320[1];
                break;
            case Constants.VIDEO_480P:
                frameRate = 25;
                setVideoParam(VIDEO_BITRATE_480, frameRate, 30);
                videoWidth = VIDEO_480[0];
                videoHeight = VIDEO_480[1];
                break;
            case Constants.VIDEO_720P:
                frameRate = 15;
                setVideoParam(VIDEO_BITRATE_720, frameRate, 30);
                videoWidth = VIDEO_720[0];
                videoHeight = VIDEO_720[1];
                break;
            case Constants.VIDEO_1080P:
                frameRate = 10;
                setVideoParam(VIDEO_BITRATE_1080, frameRate, 30);
                videoWidth = VIDEO_1080[0];
                videoHeight = VIDEO_1080[1];
                break;
            default:
                frameRate = 25;
                setVideoParam(VIDEO_BITRATE_480, frameRate, 30);
                videoWidth = VIDEO_480[0];
                videoHeight = VIDEO_480[1];
                break;
        }
        if (mUSBMonitor != null && mUVCCamera != null) {
            synchronized (mSync) {
                if (mUVCCamera != null) {
                    mUVCCamera.stopPreview();
                    StreamProperty streamProperty = new StreamProperty(videoWidth, videoHeight, 0, videoBitrate,
                            frameRate, iframeInterval, VideoType.H264);
                    media.setCameraStreamProperty(streamProperty);
                    mVideoEncoder.destroy();
                    mVideoEncoder = new VideoEncoder(videoWidth, videoHeight);
                    mUVCCamera.destroy();
                    mUSBMonitor.destroy();
                    mUSBMonitor.unregister();
                    mUVCCamera = null;
                    mUSBMonitor = null;
                    // initCamera reallocates the frame buffers through initData when a device is
                    // listed; otherwise onConnect allocates them because hasInitData is cleared.
                    initCamera();
                }
                return true;
            }
        } else {
            return false;
        }
    }


    /**
     * 释放摄像头所有资源
     */
    public void closeCamera() {
        // Each release step has its own try block, so a failure in one, such as audioHandler still
        // being null, is logged and the remaining steps still run.
        synchronized (mSync) {
            enableTimeWatermark(false);
            try {
                releaseCamera();
            } catch (Exception e) {
                LogUtil.writeLog("releaseCamera() exception:" + e.getMessage());
            }
            try {
                mVideoEncoder.destroy();
            } catch (Exception e) {
                LogUtil.writeLog("mVideoEncoder.destroy() exception:" + e.getMessage());
            }
            try {
                audioHandler.releaseAudio();
            } catch (Exception e) {
                LogUtil.writeLog("audioHandler.releaseAudio() exception:" + e.getMessage());
            }
            try {
                AACEncoder.destroy();
            } catch (Exception e) {
                LogUtil.writeLog("AACEncoder.destroy() exception:" + e.getMessage());
            }
        }
    }

    /**
     * 获取当前的分辨率
     *
     * @return
     */
    public int[] getVideoSize() {
        // Returns a new array on every call, so callers may modify it.
        return new int[]{videoWidth, videoHeight};
    }

    /**
     * SDK 10 and below; this gates the preview size default, the SurfaceTexture and the encoder
     * adjustments.
     */
    private boolean isLowVersion() {
        return Build.VERSION.SDK_INT <= 10;//android4.0以下无TextureView
    }

    /**
     * Requires streamer and media to be assigned and the size and bitrate to be set, as openCamera
     * arranges. It sets the streamer capacity modes, advertises camera capacity without a
     * definition (onConnect sets one later), publishes the video property with the orientation
     * swap, and sets up the AAC microphone property, write channel and encoder at 64000 bps.
     */
    private void initMedia(boolean enabledAEC) {
        Log.e("gy1", "Uvc initMedia");
        Capacity capacity = new Capacity();
        if (enabledAEC){//开启回声消除时使用8K采样率
            capacity.setEchoCancelMode(1);
            audioSampleRateInHz = 8000;
        }else {
            capacity.setEchoCancelMode(0);
        }
        capacity.setRecordMode(2);
        capacity.setRunMode(3);
        capacity.setTimeZoneMode(0);
        streamer.setCapacity(capacity);
        CameraCapacity cameraCapacity = new CameraCapacity();
        cameraCapacity.setStreamType(0);
        cameraCapacity.setTorchEnable(true);
        cameraCapacity.setPicType(3);
        media.setCameraCapacity(cameraCapacity);
        int[] videoSize = getVideoSize();
        StreamProperty property;
        if (screenOrientation == 1) {//宽高互换
            property = new StreamProperty(videoSize[1], videoSize[0], 0, videoBitrate, frameRate, iframeInterval, VideoType.H264);//H264编码
        } else {
            property = new StreamProperty(videoSize[0], videoSize[1], 0, videoBitrate, frameRate, iframeInterval, VideoType.H264);//H264编码
        }
        media.setCameraStreamProperty(property);
        AudioProperty audioProperty = new AudioProperty(audioSampleRateInHz, channelConfig, bitsPerSample, AudioType.AAC);//AAC编码
        media.setMicProperty(audioProperty);
        audioChannel = media.getAudioWriteChannel();
        //AACEncoder初始化
        /*bitRate:AACbitRate*/
        /*channelCount:音频通道数，暂时只支持单声道*/
        /*sampleRate:音频采样率*/
        /*bitSample:发音的字节大小，通常16位*/
        AACEncoder.init(64000, channelConfig, audioSampleRateInHz, bitsPerSample);
    }

    /**
     * Runs at most once per view because audioHandler is set before startAudio. If start fails,
     * the handler stays set, so it is not retried.
     */
    private void initAudio() {
        if (audioHandler == null) {
            audioHandler = AudioIOHandler.getInstance(getContext());
            // onPcmInput supplies remote audio for playback and onPcmOutput receives captured
            // microphone PCM for AAC encoding, both through this registration.
            audioHandler.setAuidoCallback(this, PCM_INPUT_SIZE, PCM_OUTPUT_SIZE);
            try {
                audioHandler.startAudio(false, false);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.writeLog("start audio:" + e.getMessage());
                Toast.makeText(mContext, "音频设备异常！", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Reuses an existing monitor after unregistering it, so that the register call in initCamera
     * starts from a clean registration; otherwise it creates one bound to the device listener.
     */
    private USBMonitor getUSBMonitorInstance() {
        if (mUSBMonitor != null) {
            mUSBMonitor.unregister();
            return mUSBMonitor;
        } else {
            mUSBMonitor = new USBMonitor(mContext, mOnDeviceConnectListener);
            return mUSBMonitor;
        }
    }

    /**
     * Creates a bare UVCCamera when none exists; this instance is not opened here and has no
     * preview or frame callback.
     */
    public UVCCamera getUVCCamera() {
        if (mUVCCamera == null) {
            mUVCCamera = new UVCCamera();
        }
        return mUVCCamera;
    }

    /**
     * Registers the monitor so USB events start arriving. With no device listed it reports
     * NO_DEVICE and clears hasInitData, leaving buffer allocation to onConnect.
     */
    private void initCamera() {
        Log.e("gy1", "Uvc initCamera");
        mUSBMonitor = getUSBMonitorInstance();
        mUSBMonitor.register();
        if (mUSBMonitor.getDeviceList().size() < 1) {
            Log.e("gy1", "Uvc NO_DEVICE");
            handler.sendEmptyMessage(Constants.NO_DEVICE);//没有摄像头
            hasInitData = false;
            return;
        }
        initData();
    }

    /**
     * Sizes all three buffers from the capture dimensions, not the swapped encoder dimensions; for
     * example 1280x720 gives 1382400 bytes each.
     */
    private void initData() {
        data = new byte[videoWidth * videoHeight * 3 / 2];
        yuv420p = new byte[videoWidth * videoHeight * 3 / 2];
        yuvData = new byte[videoWidth * videoHeight * 3 / 2];
        hasInitData = true;
        Log.e("gy1", "Uvc initData ok");
    }

    public USBMonitor getUSBMonitor() {
        return mUSBMonitor;
    }

    /**
     * Requires the monitor to exist, which is not the case before openCamera or after closeCamera.
     */
    public boolean hasUsbDevice() {
        if (mUSBMonitor.getDeviceList().size() >= 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Asks for USB access to the first listed device only.
     */
    public void requestUSBPermission() {
        if (mUSBMonitor.getDeviceList().size() > 0) {
            mUSBMonitor.requestPermission(mUSBMonitor.getDeviceList().get(0));
        }
    }

    /**
     * Matches a device brand by Build.BRAND, or by Build exposing a hasSmartBar method. getMethod
     * throws NoSuchMethodException instead of returning null, so reaching the null check means the
     * method exists.
     */
    private boolean isMeizu() {
        if ("meizu".equalsIgnoreCase(android.os.Build.BRAND)) {
            return true;
        }
        try {
            Method method = Build.class.getMethod("hasSmartBar");
            if (method != null) {
                return true;
            }
        } catch (NoSuchMethodException e) {
        }
        return false;
    }

    /**
     * Chooses YV12 on SDK 10 and below and NV21 otherwise; the brand check and the NV21 color mode
     * both force NV21. The format is pushed to the encoder last, because setPreviewformat sizes
     * its buffer from it.
     */
    private void initCameraFormat() {
        if (isLowVersion()) {
            previewformat = ImageFormat.YV12;
        } else {
            previewformat = ImageFormat.NV21;
        }
        if (isMeizu()) { // 魅族特别的算法不适用 其他 y420 或 y897的做法
            previewformat = ImageFormat.NV21;
        }
        mVideoEncoder.setColorMode(mBackCameraColorMode);
        if (mBackCameraColorMode == CameraPreviewColorMode.VIDEO_NV21) {
            previewformat = ImageFormat.NV21;
        }
        mVideoEncoder.setPreviewformat(previewformat);
    }

    /**
     * Unregistering first stops further attach and connect events. The frame callback is cleared
     * before close, so onFrame is not invoked on a camera being torn down. It expects mUSBMonitor
     * to be set.
     */
    private void releaseCamera() {
        mUSBMonitor.unregister();
        if (mUVCCamera != null) {
            mUVCCamera.setFrameCallback(null, 0);
            mUVCCamera.close();
            mUVCCamera.destroy();
            mUVCCamera = null;
        }
        if (mUSBMonitor != null) {
            mUSBMonitor.destroy();
            mUSBMonitor = null;
        }
    }


    /**
     * The streamer asks for a key frame, for example when a viewer joins; it is forwarded except
     * on SDK 10 and below.
     */
    @Override
    public void onKeyFrameRequired() {//请求I帧
        if (!isLowVersion())
            mVideoEncoder.reqIframe();
    }

    /**
     * A key frame is requested right after the record starts so the file can begin with a
     * decodable frame. isRecording takes the result from Media.
     */
    public boolean startMP4Record(String videoFileName) {
        isRecording = media.startMP4Record(0, 0, videoFileName);
        mVideoEncoder.reqIframe();
        return isRecording;
    }

    /**
     * isRecording is cleared only when Media reports the stop succeeded.
     */
    public boolean stopMP4Record() {
        boolean stopRecord = media.stopMP4Record(0, 0);
        if (stopRecord) {
            isRecording = false;
        }
        return stopRecord;
    }

    /**
     * Shared by the MP4 and custom recording paths and read by onDettach to decide whether the
     * host must stop a recording.
     */
    private boolean isRecording = false;

    /**
     * Alive only between a successful startCustomRecord and stopCustomRecord, which releases it.
     */
    private MediaRecorder mediaRecorder;
    private Surface mRecordSurface;

    //定时录像
    public boolean startCustomRecord() {
        // Records from a persistent input surface, the only kind the recorder takes. Only
        // IllegalStateException and IOException are caught; on those isRecording stays false and
        // the recorder is released.
        isRecording = false;
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setVideoSize(videoWidth, videoHeight);
        mediaRecorder.setVideoFrameRate(frameRate);
        // onRecordState rebuilds this same directory and ZYDateUtils.getDay() name to find the
        // finished recording.
        File file = FileUtils.mkdirsOnSDCard(Constants.RECORD_VIDEO_PATH);
        String videoFileName = file.getAbsolutePath() + "/" + ZYDateUtils.getDay() + ".mp4";
        mediaRecorder.setOutputFile(videoFileName);
        try {
            // The persistent surface is created once and reused by every later custom recording.
            if (mRecordSurface == null) {
                mRecordSurface = MediaCodec.createPersistentInputSurface();
            }
            mediaRecorder.setInputSurface(mRecordSurface);
            mediaRecorder.prepare();
            mediaRecorder.start();
            isRecording = true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!isRecording) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        return isRecording;
    }

    /**
     * Returns true when no recorder is active. If stop or release throws, it returns false and
     * leaves mediaRecorder set.
     */
    public boolean stopCustomRecord() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
                mediaRecorder.release();
                mediaRecorder = null;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * 录制状态
     * @return
     */
    public boolean isRecording() {
        return isRecording;
    }

    /**
     * 抓图，有回调，也有返回值
     */
    public Bitmap capture(JpegType jpegtype) {
        // Returns null when onGetOneJpegFrame returns null, meaning the lock was busy or encoding
        // failed.
        byte[] jpeg = onGetOneJpegFrame(jpegtype.intValue());
        if (jpeg != null) {
            return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        }
        return null;
    }

    /**
     * Returns null at once if the lock is busy. Otherwise it waits up to 500 ms for the next
     * frame; the timeout or an interrupt still encodes whatever yuvData holds. Types 0, 1 and 2
     * use JPEG quality 100, 60 and 30. Type 2 is decoded again with inSampleSize 4 when the width
     * is 640 (640x480 becomes 160x120) or 2 when it is 320 (320x240 becomes 160x120), then
     * recompressed at quality 30. Any other type returns an empty array. Exceptions give null.
     */
    @Override
    public byte[] onGetOneJpegFrame(int type) {
        if (!yuvLock.tryLock()) return null;
        byte[] ret = null;
        try {
            // await releases yuvLock while waiting, so onFrame's tryLock can succeed, copy the
            // frame and signal this thread.
            frameReadyCondition.await(500, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ignored) {
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            YuvImage image = null;
            Rect rect = null;
            // A portrait snapshot reads the same buffer with width and height swapped; the byte
            // count is unchanged.
            if (screenOrientation == 1) {
                image = new YuvImage(yuvData, previewformat, videoHeight, videoWidth, null);
                rect = new Rect(0, 0, videoHeight, videoWidth);
            } else {
                image = new YuvImage(yuvData, previewformat, videoWidth, videoHeight, null);
                rect = new Rect(0, 0, videoWidth, videoHeight);
            }
            if (type == 0) {//原始质量
                image.compressToJpeg(rect, 100, baos);
            } else if (type == 1) {//压缩质量
                image.compressToJpeg(rect, 60, baos);
            } else if (type == 2) {//缩略图
                image.compressToJpeg(rect, 30, baos);

                BitmapFactory.Options opts = new BitmapFactory.Options();
                if (videoWidth == 640) {//图片长宽是初始的1/4
                    opts.inSampleSize = 4;
                } else if (videoWidth == 320) {//图片长宽是初始的1/2
                    opts.inSampleSize = 2;
                }
                byte[] imgByte = baos.toByteArray();
                baos.reset();//清空流中数据
                Bitmap bitmap = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length, opts);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
            }
            ret = baos.toByteArray();
        } catch (Exception e) {
            ret = null;
        } finally {
            try {
                baos.close();
            } catch (IOException ignored) {
            }
            yuvLock.unlock();
        }
        return ret;
    }

    /**
     * Forwards motion-detection start and stop to the host as messages 2003 and 2004; other states
     * are ignored.
     */
    @Override
    public void onMotionDetectState(MotionDetectState state) {
        switch (state) {
            case START:
                handler.sendEmptyMessage(2003);
                break;
            case STOP:
                handler.sendEmptyMessage(2004);
                break;
        }
    }

    /**
     * Only logs each schedule entry; no local state changes.
     */
    @Override
    public void onMotionDetectSettingUpdate(RvsAlarmRecordInfo schedule) {
        if (schedule != null && schedule.getScheduleSettings() != null) {
            for (ScheduleSetting setting : schedule.getScheduleSettings()) {
                boolean isEnable = setting.isEnable();
                int intervalTime = setting.getIntervalValue();
                int startSecond = setting.getStartSecond();
                int endSecond = setting.getEndSecond();
                int weekFlag = setting.getWeekFlag();
                RvsLog.i(UvcMediaSurfaceView.class, "onMotionDetectSettingUpdate()", "alarm record:" + isEnable + "," + intervalTime + "," + startSecond + "," + endSecond + "," + weekFlag);
            }
        }
    }

    /**
     * Pauses or resumes microphone capture as the streamer needs audio. Before initAudio has run,
     * the notification is dropped.
     */
    @Override
    public void onAudioDataNotify(boolean needAudioData) {
        RvsLog.i(UvcMediaSurfaceView.class, "onAudioDataNotify()", "need write:" + needAudioData);
        if (audioHandler != null) {
            if (needAudioData) {
                audioHandler.resumeAudioRecord();
            } else {
                audioHandler.pauseAudioRecord();
            }
        }
    }

    /**
     * Status 2 resumes playback of the remote audio; any other status pauses playback and closes
     * that stream. The stream id is stored in either case, and nothing happens to audio before
     * initAudio has run.
     */
    @Override
    public void onRevAudioStatus(long audioStreamId, long cid, int status) {
        RvsLog.i(UvcMediaSurfaceView.class, "onRevAudioStatus()", "clientCid:" + cid + ",status:" + status + ",audioStreamId:" + audioStreamId);
        revAudioStream = audioStreamId;
        if (audioHandler != null) {
            if (status == 2) {
                audioHandler.resumeAudioPlay();
                RvsLog.i(UvcMediaSurfaceView.class, "onRevAudioStatus()", "resumeAudioPlay");
            } else {
                audioHandler.pauseAudioPlay();
                media.closeRevAudioStream(revAudioStream);
                RvsLog.i(UvcMediaSurfaceView.class, "onRevAudioStatus()", "closeRevAudioStream");
            }
        }
    }

    /**
     * Reacts only to a custom recording stopping. It finds the file from the same path
     * startCustomRecord used, moves it, and broadcasts RECORD_COMPLETED locally with a boolean
     * "result" extra.
     */
    @Override
    public void onRecordState(RvsRecordType recordType, RvsRecordState state) {
        if (RvsRecordType.CUSTOMRECORD == recordType && RvsRecordState.STOP == state) {
            File file = FileUtils.mkdirsOnSDCard(Constants.RECORD_VIDEO_PATH);
            String timefilePath = file.getAbsolutePath() + "/" + ZYDateUtils.getDay();
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mContext);
            Intent intent = new Intent(Constants.RECORD_COMPLETED);
            if (moveVideoToCamera(timefilePath)) {
                intent.putExtra("result", true);
            } else {
                intent.putExtra("result", false);
            }
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Resolves the recorded file with FileUtils.getVideoFilePath and returns false for an empty
     * path. It copies the file in chunks to a Camera folder under the app's external files
     * directory with a time-stamped name, broadcasts a media scan, then deletes the source
     * directory. A missing file shows a toast and any exception returns false.
     */
    private boolean moveVideoToCamera(String srcfilePath) {
        // 文件后缀
        String videoFilePath = FileUtils.getVideoFilePath(srcfilePath);
        if (videoFilePath.isEmpty()) return false;
        String fileName = "Video_" + ZYDateUtils.getTime() + ".mp4";
        String destFilePath = mContext.getExternalFilesDir(CommonUtil.getDir(mContext.getApplicationContext())).getAbsolutePath()
                + "/Camera/" + fileName;
        try {
            if (new File(videoFilePath).exists()) {
                InputStream fis = new FileInputStream(videoFilePath);
                FileOutputStream fos = new FileOutputStream(destFilePath);
                byte[] buf = new byte[1444];
                int len;
                int bytesum = 0;
                while ((len = fis.read(buf)) != -1) {
                    bytesum += len;
                    System.out.println(bytesum);
                    fos.write(buf, 0, len);
                }
                fis.close();
                fos.close();
                // 扫描刷新文件夹
                mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + destFilePath)));
                FileUtils.deleteDirectory(srcfilePath);
                return true;
            } else {
                Toast.makeText(mContext, "没有录制文件", Toast.LENGTH_SHORT).show();
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onTimeRecordSettingUpdate(RvsTimeRecordInfo schedule) {
        if (schedule != null && schedule.getScheduleSettings() != null) {
            for (ScheduleSetting setting : schedule.getScheduleSettings()) {
                boolean isEnable = setting.isEnable();
                int startSecond = setting.getStartSecond();
                int endSecond = setting.getEndSecond();
                int weekFlag = setting.getWeekFlag();
                RvsLog.i(UvcMediaSurfaceView.class, "onTimeRecordSettingUpdate()", "time record:" + isEnable + "," + startSecond + "," + endSecond + "," + weekFlag);
            }
        }
    }

    @Override
    public void onMediaChannelState(long clientCID, int state, int currentChannelNum) {
        RvsLog.i(UvcMediaSurfaceView.class, "onMediaChannelState()", "clientCID:" + clientCID + ", state : " + state + ",currentChannelCount:" + currentChannelNum);
    }

    /**
     * Passes the credentials from the remote command straight to the streamer.
     */
    @Override
    public void onSetUserInfo(String userName, String password) {
        streamer.setUserNameAndPwd(userName, password);
    }

    /**
     * Quality 25 sets half the lowest tier (192000 bps) and 50 restores videoBitrate; other values
     * leave the encoder as it is. Frame rate and key interval come from the request, the change
     * applies only on the software encoder path, and the command is acknowledged as OK in every
     * case.
     */
    @Override
    public void onSetStreamQuality(long remoteCid, long msgId, int msgType, int camId, int streamid, int frameRate, int bitrate, int streamQuality, int iframeInterval) {
        RvsLog.i(UvcMediaSurfaceView.class, "onSetStreamQuality()", "streamQuality:" + streamQuality);
        if (!isLowVersion()) {
            if (streamQuality == 25) {
                mVideoEncoder.adjustStreamQuality(frameRate, VIDEO_BITRATE_320 / 2, iframeInterval);
            } else if (streamQuality == 50) {
                mVideoEncoder.adjustStreamQuality(frameRate, videoBitrate, iframeInterval);
            }
        }
        command.submitProcessResult(remoteCid, msgId, msgType, Command.ResultCode.OK);
    }


    /**
     * Only logs; the torch request is not applied.
     */
    @Override
    public void onSwitchTorch(long remoteCid, long msgId, int msgType) {
        RvsLog.i(UvcMediaSurfaceView.class, "onSwitchTorch()", "onSwitchTorch");
    }

    @Override
    public void onPTZorMove(long remoteCid, int camIndex, int type, int PorAxis_X, int TorAxis_Y, int ZorAxis_Z) {
        // 不支持,不处理
    }

    @Override
    public void onRecordError(int type, int error) {
        // 不处理
    }

    @Override
    public void onSwitchFrontRearCamera(long remoteCid, long msgId, int msgType) {
        // 不处理
    }

    /**
     * Turns motion-detection frame delivery on or off; onFrame then sends each raw frame to
     * media.writeYUVData.
     */
    @Override
    public void onYuvDataNotify(boolean needYuvData) {//用于原始数据的获取
        LogUtil.writeLog("onYuvDataNotify");
        mInMotionDetect = needYuvData;
        if (mInMotionDetect) {
            canwatch = canWatchVideo();
        }
    }

    /**
     * Pulls up to audioData.length bytes of u-law audio from the remote stream and writes one
     * decoded 16-bit sample per byte into buffer, so buffer must hold at least that many samples.
     * A zero or negative result is returned untouched.
     */
    @Override
    public int onPcmInput(short[] buffer, int size) {

        int result = media.getRevAudioData(revAudioStream, audioData);
        if (result > 0) {
            for (int i = 0; i < result; i++) {
                buffer[i] = (short) G711.ulaw2linear(audioData[i]);
            }
        }
        return result;
    }

    /**
     * Passes each captured PCM block to the AAC encoder on the audio write channel from initMedia.
     */
    @Override
    public void onPcmOutput(short[] buffer, int size) {//操作音频编码的回调
        AACEncoder.writeAudioData(audioChannel, buffer, size);
    }

    /**
     * Turns encoding on or off; while false, frames reach the encoder only for motion detection.
     */
    @Override
    public void onVideoDataNotify(boolean needVideoData) {
        LogUtil.writeLog("onVideoDataNotify");
        mNeedEncodeVideo = needVideoData;
        if (mNeedEncodeVideo) {
            canwatch = canWatchVideo();
        }
    }

    /**
     * Points the preview back at the view's surface when a camera exists; with no camera,
     * onConnect starts the preview later.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.e("gy1", "surfaceCreated");
        RvsLog.i(UvcMediaSurfaceView.class, "surfaceCreated()", "surfaceCreated");
        surfaceDestroyed = false;
        if (mUVCCamera != null) {
            mPreviewSurface = holder.getSurface();
            if (firstSurfaceCreate){
                startPreview(0);
                firstSurfaceCreate = false;
            }else {
                stopPreview();
                startPreview(0);
            }
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.e(TAG, "surfaceChanged");
    }

    /**
     * Moves the preview onto the offscreen SurfaceTexture, so frames keep arriving for streaming
     * while the app is in the background. The SDK check matches the condition under which
     * openCamera created that texture.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {//典型是app切换回后台
        Log.e(TAG, "surfaceDestroyed");
        surfaceDestroyed = true;
        if (mUVCCamera != null) {
            if (Build.VERSION.SDK_INT > 10) {
                stopPreview();
                startPreview(1);
            }
        }
    }

    /**
     * Expects mUVCCamera to be set; callers check it first.
     */
    private void stopPreview() {
        mUVCCamera.stopPreview();
    }

    // type 1：预览到后台SurfaceTexture，其他：预览到SurfaceView
    private void startPreview(int type) {
        // Type 1 targets the offscreen texture and any other value targets mPreviewSurface.
        if (type == 1) {
            mUVCCamera.setPreviewTexture(gSurfaceTexture);
        } else {
            mUVCCamera.setPreviewDisplay(mPreviewSurface);
        }
        // The frame callback is set again on each start, so onFrame runs after every restart.
        mUVCCamera.setFrameCallback(frameCallback, 4);
        mUVCCamera.startPreview();
    }

    /**
     * Reuses the dialog once it has been built. Its close button dismisses the dialog and
     * broadcasts EXIT locally; the dialog cannot be cancelled otherwise.
     */
    private void showUsbDialog() {
        if (usbDialog != null) {
            usbDialog.show();
        } else {
            usbDialog = new AlertDialog.Builder(mContext)
                    .setTitle("提示")
                    .setMessage("请连接USB摄像头！")
                    .setCancelable(false)
                    .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            usbDialog.dismiss();
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(Constants.EXIT));
                        }
                    })
                    .create();
            usbDialog.show();
        }
    }

    /**
     * Logs the streamer's country id and an app-id line, then returns true in every case.
     */
    private boolean canWatchVideo() {
        LogUtil.writeLog("countryId:" + streamer.getCountryId());
        LogUtil.writeLog("appid:YOUR_APP_ID");
        return true;
    }

    /**
     * Wraps the software x264 codec and an optional hardware encoder. It reads frameRate,
     * videoBitrate, iframeInterval and enableTimeWatermark from the enclosing view when it
     * initializes or encodes, so changes to those fields reach only codecs set up afterwards.
     */
    class VideoEncoder {
        private final VideoType colorspace = VideoType.NV21;
        private HardwareEncoder avcEncoder;
        private boolean useMediaCodec = false;
        /**
         * Counts hardware encode results of -1 across the encoder's life; it is never reset.
         */
        private int hwEncodeFailCount = 0;
        private int previewformat;
        private byte[] yv12;
        private Media media = Streamer.getStreamer().getMedia();
        private long videoChannel;
        private int videoWidth;
        private int videoHeight;
        // color mode
        private int colorMode;

        /**
         * The write channel is fetched before the codec starts. The SDK check is overridden by the
         * line that follows it, so each new encoder starts on the software codec.
         */
        public VideoEncoder(int width, int height) {
            videoWidth = width;
            videoHeight = height;
            videoChannel = media.getVideoWriteChannel();//在启动编码器之前，需要获取videoChannel
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                useMediaCodec = true;
            } else {
                useMediaCodec = false;
            }
            useMediaCodec = false; // 改为默认都是主动用软编
            initX264Codec();
        }

        public void setWidthAndHeight(int width, int height) {
            this.videoWidth = width;
            this.videoHeight = height;
        }

        //硬件编码
        private void initAvcEncoder() {
            // If construction throws, avcEncoder is cleared and the software flag is set, so
            // writeYuvData never calls a null hardware encoder.
            RvsLog.i(UvcMediaSurfaceView.class, "initAvcEncoder()", "hard encoder");
            try {
                avcEncoder = new HardwareEncoder(media, videoWidth, videoHeight, frameRate, videoBitrate, iframeInterval);
            } catch (Exception e) {
                RvsLog.i(UvcMediaSurfaceView.class, "onSwitchTorch()", "init hardware encoder error: " + e.getMessage());
                avcEncoder = null;
            }
            if (avcEncoder == null) {
                useMediaCodec = false;
            }
        }

        //软编码
        private void initX264Codec() {
            // The codec is static and shared process-wide, so only one software encoder is live at
            // a time.
            RvsLog.i(UvcMediaSurfaceView.class, "initX264Codec()", "soft encoder");
            X264VideoCodec.init(videoWidth, videoHeight, 21122, videoBitrate, frameRate, iframeInterval);
        }

        /**
         * Motion detection gets the raw frame before encoding. On the hardware path a -1 result
         * switches to software when the running count reaches 10, and -2 switches at once; the
         * software path sends the frame to videoChannel.
         */
        public void writeYuvData(byte[] yuv, boolean needEncode, boolean inMotionDetect) {
            //MD
            if (inMotionDetect) {
                media.writeYUVData(yuv, 0, yuv.length);
            }

            //encode
            if (needEncode) {
                if (useMediaCodec) {
                    int ret = avcEncoder.sendVideoData(yuv, 0, enableTimeWatermark);
                    if (ret == -1) {//硬件编码失败达到10次，切换软编
                        if (++hwEncodeFailCount == 10) {
                            RvsLog.i(UvcMediaSurfaceView.class, "writeYuvData()", "hardware encocer encode fail, use soft encoder, 1");
                            switchX264();
                        }
                    } else if (ret == -2) {//硬编失败，切换软编
                        RvsLog.i(UvcMediaSurfaceView.class, "writeYuvData()", "hardware encocer encode fail, use soft encoder, 2");
                        switchX264();
                    }
                } else {
                    X264VideoCodec.sendVideoData(videoChannel, yuv, enableTimeWatermark);
                }
            }
        }

        /**
         * Releases any hardware encoder before starting the software codec, so the two never run
         * together.
         */
        private void switchX264() {
            useMediaCodec = false;
            if (avcEncoder != null) {
                avcEncoder.release();
                avcEncoder = null;
            }
            initX264Codec();
        }

        public void resetLoop() {
            if (!useMediaCodec) {
                X264VideoCodec.resetLogloop();
            }
        }

        /**
         * Key-frame requests and quality changes apply only on the software path; with the
         * hardware encoder they do nothing.
         */
        public void reqIframe() {
            if (!useMediaCodec) {
                X264VideoCodec.reqIframe();
            }
        }

        public void adjustStreamQuality(int framerate, int bitrate, int keyinterval) {
            if (!useMediaCodec) {
                X264VideoCodec.adjustStreamQuality(framerate, bitrate, keyinterval);
            }
        }

        /**
         * Releases only the path in use; a hardware encoder that was already switched away from
         * has been released by switchX264.
         */
        public void destroy() {
            if (useMediaCodec) {
                if (avcEncoder != null) {
                    avcEncoder.release();
                }
            } else {
                Log.e(TAG, "release x264");
                X264VideoCodec.destroy();
            }
        }

        // color mode
        public void setColorMode(int mode) {
            colorMode = mode;
        }

        /**
         * Sizes a buffer by bits per pixel; for NV21 at 640x480 that is 640*480*12/8 = 460800
         * bytes.
         */
        public void setPreviewformat(int previewformat) {
            this.previewformat = previewformat;
            yv12 = new byte[videoWidth * videoHeight * ImageFormat.getBitsPerPixel(previewformat) / 8];
        }
    }

    /**
     * Values for mBackCameraColorMode; this view uses VIDEO_YUV420 as its default and tests only
     * for VIDEO_NV21.
     */
    public static class CameraPreviewColorMode {
        public static final int VIDEO_DEFAULT = 0;
        public static final int VIDEO_YUV420 = 1;
        public static final int VIDEO_NV21 = 2;
        public static final int VIDEO_NV12 = 3;
    }

    /**
     * 分辨率
     */
    public enum VideoSize {
        VIDEO_320P, VIDEO_480P, VIDEO_720P, VIDEO_1080P;

        /**
         * Returns the shared constant arrays rather than copies; a value that matches no case
         * keeps the 480 default.
         */
        public static int[] getVideoSize(final VideoSize videoSize) {
            int[] ret = VIDEO_480;
            switch (videoSize) {
                case VIDEO_320P:
                    ret = VIDEO_320;
                    break;
                case VIDEO_480P:
                    ret = VIDEO_480;
                    break;
                case VIDEO_720P:
                    ret = VIDEO_720;
                    break;
                case VIDEO_1080P:
                    ret = VIDEO_1080;
                    break;
            }
            return ret;
        }
    }
}
