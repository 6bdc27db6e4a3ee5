// Stand-in for the vendor's streaming SDK (not served); written from the app's calls only.
package com.taltavik.rvs.streamer.callback;

import com.taltavik.rvs.streamer.bean.RvsTimeRecordInfo;

public interface TimeRecordSettingsCallback {
    void onTimeRecordSettingUpdate(RvsTimeRecordInfo schedule);
}
