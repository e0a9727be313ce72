/*
 * A serializable holder for one pack's id, title, preview image, price text, free flag and list of
 * image URL strings. It has plain getters and setters and no checks.
 */
package com.telbetra.android.app.hellokittyphotoplace.info;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One pack of the sticker server's list: its preview, price and image URLs.
 */
public class MainPageInfo implements Serializable {

	/**
	 * The version id is fixed, so a serialized instance reads back under any build that keeps this
	 * id; the field changes alone then decide compatibility.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * A long id that defaults to 0 until set.
	 */
	private long id;
	private String title;
	private String image;
	private String price;
	/**
	 * Defaults to false, so a pack counts as paid unless setFree(true) is called.
	 */
	private boolean free;
	private ArrayList<String> imagePackage;

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getImage() { return image; }
	public void setImage(String image) { this.image = image; }
	public String getPrice() { return price; }
	public void setPrice(String price) { this.price = price; }
	public boolean isFree() { return free; }
	public void setFree(boolean free) { this.free = free; }
	/**
	 * Hands back the stored list itself, so changes made by a caller show up in this object.
	 */
	public ArrayList<String> getImagePackage() { return imagePackage; }
	public void setImagePackage(ArrayList<String> imagePackage) { this.imagePackage = imagePackage; }
}
