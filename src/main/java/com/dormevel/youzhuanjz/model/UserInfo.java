/*
 * Mutable account snapshot holding a phone, a pay flag string, an int signFund, point and balance
 * totals, a sign streak, a signed-today flag and yaoqingCode. The three double setters replace NaN
 * with 0, so those getters never return NaN. Infinities and negative values still pass through
 * unchanged. Every other setter stores its argument exactly as given.
 */
package com.dormevel.youzhuanjz.model;

public class UserInfo {

	private String phone;
	private String pay;// 是否支付，0：否 1：是
	private int signFund = 0;// 签到金额,分
	private double integralSum;// 积分总和
	private double balanceSum;// 金额总数(元宝)
	private double balanceWithdraw;// 可提现余额(元宝)
	/**
	 * The streak is not updated when isSignToday changes; callers must set both fields themselves.
	 */
	private int continuousSignDays = 0;// 连续签到天数
	private boolean isSignToday = false;// 今天是否签了到
	private String yaoqingCode = "";// 邀请码

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPay() {
		return pay;
	}

	public void setPay(String pay) {
		this.pay = pay;
	}

	public int getSignFund() {
		return signFund;
	}

	public void setSignFund(int signFund) {
		this.signFund = signFund;
	}

	public double getIntegralSum() {
		return integralSum;
	}

	public void setIntegralSum(double integralSum) {
		// Since any arithmetic with NaN stays NaN, a NaN total is stored as 0.0 instead, while a
		// value such as 12.5 is kept as is.
		if (Double.isNaN(integralSum)) {
			integralSum = 0;
		}
		this.integralSum = integralSum;
	}

	public double getBalanceSum() {
		return balanceSum;
	}

	public void setBalanceSum(double balanceSum) {
		if (Double.isNaN(balanceSum)) {
			balanceSum = 0;
		}
		this.balanceSum = balanceSum;
	}

	public double getBalanceWithdraw() {
		return balanceWithdraw;
	}

	public void setBalanceWithdraw(double balanceWithdraw) {
		if (Double.isNaN(balanceWithdraw)) {
			balanceWithdraw = 0;
		}
		this.balanceWithdraw = balanceWithdraw;
	}

	public int getContinuousSignDays() {
		return continuousSignDays;
	}

	public void setContinuousSignDays(int continuousSignDays) {
		this.continuousSignDays = continuousSignDays;
	}

	public boolean isSignToday() {
		return isSignToday;
	}

	public void setSignToday(boolean isSignToday) {
		this.isSignToday = isSignToday;
	}

	public String getYaoqingCode() {
		return yaoqingCode;
	}

	public void setYaoqingCode(String yaoqingCode) {
		this.yaoqingCode = yaoqingCode;
	}

}
