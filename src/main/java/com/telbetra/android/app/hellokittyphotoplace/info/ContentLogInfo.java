/*
 * Holds one downloaded pack record: its package id, title, description, and preview image both as
 * a reference and as a local path, all as strings with unchecked getters and setters.
 */
package com.telbetra.android.app.hellokittyphotoplace.info;

/**
 * One row of CONTENT_LOG: a downloaded pack.
 */
public class ContentLogInfo {

	private String packageId;
	private String title;
	private String description;
	/**
	 * imagePreview and imagePreviewPath are set separately; changing one leaves the other as it
	 * was.
	 */
	private String imagePreview;
	private String imagePreviewPath;

	public String getPackageId() { return packageId; }
	public void setPackageId(String packageId) { this.packageId = packageId; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getImagePreview() { return imagePreview; }
	public void setImagePreview(String imagePreview) { this.imagePreview = imagePreview; }
	public String getImagePreviewPath() { return imagePreviewPath; }
	public void setImagePreviewPath(String imagePreviewPath) { this.imagePreviewPath = imagePreviewPath; }
}
