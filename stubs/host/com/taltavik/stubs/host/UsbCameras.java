// Host helper for runs and tests (Robolectric): plugs stand-in USB cameras in and out of Android's
// UsbManager and picks the picture the stand-in UVCCamera (stubs/java/com/serenegiant/usb) generates.
package com.taltavik.stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public final class UsbCameras {
    private static int sNextAddress = 2;

    private UsbCameras() {
    }

    /** Attaches a USB video device (permission granted) and broadcasts ACTION_USB_DEVICE_ATTACHED. */
    public static UsbDevice attach(Context ctx, int vendorId, int productId, String productName) {
        String name = String.format("/dev/bus/usb/001/%03d", sNextAddress++);
        UsbDevice device = new UsbDevice.Builder(name, vendorId, productId, 0xEF, 2, 1, "Stand-in",
                productName, "1.00", new UsbConfiguration[0], null, false, false, false, false, true)
                .build(new IUsbSerialReader.Default());
        shadowOf(usbManager(ctx)).addOrUpdateUsbDevice(device, true);
        ctx.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        return device;
    }

    /** Removes the device and broadcasts ACTION_USB_DEVICE_DETACHED. */
    public static void detach(Context ctx, UsbDevice device) {
        shadowOf(usbManager(ctx)).removeUsbDevice(device);
        ctx.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
    }

    /** Picks the picture of every stand-in camera; a different scene changes the luma a lot. */
    public static void setScene(int scene) {
        System.setProperty("uvc.scene", String.valueOf(scene));
    }

    private static UsbManager usbManager(Context ctx) {
        return (UsbManager) ctx.getSystemService(Context.USB_SERVICE);
    }
}
