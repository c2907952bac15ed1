/*
 * Holds the page paths of the web front end as constants. BaseUrl has no trailing slash, and every
 * other constant is a relative path that starts with a slash, so a path can follow the base
 * directly. The class holds only these string constants and no behavior. Two task assistant pages
 * and the two photo upload pages use separate paths. Adding a page means adding another slash-led
 * constant in the same form.
 */
package com.dormevel.youzhuanjz.business;

public class WebHtml {
	//base
	public static final String BaseUrl="https://www.app.example:8080/web";

	// 登录注册
	public static final String loginUrl = "/login.html";
	// 第一页
	public static final String indexFirstUrl = "/index.html";
	// 分类
	public static final String indexClassifyUrl = "/sort_all.html";
	// 天天签到
	public static final String qiandao = "/qiandao.html";
	// 邀请好友
	public static final String inviteFriend = "/invite_friend.html";
	// 附近
	public static final String indexNearByUrl = "/neighbor_task.html";
	//优赚排行榜
	public static final String rankingList="/ranking.html";
	// 我的
	public static final String indexMyUrl = "/My.html";
	// 任务助理 任务助理
	public static final String missionZhiXun = "/task-fllow.html";
	// 任务助理 商家任务
	public static final String missionZhiXun2 = "/task-consult.html";
	// 任务详情
	public static final String missionDetail = "/task-detail.html";
	// 拍照上传简历
	public static final String myResumeHeadimg = "/cap.html";
	// 修改简历
	public static final String myJianli = "/myResume.html";
	// 我的钱包
	public static final String myWallet = "/My-wallet.html";
	// 拍照上传用户头像
	public static final String userInfoHeadimg = "/CapImg.html";
	// 设置用户信息
	public static final String setUserInfo = "/Myperfect-profile.html";
	// 兼职
	public static final String parttime = "/part-timeJob.html";
	// 奖品转换中心
	public static final String giftCentre = "/gift-center.html";
	// 竞拼抽奖
	public static final String choujian = "/prize.html";
	// 联系客服
	public static final String connectionService = "/connection_service.html";
	//定位
	public static final String Position = "/position.html";
	
}
