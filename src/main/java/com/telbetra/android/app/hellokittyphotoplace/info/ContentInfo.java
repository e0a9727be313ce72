package com.telbetra.android.app.hellokittyphotoplace.info;

/**
 * One image of a pack to download: its unique name, its title (the file name) and its URL.
 */
public class ContentInfo {

	private String name;
	private String title;
	private String url;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
}
