/*
 * Starts the app's screen transitions from one static class. Each method builds an explicit Intent
 * for a target activity and adds the extras that screen reads. It then either starts the screen
 * directly or, for screens that answer back, starts it for a result under a caller-chosen request
 * code. Many methods first read the uid from MyApplication and call toLoginActivity instead when
 * StringUtils.isNull reports it missing. Every method except toIntroduceActivity casts the Context
 * argument to Activity, for the slide-in animation or for startActivityForResult, so callers must
 * pass an Activity.
 */
package com.dormevel.youzhuanjz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dormevel.youzhuanjz.activity.AllClassifyActivity;
import com.dormevel.youzhuanjz.activity.BindAlipayActivity;
import com.dormevel.youzhuanjz.activity.CommonActivity;
import com.dormevel.youzhuanjz.activity.ConnectionService;
import com.dormevel.youzhuanjz.activity.ConsultiveActivity;
import com.dormevel.youzhuanjz.activity.ConsultiveDetailActivity;
import com.dormevel.youzhuanjz.activity.CustomServiceActivity;
import com.dormevel.youzhuanjz.activity.GiftCenter;
import com.dormevel.youzhuanjz.activity.GoodDetailActivity;
import com.dormevel.youzhuanjz.activity.IntroduceActivity;
import com.dormevel.youzhuanjz.activity.InviteFriendActivity;
import com.dormevel.youzhuanjz.activity.LoginActivity;
import com.dormevel.youzhuanjz.activity.MainActivity;
import com.dormevel.youzhuanjz.activity.MessageActivity;
import com.dormevel.youzhuanjz.activity.MissionDetail;
import com.dormevel.youzhuanjz.activity.MyResume;
import com.dormevel.youzhuanjz.activity.MyWallet;
import com.dormevel.youzhuanjz.activity.MyWallet_detail;
import com.dormevel.youzhuanjz.activity.MyWebActivity;
import com.dormevel.youzhuanjz.activity.PartTimeActivity;
import com.dormevel.youzhuanjz.activity.RankingActivity;
import com.dormevel.youzhuanjz.activity.SelectCity;
import com.dormevel.youzhuanjz.activity.SetUserInfo;
import com.dormevel.youzhuanjz.activity.SignInActivity;
import com.dormevel.youzhuanjz.activity.TaskNoticeActivity;
import com.dormevel.youzhuanjz.activity.TaskSeekActivity;
import com.dormevel.youzhuanjz.model.Consultive;
import com.dormevel.youzhuanjz.utils.StringUtils;

/**
 * 专门管理跳转的JumpManager
 * 
 *
 */
public class ActivityJumpManager {

	/** 来自我的fragment 到 图库选择/拍照 的requestCode **/
	public static final int requestCode_myFragment_to_selectphoto = 20;
	/**
	 * The camera and crop codes continue the photo sequence after 20. None of 20, 21 or 22 equals
	 * any of the screen codes 1 to 5 or 10 below, so an onActivityResult receiving several of them
	 * can switch on the value alone.
	 */
	public static final int requestCode_myFragment_to_camera = 21;
	public static final int requestCode_myFragment_to_photocut = 22;
	/** 来自CommonActivtiy 到 XXXActivity 的requestCode **/
	public static final int requestCode_to_common = 1;
	public static final int requestCode_to_message = 2;
	public static final int requestCode_to_selectCity = 3;
	public static final int requestCode_to_setUserInfo = 4;
	public static final int requestCode_to_missionZixun = 5;
	public static final int requestCode_to_giftCenter = 10;
	/** 返回并更新 */
	public static final int resultCode_backUpdate = 100;

	/**
	 * Holds the Intent most recently built by any method here. Each method assigns a fresh Intent
	 * before using it, so no extras or flags carry over from an earlier call.
	 */
	private static Intent intent = null;

