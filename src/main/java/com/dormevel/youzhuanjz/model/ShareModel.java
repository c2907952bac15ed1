package com.dormevel.youzhuanjz.model;

import android.graphics.Bitmap;

/**
 * 分享的内容
 */
public class ShareModel {

	private String title;
	private String link;
	private String content;
	private String wbContent;// 微博内容
	private boolean shareImg;// 是否分享图片
	private boolean shareImgIsLogo;// 分享的图片是否是logo
	private String imgPath;
	private String imgUrl;
	private Bitmap bitmap;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getWbContent() {
		return wbContent;
	}

	public void setWbContent(String wbContent) {
		this.wbContent = wbContent;
	}

	public boolean isShareImg() {
		return shareImg;
	}

	public void setShareImg(boolean shareImg) {
		this.shareImg = shareImg;
	}

	public boolean isShareImgIsLogo() {
		return shareImgIsLogo;
	}

	public void setShareImgIsLogo(boolean shareImgIsLogo) {
		this.shareImgIsLogo = shareImgIsLogo;
	}

	public String getImgPath() {
		return imgPath;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

}
