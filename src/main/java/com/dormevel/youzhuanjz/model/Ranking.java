package com.dormevel.youzhuanjz.model;

/**
 * 排行榜
 */
public class Ranking {

	private String img;// 头像
	private String title;// 名字
	private String price;// 数额

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

}
