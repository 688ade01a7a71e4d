package com.pgyersdk.javabean;

/**
 * Stand-in for Pgyer's build description: one build's version code and name, download URL and
 * release note.
 */
public class AppBean {

	private String versionCode;
	private String versionName;
	private String downloadURL;
	private String releaseNote;

	public AppBean(String versionCode, String versionName, String downloadURL, String releaseNote) {
		this.versionCode = versionCode;
		this.versionName = versionName;
		this.downloadURL = downloadURL;
		this.releaseNote = releaseNote;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getDownloadURL() {
		return downloadURL;
	}

	public String getReleaseNote() {
		return releaseNote;
	}
}
