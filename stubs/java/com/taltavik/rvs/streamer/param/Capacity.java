// Stand-in for the vendor's streaming SDK (not served); written from the app's calls only.
package com.taltavik.rvs.streamer.param;

/** The SDK's run options (kept by Streamer). */
public class Capacity {
    private int echoCancelMode;
    private int recordMode;
    private int runMode;
    private int timeZoneMode;

    public void setEchoCancelMode(int echoCancelMode) {
        this.echoCancelMode = echoCancelMode;
    }

    public void setRecordMode(int recordMode) {
        this.recordMode = recordMode;
    }

    public void setRunMode(int runMode) {
        this.runMode = runMode;
    }

    public void setTimeZoneMode(int timeZoneMode) {
        this.timeZoneMode = timeZoneMode;
    }
}
