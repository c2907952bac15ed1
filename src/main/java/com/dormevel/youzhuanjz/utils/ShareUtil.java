/*
 * Shares a ShareModel to social platforms, to SMS, or from a pop-up menu. WeChat friend and
 * Moments shares skip ShareSDK and send a webpage request straight through the WeChat API, with an
 * optional 150×150 thumbnail. QQ, QZone, Sina Weibo and Tencent Weibo go through toShare, which
 * first picks or builds an image file: a reused download, the logo asset copied to storage on a
 * worker thread, a local path, or a freshly downloaded URL. Each of these ends in an
 * INIT_Parameter message to the handler, which calls nowShare and then nowShare2 to launch
 * OnekeyShare. The shareModel and pingtaiName fields are set before this asynchronous step and
 * read when the message arrives, so another share call in between changes what gets shared.
 * ShareSDK results come back through the same handler as success, failure or cancel messages that
 * drive the toasts.
 */
package com.dormevel.youzhuanjz.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;
import cn.sharesdk.wechat.utils.WechatTimelineNotSupportedException;

import com.dormevel.youzhuanjz.AppConst;
import com.dormevel.youzhuanjz.R;
import com.dormevel.youzhuanjz.model.ShareModel;
import com.dormevel.youzhuanjz.widget.MyIosDialog;
import com.dormevel.youzhuanjz.wxapi.WXEntryActivity;
import com.dormevel.youzhuanjz.utils.login.WXLoginUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class ShareUtil {
	/**
	 * Created by the constructor through regTOWx; sendTextAndImg registers again if this public
	 * field has been set to null.
	 */
	public IWXAPI wxapi = null;

	/**
	 * 分享成功1，分享失败2，取消分享3，直接传入图片的参数4
	 */
	public static final int SHARE_SUCCESS = 1, SHARE_FAIL = 2, SHARE_CANCEL = 3, INIT_Parameter = 4;
	/** 缩略图数据大小 */
	private static final int THUMB_SIZE = 150;
	/**
	 * Views from share_layout; they are looked up and given listeners only on the first showDialog
	 * call that builds the dialog.
	 */
	private LinearLayout ll_friend, ll_wechat, ll_qq, ll_qqzome, ll_weibo, ll_qq_weibo, ll_phone;
	private TextView tv_cancel;
	/**
	 * Built lazily and then reused, so later showDialog calls keep the first layout and parent
	 * view and only replace shareModel.
	 */
	private MyIosDialog myPwDialog;
	/**
	 * Model of the most recent share or showDialog call, even when that call passed null;
	 * nowShare, nowShare2 and the menu clicks all read it later.
	 */
	private ShareModel shareModel;
	/**
	 * Set by toShare before any image work starts, because nowShare runs later from a handler
	 * message and needs to know the target platform.
	 */
	private String pingtaiName = "";
	/** 是否已经生成好图片 */
	private boolean isHaveImageFile = false;
	/** The image URL that shareImg.jpg was downloaded from. */
	private String imageFileUrl;
	/**
	 * Used for toasts, resources, assets and the dialog; shareWechat and shareWechatMoments cast
	 * it to Activity when scaling a local image, so that path needs an Activity context.
	 */
	private Context context;

	public ShareUtil(Context context) {
		this.context = context;
		// 将该app注册到微信
		regTOWx();
	}

	/**
	 * Turns ShareSDK callbacks into handler messages so the toasts are shown from handleMessage. A
	 * failure carries the action in arg1 and the Throwable in obj; a success carries the platform
	 * name in a Bundle under "PlatformName".
	 */
	private PlatformActionListener platformActionListener = new PlatformActionListener() {
		@Override
		public void onError(Platform platform, int action, Throwable t) {
			Log.d("", "sharesdk---onError");
			Message msg = handler.obtainMessage();
			msg.what = SHARE_FAIL;
			msg.arg1 = action;
			msg.obj = t;
			handler.sendMessage(msg);
		}

		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> arg2) {
			Log.d("", "sharesdk---onComplete");
			Message m = handler.obtainMessage();
			m.what = SHARE_SUCCESS;
			Bundle bundle = new Bundle();
			bundle.putString("PlatformName", platform.getName());
			m.setData(bundle);
			handler.sendMessage(m);

		}

		@Override
		public void onCancel(Platform arg0, int arg1) {
			Log.d("", "sharesdk---onCancel");
			Message m = handler.obtainMessage();
			m.what = SHARE_CANCEL;
			handler.sendMessage(m);
		}
	};

	/**
	 * Dispatches the three ShareSDK result codes and INIT_Parameter, whose obj is always the
	 * String image path built by toShare, copyLogo or initShareImg1.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String failtext;
			switch (msg.what) {
				case SHARE_SUCCESS:
					Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
					Bundle bundle = msg.getData();
					if (bundle != null) {
						String platformName = bundle.getString("PlatformName");
						AppUtils.printLog_d("AddFundTest", "platformName：" + platformName);
						// Only the two Weibo platforms get this extra log line; every platform
						// gets the same success toast.
						if (platformName.equals(SinaWeibo.NAME) || platformName.equals(TencentWeibo.NAME)) {
							AppUtils.printLog_d("AddFundTest", "分享成功 111");
						}
					}
					break;
				case SHARE_FAIL:
					// The checks are tried in order: both WeChat exceptions map to the same
					// "client unavailable" string, a "prevent duplicate publication" message asks
					// the user to retry later, and anything else falls through to a generic
					// failure.
					if (msg.obj instanceof WechatClientNotExistException) {// 微信客户端不存在
						failtext = context.getResources().getString(R.string.wechat_client_inavailable);
					} else if (msg.obj instanceof WechatTimelineNotSupportedException) { // 微信版本过低
						failtext = context.getResources().getString(R.string.wechat_client_inavailable);

					} else if (msg.obj instanceof Throwable && msg.obj.toString() != null && msg.obj.toString().contains("prevent duplicate publication")) {
						failtext = "请稍后发送";
					} else {
						// Both branches show the same text; the "error" branch only adds a log
						// line.
						if (msg.obj.toString().contains("error")) {
							Log.d("", "sharesdk---onError:" + msg.obj.toString());
							failtext = "分享失败";
						} else {
							failtext = "分享失败";
						}
					}
					Toast.makeText(context, failtext, Toast.LENGTH_LONG).show();
					break;
				// A cancelled share shows nothing.
				case SHARE_CANCEL:
					break;
				case INIT_Parameter:
					// 图片已准备好，开始分享
					AppUtils.dismissProgress();
					String imagePathMsg = (String) msg.obj;
					nowShare(imagePathMsg);
					break;
				default:
					break;
			}
		};
	};

	/**
	 * Stores the model first, even if it is null; a null model gets an error toast, and anything
	 * else goes through the image-preparing path in toShare.
	 */
	public void shareSinaWeibo(ShareModel shareModel) {
		this.shareModel = shareModel;
		if (shareModel == null) {
			Toast.makeText(context, "抱歉，分享信息有误", Toast.LENGTH_SHORT).show();
		} else {
			toShare(SinaWeibo.NAME);
		}
	}

	/**
	 * Same flow as shareSinaWeibo, aimed at Tencent Weibo.
	 */
	public void shareTencentWeibo(ShareModel shareModel) {
		this.shareModel = shareModel;
		if (shareModel == null) {
			Toast.makeText(context, "抱歉，分享信息有误", Toast.LENGTH_SHORT).show();
		} else {
			toShare(TencentWeibo.NAME);
		}
	}

	/**
	 * Skips ShareSDK. The thumbnail source is the logo asset when isShareImgIsLogo is set,
	 * otherwise a local image path if one is given, otherwise none. Then sendTextAndImg sends to a
	 * friend chat (where = false).
	 */
	public void shareWechat(ShareModel shareModel) {
		this.shareModel = shareModel;
		if (shareModel == null) {
			Toast.makeText(context, "抱歉，分享信息有误", Toast.LENGTH_SHORT).show();
		} else {
			WXEntryActivity.isShare = true;
			Bitmap wx_bitmap = null;
			if (shareModel.isShareImg()) {
				if (shareModel.isShareImgIsLogo()) {
					AssetManager am = context.getResources().getAssets();
					InputStream is;
					try {
						is = am.open("logo.png");
						// If the asset can't be opened, the IOException leaves wx_bitmap null and
						// the share still goes out, just without a thumbnail.
						wx_bitmap = BitmapFactory.decodeStream(is);
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					if (!StringUtils.isNull(shareModel.getImgPath())) {
						// Passes half the screen width as the size argument, for example 540.0 on
						// a 1080-pixel-wide screen.
						wx_bitmap = ImageUtils.getImageFromPath(shareModel.getImgPath(), AppConst.getScreenWidth((Activity) context) / 2.0F);
					}
				}
			}
			// Stored on the model and read back on the send line, so the model keeps the bitmap
			// after the share.
			shareModel.setBitmap(wx_bitmap);
			if (wx_bitmap != null) {
				Log.d("", "sharesdk---wx_bitmap!=null");
			} else {
				Log.d("", "sharesdk---wx_bitmap==null");
			}
			sendTextAndImg(shareModel.getBitmap(), shareModel.getContent(), shareModel.getTitle(), false, shareModel.getLink());
		}
	}

	/**
	 * Identical to shareWechat except that where = true, which sends to the Moments timeline
	 * instead of a chat.
	 */
	public void shareWechatMoments(ShareModel shareModel) {
		this.shareModel = shareModel;
		if (shareModel == null) {
			Toast.makeText(context, "抱歉，分享信息有误", Toast.LENGTH_SHORT).show();
		} else {
			WXEntryActivity.isShare = true;

			Bitmap wx_bitmap = null;
			if (shareModel.isShareImg()) {
				if (shareModel.isShareImgIsLogo()) {
					AssetManager am = context.getResources().getAssets();
					InputStream is;
					try {
						is = am.open("logo.png");
						wx_bitmap = BitmapFactory.decodeStream(is);
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					if (!StringUtils.isNull(shareModel.getImgPath())) {
						wx_bitmap = ImageUtils.getImageFromPath(shareModel.getImgPath(), AppConst.getScreenWidth((Activity) context) / 2.0F);
					}
				}
			}
			shareModel.setBitmap(wx_bitmap);
			if (wx_bitmap != null) {
				Log.d("", "sharesdk---wx_bitmap!=null");
			} else {
				Log.d("", "sharesdk---wx_bitmap==null");
			}
			sendTextAndImg(shareModel.getBitmap(), shareModel.getContent(), shareModel.getTitle(), true, shareModel.getLink());
		}
	}

	/**
	 * Same flow as shareSinaWeibo, aimed at QQ friends.
	 */
	public void shareQQ(ShareModel shareModel) {
		this.shareModel = shareModel;
		if (shareModel == null) {
			Toast.makeText(context, "抱歉，分享信息有误", Toast.LENGTH_SHORT).show();
		} else {
			toShare(QQ.NAME);
		}
	}

	/**
	 * Same flow as shareSinaWeibo, aimed at QZone.
	 */
	public void shareQZone(ShareModel shareModel) {
		this.shareModel = shareModel;
		if (shareModel == null) {
			Toast.makeText(context, "抱歉，分享信息有误", Toast.LENGTH_SHORT).show();
		} else {
			toShare(QZone.NAME);
		}
	}

	/**
	 * 利用sharesdk进行分享（微博和qq）
	 *
	 * @param pingtaiName
	 *            平台名称
	 */
	private void toShare(String pingtaiName) {
		// Kept in a field because when an image is involved, nowShare runs later from the handler.
		this.pingtaiName = pingtaiName;
		// 调用此方法，会生成图片并从message 发送到handler
		if (shareModel.isShareImg()) {
			// Image order: an earlier generated shareImg.jpg of the same URL, then the logo if asked
			// for, then a local path, then a downloaded URL, then the logo as last resort. Each of
			// these reaches nowShare only through an INIT_Parameter message.
			AppUtils.showProgress(context, "请稍后");
			Log.d("", "sharesdk---toShare--isShareImg");
			// The same directory and file names are passed on to copyLogo and initShareImg1, so
			// the cache check below finds the file they write.
			String dirPath = AppConst.SDCARD + "/EarnMosjoy";
			String logoName = "logo.png";
			String imgName = "shareImg.jpg";
			// Once nowShare2 has shared shareImg.jpg, a later share of the same image URL from this
			// instance reuses that file instead of downloading it again.
			if (isHaveImageFile && shareModel.getImgUrl() != null && shareModel.getImgUrl().equals(imageFileUrl)) { // 如果有生成好的分享图片
				// Reuses the earlier download without touching the network; the handler still
				// dismisses the progress shown above.
				Message message = new Message();
				message.what = INIT_Parameter;
				message.obj = dirPath + "/" + imgName;
				handler.sendMessage(message);
			} else {
				if (shareModel.isShareImgIsLogo()) {
					copyLogo(context, dirPath, logoName);
				} else {
					// A local path is handed on as it is, without copying.
					if (!StringUtils.isNull(shareModel.getImgPath())) {
						Message message = new Message();
						message.what = INIT_Parameter;
						message.obj = shareModel.getImgPath();
						handler.sendMessage(message);
					} else {
						if (!StringUtils.isNull(shareModel.getImgUrl())) {
							String imgUrl = shareModel.getImgUrl();
							Log.d("", "sharesdk---imgUrl:" + imgUrl);
							// Asynchronous: the message is posted only after the download finishes
							// or falls back to the logo.
							initShareImg1(context, imgUrl, dirPath, logoName, imgName);
						} else {
							copyLogo(context, dirPath, logoName);
						}
					}
				}
			}
		} else {
			// No image is wanted, so no progress dialog is shown and sharing starts at once;
			// nowShare2 ignores the empty path because isShareImg is false.
			nowShare("");
		}
	}

	/**
	 * Fills blank fields from defaults: content and title fall back to the app name, Weibo content
	 * falls back to the filled-in content, and the link falls back to AppConst.shareLink. For
	 * example, with null content and null Weibo content, both become the app name. The two Weibo
	 * platforms get the Weibo text and the others get the normal content. A pingtaiName that
	 * matches none of the branches shares nothing.
	 */
	private void nowShare(String imgPath) {
		Log.d("", "sharesdk---nowShare");
		String appname = context.getResources().getString(R.string.app_name);
		String contentStr = shareModel.getContent();
		String wbContentStr = shareModel.getWbContent();
		String titleStr = shareModel.getTitle();
		String link = shareModel.getLink();
		contentStr = StringUtils.isNull(contentStr) ? appname : contentStr;
		titleStr = StringUtils.isNull(titleStr) ? appname : titleStr;
		wbContentStr = StringUtils.isNull(wbContentStr) ? contentStr : wbContentStr;
		link = StringUtils.isNull(link) ? AppConst.shareLink : link;
		if (pingtaiName.equals(SinaWeibo.NAME)) {// 微博
			nowShare2(pingtaiName, false, titleStr, wbContentStr, link, imgPath);
		} else if (pingtaiName.endsWith(WechatMoments.NAME)) {// 朋友圈
			nowShare2(pingtaiName, false, titleStr, contentStr, link, imgPath);
		} else if (pingtaiName.equals(Wechat.NAME)) {// 微信好友
			nowShare2(pingtaiName, false, titleStr, contentStr, link, imgPath);
		} else if (pingtaiName.equals(TencentWeibo.NAME)) {// 腾讯微博
			nowShare2(pingtaiName, false, titleStr, wbContentStr, link, imgPath);
		} else if (pingtaiName.equals(QZone.NAME)) {// qq空间
			nowShare2(pingtaiName, false, titleStr, contentStr, link, imgPath);
		} else if (pingtaiName.equals(QQ.NAME)) {// qq好友
			nowShare2(pingtaiName, false, titleStr, contentStr, link, imgPath);
		}
	}

	// 实现分享的类
	private void nowShare2(String pingtaiName, boolean shareFromQQAuthSupport, String title, String text, String link, String imgpath) {
		Log.d("", "sharesdk---toShare2 ");
		// Builds a OnekeyShare request for the given platform, with the result callback routed
		// back through platformActionListener.
		OnekeyShare oks = new OnekeyShare();
		// disable SSO when authorizing, if your app use Cross-platform Clients,
		// this method must be called
		oks.disableSSOWhenAuthorize();
		// set false for silent sharing
		oks.setSilent(false);
		// set true to show a background when editing page
		oks.setDialogMode();
		// set notification information
		oks.setNotification(R.drawable.ic_launcher, context.getString(R.string.app_name));
		// title, title url and text of the share
		oks.setTitle(title);
		oks.setTitleUrl(link);
		oks.setText(text);

		// url for sina weibo, e-mail, note message
		if (StringUtils.isNull(link)) {
			if (shareModel.isShareImg()) {
				oks.setUrl("http://www.google.com/");
			}
		} else {
			oks.setUrl(link);
		}

		if (shareModel.isShareImg()) {
			File file = new File(imgpath);
			// The image is attached only if the file exists, so a failed logo copy still shares
			// the text without a picture.
			if (file.exists()) {
				oks.setImagePath("/" + imgpath);
				// Marks the downloaded image as reusable by toShare for the same URL.
				if (imgpath.contains("shareImg.jpg")) {
					isHaveImageFile = true;
					imageFileUrl = shareModel.getImgUrl();
				}
			}
		}
		// Results come back through the listener above and end up as handler toasts.
		oks.setCallback(platformActionListener);
		oks.setShareFromQQAuthSupport(shareFromQQAuthSupport);
		oks.setPlatform(pingtaiName);
		// Launch the sharing menu
		oks.show(context);

	}

	/**
	 * A blank URL or the literal "empty" goes straight to the logo. Otherwise ImageLoader fetches
	 * the image, and the callbacks either write shareImg.jpg or fall back to the logo; nothing is
	 * posted for the start and cancel callbacks.
	 */
	private void initShareImg1(final Context context, String imageUrl, final String dirPath, final String logoName, final String imgName) {
		Log.d("", "sharesdk---222");
		if (StringUtils.isNull(imageUrl) || imageUrl.equals("empty")) {
			copyLogo(context, dirPath, logoName);
		} else {
			ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					copyLogo(context, dirPath, logoName);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					Log.d("", "sharesdk---555");
					// Compresses with quality 60 into the fixed name shareImg.jpg, so each
					// download overwrites the one before it.
					File imgFile = ImageUtils.bitmapToFileCompress(loadedImage, 60, dirPath, imgName);
					if (imgFile != null) {
						Message message = new Message();
						message.what = INIT_Parameter;
						message.obj = dirPath + "/" + imgName;
						handler.sendMessage(message);
					} else {
						copyLogo(context, dirPath, logoName);
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			});
		}
	}

	/**
	 * Runs on a new thread because it does file I/O. If the logo is already on disk it is reused
	 * at once. Otherwise the directory is created and the asset is copied in 1024-byte chunks. The
	 * path is posted whether or not the copy succeeded.
	 */
	private void copyLogo(final Context context, final String dirPath, final String logoName) {
		Log.d("", "sharesdk---333");
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					File file1 = new File(dirPath + "/" + logoName);
					if (file1.exists()) {
						Message message = new Message();
						message.what = INIT_Parameter;
						message.obj = dirPath + "/" + logoName;
						handler.sendMessage(message);
						return;
					}
					File file = new File(file1.getParent());
					if (!file.exists()) {
						file.mkdirs();
					}
					OutputStream myOutput = new FileOutputStream(dirPath + "/" + logoName);
					InputStream myInput = context.getAssets().open(logoName);
					byte[] buffer = new byte[1024];
					// read returns -1 at the end of the stream, which ends the loop.
					int length = myInput.read(buffer);
					while (length > 0) {

						myOutput.write(buffer, 0, length);
						length = myInput.read(buffer);

					}
					myOutput.flush();
					myInput.close();
					myOutput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Also reached after an IOException, so the progress dialog is always dismissed
				// and nowShare2 then decides whether the file exists.
				Message message = new Message();
				message.what = INIT_Parameter;
				message.obj = dirPath + "/" + logoName;
				handler.sendMessage(message);
			}
		};

		new Thread(runnable).start();

	}

	// ////////////////////////////微信////////////////////////////////////////////////
	// 将该app注册到微信
	public void regTOWx() {
		wxapi = WXAPIFactory.createWXAPI(context, WXLoginUtil.APP_ID, true);
		wxapi.registerApp(WXLoginUtil.APP_ID);
	}

	/**
	 * 分享文字和图片到微信
	 *
	 * @param bitmap
	 * @param description
	 *            描述
	 * @param title
	 *            标题
	 * @param where
	 *            分享到哪
	 * @param url
	 *            跳转结果显示的网址
	 */
	public void sendTextAndImg(Bitmap bitmap, String description, String title, boolean where, String url) {// where:true,朋友圈；false：好友
		// Covers the case where the public wxapi field has been cleared since construction.
		if (wxapi == null) {
			regTOWx();
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		if (bitmap != null) {
			// Scales to exactly 150×150 whatever the aspect ratio, so a 600×300 image is
			// stretched. bmpToByteArray recycles only this scaled copy, not the caller's bitmap.
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
			msg.thumbData = bmpToByteArray(thumbBmp, true);
		}
		// Sets the static scene flag on WXEntryActivity to match the request's target.
		WXEntryActivity.scene = where;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Makes the transaction unique per request as "webpage" followed by the current time in
		// milliseconds.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// true sends to the Moments timeline (WXSceneTimeline); false sends to a chat session
		// (WXSceneSession).
		req.scene = where ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		wxapi.sendReq(req);
		Log.d("wxapi", "WXEntryActivity snedTextAndImg送2");
	}

	/**
	 * Bitmap转 byte[]
	 *
	 * @param bmp
	 * @param needRecycle
	 *            true,回收Bitmap
	 * @return
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		// Encodes as PNG, a lossless format that ignores the quality value of 100. When
		// needRecycle is true the bitmap is recycled after encoding and must not be used again.
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);// 压缩质量
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private String buildTransaction(final String type) {
		// A null type yields only the millisecond timestamp.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	// 打开分享的menudialog
	public void showDialog(View parentView, ShareModel shareModel) {
		// Assigned before the null check; with a null model no dialog is shown, but later menu
		// clicks would read null.
		this.shareModel = shareModel;
		if (shareModel != null) {
			if (myPwDialog == null) {
				LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.share_layout, null);
				ll_friend = (LinearLayout) layout.findViewById(R.id.ll_friend);
				ll_wechat = (LinearLayout) layout.findViewById(R.id.ll_wechat);
				ll_qq = (LinearLayout) layout.findViewById(R.id.ll_qq);
				ll_qqzome = (LinearLayout) layout.findViewById(R.id.ll_qqzome);
				ll_weibo = (LinearLayout) layout.findViewById(R.id.ll_weibo);
				ll_qq_weibo = (LinearLayout) layout.findViewById(R.id.ll_qq_weibo);
				ll_phone = (LinearLayout) layout.findViewById(R.id.ll_phone);
				tv_cancel = (TextView) layout.findViewById(R.id.tv_cancel);
				ll_friend.setOnClickListener(viewClick);
				// 短信分享
				ll_phone.setOnClickListener(viewClick);
				ll_wechat.setOnClickListener(viewClick);
				ll_qq.setOnClickListener(viewClick);
				ll_qqzome.setOnClickListener(viewClick);
				ll_weibo.setOnClickListener(viewClick);
				tv_cancel.setOnClickListener(viewClick);
				ll_qq_weibo.setOnClickListener(viewClick);
				myPwDialog = new MyIosDialog(context, parentView, layout);
			}
			myPwDialog.showPop();
		}
	}

	public void dialogDismiss() {
		if (myPwDialog != null) {
			myPwDialog.dismiss();
		}
	}

	/**
	 * Each menu item closes the dialog first and then shares the shareModel set by the last
	 * showDialog call.
	 */
	private View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tv_cancel:
					dialogDismiss();
					break;
				case R.id.ll_qqzome:
					dialogDismiss();
					shareQZone(shareModel);
					break;
				case R.id.ll_wechat:
					dialogDismiss();
					shareWechat(shareModel);
					break;
				case R.id.ll_friend:
					dialogDismiss();
					shareWechatMoments(shareModel);
					break;
				case R.id.ll_qq:
					dialogDismiss();
					shareQQ(shareModel);
					break;
				case R.id.ll_qq_weibo:
					dialogDismiss();
					shareTencentWeibo(shareModel);
					break;
				case R.id.ll_weibo:
					dialogDismiss();
					shareSinaWeibo(shareModel);
					break;
				case R.id.ll_phone:
					dialogDismiss();
					sharephone(shareModel);
					break;
				default:
					break;
			}
		};
	};

	/**
	 * Opens the SMS composer with the title, content and link separated by newlines; string
	 * concatenation turns any null field into the text "null".
	 */
	protected void sharephone(ShareModel shareModel) {
		String smsBody = shareModel.getTitle() + "\n" + shareModel.getContent() + "\n" + shareModel.getLink();
		Uri smsToUri = Uri.parse("smsto:");
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
		sendIntent.putExtra("sms_body", smsBody);
		sendIntent.setType("vnd.android-dir/mms-sms");
		context.startActivity(sendIntent);
	}
}
