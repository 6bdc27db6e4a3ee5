// Stand-in for the vendor's streaming SDK (not served); written from the app's calls only.
package com.taltavik.rvs.streamer.callback;

/** A viewer connected (state 1) or left (state 0); count is the viewers now connected. */
public interface MediaChannelListener {
    void onMediaChannelState(long clientCID, int state, int currentChannelNum);
}
