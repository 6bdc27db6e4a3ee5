package com.taltavik.stubs.host;

import android.media.MediaCodec;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host part (Robolectric): Robolectric's MediaCodec.createPersistentInputSurface answers null. On a device it answers a
 * MediaCodec.PersistentSurface, the kind MediaRecorder.setInputSurface takes; this shadow does the same. The rest of
 * MediaCodec stays Robolectric's.
 */
@Implements(MediaCodec.class)
public class ShadowPersistentSurfaceMediaCodec extends ShadowMediaCodec {
    @Implementation
    protected static Surface createPersistentInputSurface() {
        Class<? extends Surface> persistent = ReflectionHelpers.loadClass(MediaCodec.class.getClassLoader(),
                "android.media.MediaCodec$PersistentSurface").asSubclass(Surface.class);
        return ReflectionHelpers.callConstructor(persistent);
    }
}
