// Stand-in for the vendor's streaming SDK (not served); written from the app's calls only.
package com.taltavik.rvs.streamer.bean;

/** One schedule entry a viewer set: seconds of the day, a weekday bit mask, an alarm interval. */
public class ScheduleSetting {
    private final boolean enable;
    private final int intervalValue;
    private final int startSecond;
    private final int endSecond;
    private final int weekFlag;

    public ScheduleSetting(boolean enable, int intervalValue, int startSecond, int endSecond, int weekFlag) {
        this.enable = enable;
        this.intervalValue = intervalValue;
        this.startSecond = startSecond;
        this.endSecond = endSecond;
        this.weekFlag = weekFlag;
    }

    public boolean isEnable() {
        return enable;
    }

    public int getIntervalValue() {
        return intervalValue;
    }

    public int getStartSecond() {
        return startSecond;
    }

    public int getEndSecond() {
        return endSecond;
    }

    public int getWeekFlag() {
        return weekFlag;
    }
}
