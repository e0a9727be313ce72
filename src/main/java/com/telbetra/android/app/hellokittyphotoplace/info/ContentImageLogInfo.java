/*
 * Holds one image record of a downloaded pack: its id, pack id, name, remote URL and local path,
 * all as strings, each with a getter and a setter and no checks.
 */
package com.telbetra.android.app.hellokittyphotoplace.info;

/**
 * One row of CONTENT_IMAGE_LOG or CONTENT_IMAGE_FAVORITE: one image of a downloaded pack.
 */
public class ContentImageLogInfo {

	private String id;
	private String packageId;
	private String imageName;
	private String imageUrl;
	private String imagePath;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getPackageId() { return packageId; }
	public void setPackageId(String packageId) { this.packageId = packageId; }
	public String getImageName() { return imageName; }
	public void setImageName(String imageName) { this.imageName = imageName; }
	public String getImageUrl() { return imageUrl; }
	public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
	public String getImagePath() { return imagePath; }
	public void setImagePath(String imagePath) { this.imagePath = imagePath; }
}
