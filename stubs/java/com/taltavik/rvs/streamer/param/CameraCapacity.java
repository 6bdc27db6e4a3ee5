// Stand-in for the vendor's streaming SDK (not served); written from the app's calls only.
package com.taltavik.rvs.streamer.param;

/** What the camera offers the viewers (kept by Media). */
public class CameraCapacity {
    private int streamType;
    private boolean torchEnable;
    private int picType;
    private int definition;

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public void setTorchEnable(boolean torchEnable) {
        this.torchEnable = torchEnable;
    }

    public void setPicType(int picType) {
        this.picType = picType;
    }

    public void setDefinition(int definition) {
        this.definition = definition;
    }
}
