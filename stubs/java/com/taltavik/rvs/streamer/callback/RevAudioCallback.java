// Stand-in for the vendor's streaming SDK (not served); written from the app's calls only.
package com.taltavik.rvs.streamer.callback;

/** A viewer's talk-back stream: status 2 is open (data to read), anything else closed. */
public interface RevAudioCallback {
    void onRevAudioStatus(long audioStreamId, long cid, int status);
}
