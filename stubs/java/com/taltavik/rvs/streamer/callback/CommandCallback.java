// Stand-in for the vendor's streaming SDK (not served); written from the app's calls only.
package com.taltavik.rvs.streamer.callback;

public interface CommandCallback {
    void onSetUserInfo(String userName, String password);

    void onSetStreamQuality(long remoteCid, long msgId, int msgType, int camId, int streamid, int frameRate,
                            int bitrate, int streamQuality, int iframeInterval);

    void onSwitchTorch(long remoteCid, long msgId, int msgType);

    void onPTZorMove(long remoteCid, int camIndex, int type, int PorAxis_X, int TorAxis_Y, int ZorAxis_Z);

    void onSwitchFrontRearCamera(long remoteCid, long msgId, int msgType);
}
