// Stand-in for the vendor's streaming SDK (not served); written from the app's calls only.
package com.taltavik.rvs.streamer.callback;

public interface CustomDataRecvCallback {
    void onCustomCommandListener(long remoteCID, int event, String translateCid);

    void onReceiveCustomData(long remoteCID, byte[] data);
}
