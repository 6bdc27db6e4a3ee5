/*
 * Pairs a camera index with a resolution value as two ints, both 0 until set; CustomData.Param
 * holds a list of these for incoming resolution requests.
 */
package com.taltavik.athome.avs.otg.bean.cmdBean;

/**
 * @Description: otg 自定义数据 setResolution  param 下的 curresolutionset 属性对象
 */
public class CurresolutionSet {

    private int cameraindex;
    private int curresolution;

    public int getCameraindex() {
        return cameraindex;
    }

    public void setCameraindex(int cameraindex) {
        this.cameraindex = cameraindex;
    }

    public int getCurresolution() {
        return curresolution;
    }

    public void setCurresolution(int curresolution) {
        this.curresolution = curresolution;
    }

}
