// Stand-in for the vendor's streaming SDK (not served); written from the app's calls only.
package com.taltavik.rvs.streamer.constant;

/** Snapshot kinds; intValue() is what VideoCallback.onGetOneJpegFrame gets. */
public enum JpegType {
    NORMAL(0), COMPRESSED(1), THUMBNAIL(2);

    private final int value;

    JpegType(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }
}
