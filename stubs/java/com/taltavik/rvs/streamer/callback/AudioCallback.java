// Stand-in for the vendor's streaming SDK (not served); written from the app's calls only.
package com.taltavik.rvs.streamer.callback;

public interface AudioCallback {
    void onAudioDataNotify(boolean needAudioData);
}
