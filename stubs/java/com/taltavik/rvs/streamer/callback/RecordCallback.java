// Stand-in for the vendor's streaming SDK (not served); written from the app's calls only.
package com.taltavik.rvs.streamer.callback;

import com.taltavik.rvs.streamer.constant.RvsRecordState;
import com.taltavik.rvs.streamer.constant.RvsRecordType;

public interface RecordCallback {
    void onRecordState(RvsRecordType recordType, RvsRecordState state);

    void onRecordError(int type, int error);
}
