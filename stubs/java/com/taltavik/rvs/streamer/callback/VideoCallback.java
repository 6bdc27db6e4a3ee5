// Stand-in for the vendor's streaming SDK (not served); written from the app's calls only.
package com.taltavik.rvs.streamer.callback;

public interface VideoCallback {
    void onVideoDataNotify(boolean needVideoData);

    void onYuvDataNotify(boolean needYuvData);

    void onKeyFrameRequired();

    byte[] onGetOneJpegFrame(int type);
}
