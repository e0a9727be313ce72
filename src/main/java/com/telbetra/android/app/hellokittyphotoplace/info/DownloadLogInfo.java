/*
 * A mutable holder of six strings with plain getters and setters and no checks; every field starts
 * as null until a setter fills it.
 */
package com.telbetra.android.app.hellokittyphotoplace.info;

/**
 * One row of DOWNLOAD_LOG: the token and download URL the server gave for a pack.
 */
public class DownloadLogInfo {

	private String token;
	private String urlToken;
	private String deviceId;
	private String packageId;
	private String packageName;
	private String folderName;

	public String getToken() { return token; }
	public void setToken(String token) { this.token = token; }
	public String getUrlToken() { return urlToken; }
	public void setUrlToken(String urlToken) { this.urlToken = urlToken; }
	public String getDeviceId() { return deviceId; }
	public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
	public String getPackageId() { return packageId; }
	public void setPackageId(String packageId) { this.packageId = packageId; }
	/**
	 * The packageName and folderName accessors are spelled with a lowercase letter after get and
	 * set, so callers must use them exactly as written.
	 */
	public String getpackageName() { return packageName; }
	public void setpackageName(String packageName) { this.packageName = packageName; }
	public String getfolderName() { return folderName; }
	public void setfolderName(String folderName) { this.folderName = folderName; }
}
