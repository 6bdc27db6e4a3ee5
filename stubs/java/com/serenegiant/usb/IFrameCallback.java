// Stand-in for serenegiant's UVCCamera library (com.serenegiant.usb, not served): the frame callback.
package com.serenegiant.usb;

import java.nio.ByteBuffer;

/** Receives each preview frame, on the camera's own thread. */
public interface IFrameCallback {
    void onFrame(ByteBuffer frame);
}
