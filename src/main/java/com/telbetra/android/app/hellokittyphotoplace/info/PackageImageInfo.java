/*
 * A plain holder for a pack's id, title, preview image, description and a list of ContentInfo
 * entries. It has plain getters and setters, and unlike MainPageInfo it is not Serializable.
 */
package com.telbetra.android.app.hellokittyphotoplace.info;

import java.util.ArrayList;

/**
 * A pack as the download URL describes it: its preview, description and images.
 */
public class PackageImageInfo {

	private long id;
	private String title;
	private String image;
	private String description;
	private ArrayList<ContentInfo> imagePackage;

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getImage() { return image; }
	public void setImage(String image) { this.image = image; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	/**
	 * Returns the stored list itself, not a copy, and it is null until set.
	 */
	public ArrayList<ContentInfo> getImagePackage() { return imagePackage; }
	public void setImagePackage(ArrayList<ContentInfo> imagePackage) { this.imagePackage = imagePackage; }
}
