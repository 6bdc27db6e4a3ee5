/*
 * Element type of CustomData.Param's videoqualitylevelset list; for setVideoQualityLevelReq the
 * handler puts the first element's videoqualitylevel into Message.arg1, and it does not read
 * cameraindex.
 */
package com.taltavik.athome.avs.otg.bean.cmdBean;

/**
 * @Description: otg 自定义数据 setVideoquality   param 下的 videoqualitylevelset 对象
 */
public  class VideoqualitySet  {

    private int cameraindex;
    private int videoqualitylevel;

    public int getCameraindex() {
        return cameraindex;
    }

    public void setCameraindex(int cameraindex) {
        this.cameraindex = cameraindex;
    }

    public int getVideoqualitylevel() {
        return videoqualitylevel;
    }

    public void setVideoqualitylevel(int videoqualitylevel) {
        this.videoqualitylevel = videoqualitylevel;
    }
}
