package com.dormevel.youzhuanjz.model;

/**
 * 钱包明细
 */
public class WalletDetail {

	private String add_num;// 变动数额
	private String name;
	private String time;
	private String balance_num;// 余额

	public String getAdd_num() {
		return add_num;
	}

	public void setAdd_num(String add_num) {
		this.add_num = add_num;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getBalance_num() {
		return balance_num;
	}

	public void setBalance_num(String balance_num) {
		this.balance_num = balance_num;
	}

}