	/**
	 * Returns to MainActivity. FLAG_ACTIVITY_CLEAR_TOP finishes every activity above an existing
	 * MainActivity in the task, and FLAG_ACTIVITY_SINGLE_TOP makes that instance receive the
	 * intent in onNewIntent instead of being recreated.
	 */
	public static void toAppMainActivity(Context from) {
		intent = new Intent(from, MainActivity.class);

		// setFlags replaces all flags, so it must come before addFlags; swapping the two calls
		// would drop FLAG_ACTIVITY_SINGLE_TOP.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// overridePendingTransition must follow startActivity to affect this transition, and the
		// cast below throws ClassCastException if from is not an Activity.
		from.startActivity(intent);
		((Activity) from).overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);
	}

	/**
	 * Same return to MainActivity plus a toTag extra. When an instance is already in the task it
	 * is reused, so MainActivity sees this value through onNewIntent rather than onCreate.
	 */
	public static void toAppMainActivity(Context from, String toTag) {
		intent = new Intent(from, MainActivity.class);

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("toTag", toTag);
		from.startActivity(intent);
		((Activity) from).overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);
	}

	/**
	 * Carries push data as two strings, what_push and extraStr, to MainActivity with the same
	 * reuse flags; one toLoginActivity overload passes the same two keys.
	 */
	public static void toAppMainActivity(Context from, String what_push, String extraStr) {
		intent = new Intent(from, MainActivity.class);

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("what_push", what_push);
		intent.putExtra("extraStr", extraStr);
		from.startActivity(intent);
		((Activity) from).overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);
	}

	/**
	 * Sets only FLAG_ACTIVITY_SINGLE_TOP and no custom animation, and it is the only method here
	 * that never casts from to Activity.
	 */
	public static void toIntroduceActivity(Context from) {
		intent = new Intent(from, IntroduceActivity.class);

		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		from.startActivity(intent);
	}

	/**
	 * Sends the page URL under link, the heading under title and an int under type. The
	 * three-argument overload below sends no type extra, so the web screen then falls back to its
	 * own default.
	 */
	public static void toMyWebActivity(Context from, String url,
			String webTitle, int app_from_type) {
		intent = new Intent(from, MyWebActivity.class);
		intent.putExtra("type", app_from_type);
		intent.putExtra("link", url);
		intent.putExtra("title", webTitle);
		from.startActivity(intent);
		((Activity) from).overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);
	}

	/**
	 * Sends a broadcast with action qycloudcheckingin_close_ac, then opens LoginActivity.
	 * sendBroadcast returns at once, so receivers may run after the login screen has already been
	 * started. This is the fallback for every uid-checked method below.
	 */
	public static void toLoginActivity(Context from) {

		Intent colseAc = new Intent("qycloudcheckingin_close_ac");
		from.sendBroadcast(colseAc);

		intent = new Intent(from, LoginActivity.class);
		from.startActivity(intent);
		((Activity) from).overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);
	}

	/**
	 * Variant that forwards the push strings what_push and extraStr to the login screen.
	 */
	public static void toLoginActivity(Context from, String what_push, String extraStr) {
		
		Intent colseAc = new Intent("qycloudcheckingin_close_ac");
		from.sendBroadcast(colseAc);
		
		intent = new Intent(from, LoginActivity.class);
		intent.putExtra("what_push", what_push);
		intent.putExtra("extraStr", extraStr);
		// Only FLAG_ACTIVITY_CLEAR_TOP is set. Without FLAG_ACTIVITY_SINGLE_TOP, a
		// standard-launch-mode LoginActivity already in the task is finished and recreated rather
		// than reused.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		from.startActivity(intent);
		((Activity) from).overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);
	}
	
	public static void toMyWebActivity(Context from, String url, String webTitle) {
		intent = new Intent(from, MyWebActivity.class);
		intent.putExtra("link", url);
		intent.putExtra("title", webTitle);
		from.startActivity(intent);
		((Activity) from).overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);
	}

	/**
	 * Starts CommonActivity for a result, which comes back to from's onActivityResult under the
	 * requestCode passed in, for example requestCode_to_common (1).
	 */
	public static void toCommonActivity(Context from, String web_link,
			int requestCode) {
		intent = new Intent(from, CommonActivity.class);
		intent.putExtra("link", web_link);
		((Activity) from).startActivityForResult(intent, requestCode);
		((Activity) from).overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);
	}

	/**
	 * When StringUtils.isNull reports no uid, the user goes to login instead, and no result for
	 * requestCode arrives from MessageActivity.
	 */
	public static void toMessageActivity(Context from, int requestCode) {
		if (StringUtils.isNull(MyApplication.getInstance().getUid())) {
			toLoginActivity(from);
		} else {
			intent = new Intent(from, MessageActivity.class);
			((Activity) from).startActivityForResult(intent, requestCode);
			((Activity) from).overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
		}
	}
	
	/**
	 * Same uid check as toMessageActivity, but it starts the screen without a request code, so
	 * nothing is returned to the caller.
	 */
	public static void toCustomServiceActivity(Context from) {
		if (StringUtils.isNull(MyApplication.getInstance().getUid())) {
			toLoginActivity(from);
		} else {
			intent = new Intent(from, CustomServiceActivity.class);
			from.startActivity(intent);
			((Activity) from).overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
		}
	}

	public static void toConsultiveActivity(Context from) {
		if (StringUtils.isNull(MyApplication.getInstance().getUid())) {
			toLoginActivity(from);
		} else {
			intent = new Intent(from, ConsultiveActivity.class);
			from.startActivity(intent);
			((Activity) from).overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
		}
	}
	
	public static void toBindAlipayActivity(Context from) {
		if (StringUtils.isNull(MyApplication.getInstance().getUid())) {
			toLoginActivity(from);
		} else {
			intent = new Intent(from, BindAlipayActivity.class);
			from.startActivity(intent);
			((Activity) from).overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
		}
	}
	
	public static void toInviteFriendActivity(Context from) {
		if (StringUtils.isNull(MyApplication.getInstance().getUid())) {
			toLoginActivity(from);
		} else {
			intent = new Intent(from, InviteFriendActivity.class);
			from.startActivity(intent);
			((Activity) from).overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
		}
	}

	public static void toTaskNoticeActivity(Context from) {
		if (StringUtils.isNull(MyApplication.getInstance().getUid())) {
			toLoginActivity(from);
		} else {
			intent = new Intent(from, TaskNoticeActivity.class);
			from.startActivity(intent);
			((Activity) from).overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
		}
	}

	public static void toTaskSeekActivity(Context from) {
		if (StringUtils.isNull(MyApplication.getInstance().getUid())) {
			toLoginActivity(from);
		} else {
			intent = new Intent(from, TaskSeekActivity.class);
			from.startActivity(intent);
			((Activity) from).overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
		}
	}

	public static void toRankingActivity(Context from) {
		if (StringUtils.isNull(MyApplication.getInstance().getUid())) {
			toLoginActivity(from);
		} else {
			intent = new Intent(from, RankingActivity.class);
			from.startActivity(intent);
			((Activity) from).overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
		}
	}

	/**
	 * Passes the whole Consultive under the key consultive. The String overload below sends only
	 * id, so the detail screen gets one key or the other depending on which overload the caller
	 * used.
	 */
	public static void toConsultiveDetailActivity(Context from,
			Consultive consultive) {
		if (StringUtils.isNull(MyApplication.getInstance().getUid())) {
			toLoginActivity(from);
		} else {
			intent = new Intent(from, ConsultiveDetailActivity.class);
			intent.putExtra("consultive", consultive);
			from.startActivity(intent);
			((Activity) from).overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
		}
	}

	public static void toConsultiveDetailActivity(Context from,
	 String id) {
	if (StringUtils.isNull(MyApplication.getInstance().getUid())) {
	  toLoginActivity(from);
	 } else {
	  intent = new Intent(from, ConsultiveDetailActivity.class);
	  intent.putExtra("id", id);
	  from.startActivity(intent);
	  ((Activity) from).overridePendingTransition(R.anim.in_from_right,
	    R.anim.out_to_left);
	 }
	}
	
	/**
	 * No uid check here, so city selection can run before login; requestCode_to_selectCity (3) is
	 * the matching constant.
	 */
	public static void toSelectCity(Context from, int requestCode) {
		intent = new Intent(from, SelectCity.class);
		((Activity) from).startActivityForResult(intent, requestCode);
		((Activity) from).overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);
	}

	/**
	 * Uses the same clear-top and single-top flags as MainActivity. A MissionDetail already in the
	 * task is reused and gets the new link through onNewIntent, and the activities above it are
	 * finished.
	 */
	public static void toMissionDetail(Context from, String url) {
		intent = new Intent(from, MissionDetail.class);

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("link", url);
		from.startActivity(intent);
		((Activity) from).overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);
	}

	/**
	 * Same flag pattern as toMissionDetail, passing url under link.
	 */
	public static void toAllClassifyActivity(Context from, String url) {
		intent = new Intent(from, AllClassifyActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("link", url);
		from.startActivity(intent);
		((Activity) from).overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);
	}

	/**
	 * Uid-checked and started without a result, like toCustomServiceActivity.
	 */
	public static void toConnectionService(Context from) {
		if (StringUtils.isNull(MyApplication.getInstance().getUid())) {
			toLoginActivity(from);
		} else {
			intent = new Intent(from, ConnectionService.class);
			from.startActivity(intent);
			((Activity) from).overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
		}
	}
	
	/**
	 * The int type goes under the key type, the same key name that toMyWebActivity uses.
	 */
	public static void toMyWallet_detail(Context from, int type) {
		if (StringUtils.isNull(MyApplication.getInstance().getUid())) {
			toLoginActivity(from);
		} else {
			intent = new Intent(from, MyWallet_detail.class);
			intent.putExtra("type", type);
			from.startActivity(intent);
			((Activity) from).overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
		}
	}

	public static void toMyWallet(Context from) {
		if (StringUtils.isNull(MyApplication.getInstance().getUid())) {
			toLoginActivity(from);
		} else {
			intent = new Intent(from, MyWallet.class);
			from.startActivity(intent);
			((Activity) from).overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
		}
	}

	public static void toSignInActivity(Context from) {
		if (StringUtils.isNull(MyApplication.getInstance().getUid())) {
			toLoginActivity(from);
		} else {
			intent = new Intent(from, SignInActivity.class);
			from.startActivity(intent);
			((Activity) from).overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
		}
	}

	/**
	 * No uid check, so product detail opens for logged-out users too, with the product id under
	 * id.
	 */
	public static void toGoodDetailActivity(Context from, String id) {
		intent = new Intent(from, GoodDetailActivity.class);
		intent.putExtra("id", id);
		from.startActivity(intent);
		((Activity) from).overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);
	}

	/**
	 * Uid-checked and started for a result; requestCode_to_giftCenter (10) is the matching
	 * constant.
	 */
	public static void toGiftCenter(Context from, int requestCode) {
		if (StringUtils.isNull(MyApplication.getInstance().getUid())) {
			toLoginActivity(from);
		} else {
			intent = new Intent(from, GiftCenter.class);
			((Activity) from).startActivityForResult(intent, requestCode);
			((Activity) from).overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
		}
	}

	/**
	 * Passes url under link and expects a result; requestCode_to_setUserInfo (4) is the matching
	 * constant.
	 */
	public static void toSetUserInfo(Context from, String url, int requestCode) {
		if (StringUtils.isNull(MyApplication.getInstance().getUid())) {
			toLoginActivity(from);
		} else {
			intent = new Intent(from, SetUserInfo.class);
			intent.putExtra("link", url);
			((Activity) from).startActivityForResult(intent, requestCode);
			((Activity) from).overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
		}
	}

	/**
	 * Same pattern as toSetUserInfo. No request code constant is declared for this screen, so the
	 * caller supplies one that must stay distinct from the others.
	 */
	public static void toMyResume(Context from, String url, int requestCode) {
		if (StringUtils.isNull(MyApplication.getInstance().getUid())) {
			toLoginActivity(from);
		} else {
			intent = new Intent(from, MyResume.class);
			intent.putExtra("link", url);
			((Activity) from).startActivityForResult(intent, requestCode);
			((Activity) from).overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
		}
	}

	/**
	 * Opens with url under link, with no uid check and no flags.
	 */
	public static void toParttimeActivity(Context from, String url) {
		intent = new Intent(from, PartTimeActivity.class);
		intent.putExtra("link", url);
		from.startActivity(intent);
		((Activity) from).overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);

	}
}
