// Stand-in for the vendor's streaming SDK (not served); written from the app's calls only.
package com.taltavik.rvs.streamer.bean;

import java.util.List;

public class RvsTimeRecordInfo {
    private final List<ScheduleSetting> scheduleSettings;

    public RvsTimeRecordInfo(List<ScheduleSetting> scheduleSettings) {
        this.scheduleSettings = scheduleSettings;
    }

    public List<ScheduleSetting> getScheduleSettings() {
        return scheduleSettings;
    }
}
