/*
 * Pairs a video File with the path of its icon image, and MyVideoListAdapter reads both to build
 * each row.
 */
package com.taltavik.athome.avs.otg.bean;

import java.io.File;

public class Mp4FileBean {
	/**
	 * 文件
	 */
	private File file;
	/**
	 * icon路径
	 */
	private String iconPath;


	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}
}
