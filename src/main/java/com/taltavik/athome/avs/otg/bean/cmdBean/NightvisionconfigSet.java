/*
 * Element type of CustomData.Param's nightvisionconfigset list, pairing a camera index with a
 * night vision setting; the handler reads nightvisionconfig from the first element only and does
 * not read cameraindex.
 */
package com.taltavik.athome.avs.otg.bean.cmdBean;

/**
 * @Description: otg 自定义数据 setNightvisionConfig param 下的  nightvisionconfigset 属性对象
 */
public class NightvisionconfigSet {

    private int cameraindex;
    private int nightvisionconfig;

    public int getCameraindex() {
        return cameraindex;
    }

    public void setCameraindex(int cameraindex) {
        this.cameraindex = cameraindex;
    }

    public int getNightvisionconfig() {
        return nightvisionconfig;
    }

    public void setNightvisionconfig(int nightvisionconfig) {
        this.nightvisionconfig = nightvisionconfig;
    }

}
