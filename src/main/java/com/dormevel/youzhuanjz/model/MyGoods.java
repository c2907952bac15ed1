/*
 * Plain mutable holder for one goods entry: a name, an id and three int counts (total, can-use and
 * duixian). No setter checks its value or ties the counts to one another. Counts start at 0 and
 * strings start as null.
 */
package com.dormevel.youzhuanjz.model;

public class MyGoods {

	private String goodsName;
	private int totalNum;
	private int canUseNum;
	private int duixianNum;
	private String id;

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public int getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}

	public int getCanUseNum() {
		return canUseNum;
	}

	public void setCanUseNum(int canUseNum) {
		this.canUseNum = canUseNum;
	}

	public int getDuixianNum() {
		return duixianNum;
	}

	public void setDuixianNum(int duixianNum) {
		this.duixianNum = duixianNum;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
