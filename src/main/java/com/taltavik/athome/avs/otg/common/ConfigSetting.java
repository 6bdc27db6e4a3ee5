/*
 * Holds one mutable static channel name, initially "web", shared app-wide.
 */
package com.taltavik.athome.avs.otg.common;

public class ConfigSetting {

	public static String umeng_channel = "web";

}
