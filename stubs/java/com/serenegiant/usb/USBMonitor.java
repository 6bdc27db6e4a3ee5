// Stand-in for serenegiant's UVCCamera library (com.serenegiant.usb, not served): USBMonitor, which
// reports the devices that Android's UsbManager lists, their attach/detach, and connects on request.
package com.serenegiant.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class USBMonitor {

    public interface OnDeviceConnectListener {
        void onAttach(UsbDevice device);

        void onDettach(UsbDevice device);

        void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew);

        void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock);

        void onCancel(UsbDevice device);
    }

    /** A connected device. */
    public static final class UsbControlBlock {
        /**
         * Holds only the device; the library's block also opens a UsbDeviceConnection to it.
         */
        final UsbDevice mDevice;

        UsbControlBlock(UsbDevice device) {
            mDevice = device;
        }
    }

    private final Context mContext;
    private final OnDeviceConnectListener mListener;
    private final UsbManager mUsbManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<UsbDevice, UsbControlBlock> mBlocks = new HashMap<>();
    /** Devices already reported through onAttach since register(). */
    private final Set<UsbDevice> mAttached = new HashSet<>();
    private BroadcastReceiver mReceiver;
    private boolean mDestroyed;

    public USBMonitor(Context context, OnDeviceConnectListener listener) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mListener = listener;
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    /** Listens for attach/detach and reports the devices already attached (on the main looper). */
    public synchronized void register() {
        if (mDestroyed || mReceiver != null) return;
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                @SuppressWarnings("deprecation")
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (device == null) return;
                if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
                    attached(device);
                } else {
                    detached(device);
                }
            }
        };
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, filter);
        }
        mReceiver = receiver;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (UsbDevice device : getDeviceList()) {
                    if (mReceiver == receiver) attached(device);
                }
            }
        });
    }

    public synchronized void unregister() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        mAttached.clear();
    }

    public synchronized void destroy() {
        unregister();
        mBlocks.clear();
        mDestroyed = true;
    }

    public List<UsbDevice> getDeviceList() {
        return new ArrayList<>(mUsbManager.getDeviceList().values());
    }

    /** Connects a listed device this app may use: onConnect, else onCancel (on the main looper). */
    public void requestPermission(final UsbDevice device) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                UsbControlBlock block;
                boolean createNew;
                synchronized (USBMonitor.this) {
                    if (mDestroyed) return;
                    // A device without permission gets onCancel at once; the library instead asks
                    // the user through UsbManager.requestPermission and connects if that is
                    // granted.
                    if (device == null || !mUsbManager.getDeviceList().containsValue(device)
                            || !mUsbManager.hasPermission(device)) {
                        block = null;
                        createNew = false;
                    } else {
                        block = mBlocks.get(device);
                        createNew = block == null;
                        if (createNew) {
                            block = new UsbControlBlock(device);
                            mBlocks.put(device, block);
                        }
                    }
                }
                if (block == null) {
                    mListener.onCancel(device);
                } else {
                    mListener.onConnect(device, block, createNew);
                }
            }
        });
    }

    private void attached(UsbDevice device) {
        synchronized (this) {
            if (!mAttached.add(device)) return;
        }
        mListener.onAttach(device);
    }

    private void detached(UsbDevice device) {
        UsbControlBlock block;
        synchronized (this) {
            mAttached.remove(device);
            block = mBlocks.remove(device);
        }
        if (block != null) mListener.onDisconnect(device, block);
        mListener.onDettach(device);
    }
}
