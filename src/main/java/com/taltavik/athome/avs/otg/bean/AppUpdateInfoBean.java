/*
 * Carries app update data as four strings: a download URL, a minimum version, a latest version and
 * upgrade text, each with a getter and setter. The setters assign values as given, and nothing
 * here checks or compares the versions.
 */
package com.taltavik.athome.avs.otg.bean;

public class AppUpdateInfoBean {
	private String DownloadUrl;
	private String MinimumVersion;
	private String LatestVersion;
	private String UpgradeInfo;

	public String getDownloadUrl() {
		return DownloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		DownloadUrl = downloadUrl;
	}

	public String getMinimumVersion() {
		return MinimumVersion;
	}

	public void setMinimumVersion(String minimumVersion) {
		MinimumVersion = minimumVersion;
	}

	public String getLatestVersion() {
		return LatestVersion;
	}

	public void setLatestVersion(String latestVersion) {
		LatestVersion = latestVersion;
	}

	public String getUpgradeInfo() {
		return UpgradeInfo;
	}

	public void setUpgradeInfo(String upgradeInfo) {
		UpgradeInfo = upgradeInfo;
	}
}
