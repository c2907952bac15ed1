/*
 * Mutable holder of four string fields with plain accessors. Before any setter runs, weblink and
 * title read as empty strings, while publishid and image read as null.
 */
package com.dormevel.youzhuanjz.model;

/**
 * Setters store whatever they are given, so passing null to Setweblink or setTitle replaces the
 * empty-string default.
 */
public class Announcement {
	private String weblink= "";
	private String publishid;
	private String image;
	private String title= "";

	public void Setweblink(String weblink) {
		this.weblink = weblink;
	}

	public String Getweblink() {
		return weblink;
	}

	public void Setpublishid(String publishid) {
		this.publishid = publishid;
	}

	public String Getpublishid() {
		return publishid;
	}
	public void Setimage(String image) {
		this.image = image;
	}
	public String Getimage() {
		return image;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
