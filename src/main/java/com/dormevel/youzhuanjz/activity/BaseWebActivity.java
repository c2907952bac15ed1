/*
 * Hosts a WebView page for subclasses and handles its links, JavaScript dialogs and load status
 * inside the app. A subclass assigns myWebView, loadView and thisurl, calls initWebViewSetting and
 * initLoadView, and then calls startLoadHtml. Link clicks pass through myWebViewClient. It sends
 * dial and chat schemes to other apps, lets URLs under thisurl load in place, maps known site
 * paths to native screens and hands everything else to myShouldOverrideUrlLoading. Load state is
 * shared through haveError: myReceivedError sets it, startLoadHtml clears it, and the chrome
 * client reads it at 100% progress to decide whether to hide loadView.
 */
package com.dormevel.youzhuanjz.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dormevel.youzhuanjz.ActivityJumpManager;
import com.dormevel.youzhuanjz.R;
import com.dormevel.youzhuanjz.business.WebHtml;
import com.dormevel.youzhuanjz.callback.LoadViewCallback;
import com.dormevel.youzhuanjz.utils.AppUtils;
import com.dormevel.youzhuanjz.utils.DialogUtil;
import com.dormevel.youzhuanjz.widget.LoadTipView;

/**
 * The my* methods and loadEnd are hooks for subclasses to override. By default they open a common
 * page, ignore titles, show a failure view and only log.
 */
public class BaseWebActivity extends BaseActivity implements LoadViewCallback {

    /**
     * Must be assigned before initWebViewSetting, initLoadView or startLoadHtml runs. The init
     * methods silently do nothing while it is null.
     */
    protected WebView myWebView;
    protected LoadTipView loadView;
    /**
     * Holds only one JS dialog at a time. A new alert or confirm dismisses the one showing before
     * it replaces it.
     */
    private Dialog myDialog;
    /**
     * Base address of the page this screen owns. Links starting with it stay in this WebView, and
     * startLoadHtml reloads it.
     */
    protected String thisurl = "";
    /**
     * True from a load error until the next startLoadHtml. While it is true, reaching 100%
     * progress leaves the failure view showing.
     */
    protected boolean haveError = false;


    /**
     * Configures JS, storage and image loading, then attaches both clients last. Nothing happens
     * while myWebView is null.
     */
    public void initWebViewSetting() {
        if (myWebView != null) {
            WebSettings webSettings = myWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

            //开启应用缓存和DOM存储功能
            String appCachePath = getDir("netCache", MODE_PRIVATE).getAbsolutePath();
            // The app cache lives in the app-private "netCache" directory with a limit of 5 * 1024
            // * 1024 = 5,242,880 bytes. onReachedMaxAppCacheSize raises the limit when it is
            // exceeded.
            webSettings.setAppCacheEnabled(true);
            webSettings.setAppCachePath(appCachePath);
            webSettings.setAppCacheMaxSize(5 * 1024 * 1024); // 5MB
            webSettings.setDatabaseEnabled(true);
            webSettings.setDomStorageEnabled(true);
            //开启存储功能，
            String databasePath = getDir("databases", MODE_PRIVATE).getPath();
            // Web databases go in the app-private "databases" directory.
            webSettings.setDatabasePath(databasePath);

            //4.4 以下页面加载完成后再加载图片
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webSettings.setLoadsImagesAutomatically(true);
            } else {
                // Before KitKat, images are blocked during load and switched on in onPageFinished,
                // so text renders first.
                webSettings.setLoadsImagesAutomatically(false);
            }

            if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // Applies only up to API 18 (JELLY_BEAN_MR2).
                webSettings.setSavePassword(false);
            }

            myWebView.setHorizontalScrollBarEnabled(false);//水平不显示
            myWebView.requestFocus();
            myWebView.setWebViewClient(myWebViewClient);
            myWebView.setWebChromeClient(myWebChromeClient);
        }

    }

    /**
     * Registers this activity as the retry callback, so a retry from the failure view reaches
     * loadAgain and reloads thisurl.
     */
    public void initLoadView() {
        if (loadView != null) {
            loadView.setCanLoadAgain(true);
            loadView.setLoadViewCallback(this);
            loadView.setEmptyCanPullRefresh(false);
            loadView.setRelevanceView(myWebView);
        }

    }

    private WebViewClient myWebViewClient = new WebViewClient() {

        // Returning true keeps the WebView from loading the URL itself. Returning false lets it
        // load in place.
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            AppUtils.printLog_d("UrlTest", "BaseWebActivity shouldOverrideUrlLoading--" + url);
            boolean isHandle = false;
            // about:blank must load in place because myReceivedError uses it to clear the error
            // page.
            if (url.equals("about:blank")) {
                return isHandle;
            }
            if (url.startsWith("tell:")) {
                // Rewrites the prefix to the standard tel: scheme and opens the dialer without
                // placing the call. For example, "tell:123" becomes "tel:123".
                String number = url.replace("tell:", "tel:");
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(number));
                startActivity(intent);
                isHandle = true;
            } else if (url.startsWith("tencent://")) {
                // QQ在线添加客服
                int startIndex = url.indexOf("uin=");
                int endIndex = url.indexOf("&", startIndex);
                if (endIndex < 0 || endIndex > url.length()) {
                    endIndex = url.length();
                }
                String qqNum = "";
                try {
                    // Any exception from substring leaves qqNum empty, so no chat is opened, but
                    // the link is still reported as handled.
                    qqNum = url.substring(startIndex + 4, endIndex);
                } catch (Exception e) {
                }
                if (!qqNum.equals("")) {
                    // If no app can take this intent, ActivityNotFoundException is swallowed and
                    // the click does nothing.
                    Intent qqIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qqNum));
                    try {
                        startActivity(qqIntent);
                    } catch (ActivityNotFoundException e) {
                    }
                }
                isHandle = true;
            } else {
                // Links under thisurl leave isHandle false. For example, thisurl plus "?page=2"
                // loads inside this WebView.
                if (url.startsWith(thisurl)) {
                } else {//app自己做页面跳转
                    // Each branch compares the URL against WebHtml.BaseUrl plus a path, in order,
                    // and the first prefix that matches opens its native screen. Later branches
                    // only see URLs that earlier ones did not take.
                    if (url.startsWith(WebHtml.BaseUrl + WebHtml.loginUrl)) {//登录
                        ActivityJumpManager.toLoginActivity(BaseWebActivity.this);
                        isHandle = true;
                    } else if (url.startsWith(WebHtml.BaseUrl + WebHtml.missionDetail)) {//任务详情
                        ActivityJumpManager.toMissionDetail(BaseWebActivity.this, url);
                        isHandle = true;
                    } else if (url.startsWith(WebHtml.BaseUrl + WebHtml.indexClassifyUrl)) {//分类
                        ActivityJumpManager.toAllClassifyActivity(BaseWebActivity.this, url);
                        isHandle = true;
                    } else if (url.startsWith(WebHtml.BaseUrl + WebHtml.setUserInfo)) {//个人信息
                        ActivityJumpManager.toSetUserInfo(BaseWebActivity.this, url, ActivityJumpManager.requestCode_to_setUserInfo);
                        isHandle = true;
                    } else if (url.startsWith(WebHtml.BaseUrl + WebHtml.myJianli)) {//简历
                        ActivityJumpManager.toMyResume(BaseWebActivity.this, url, 1);
                        isHandle = true;
                    } else if (url.startsWith(WebHtml.BaseUrl + WebHtml.inviteFriend)) {//邀请好友
                        ActivityJumpManager.toInviteFriendActivity(BaseWebActivity.this);
                        isHandle = true;
                    } else if (url.startsWith(WebHtml.BaseUrl + WebHtml.myWallet)) {//钱包
                        ActivityJumpManager.toMyWallet(BaseWebActivity.this);
                        isHandle = true;
                    } else if (url.startsWith(WebHtml.BaseUrl + WebHtml.qiandao)) {//签到
                        ActivityJumpManager.toSignInActivity(BaseWebActivity.this);
                        isHandle = true;
                    } else if (url.startsWith(WebHtml.BaseUrl + WebHtml.giftCentre)) {//礼包
                        ActivityJumpManager.toGiftCenter(BaseWebActivity.this, ActivityJumpManager.requestCode_to_giftCenter);
                        isHandle = true;
                    } else if (url.startsWith(WebHtml.BaseUrl + WebHtml.connectionService)) {//联系客服
                        ActivityJumpManager.toConnectionService(BaseWebActivity.this);
                        isHandle = true;
                    } else if (url.startsWith(WebHtml.BaseUrl + WebHtml.rankingList)) {//排行榜
                        ActivityJumpManager.toRankingActivity(BaseWebActivity.this);
                        isHandle = true;
                    } else if (url.startsWith(WebHtml.BaseUrl + WebHtml.parttime)) {//工作
                        ActivityJumpManager.toParttimeActivity(BaseWebActivity.this, url);
                        isHandle = true;
                    } else if (!thisurl.contains("/login.html") && url.startsWith(WebHtml.BaseUrl + WebHtml.indexFirstUrl)) {//首页
                        ActivityJumpManager.toAppMainActivity(BaseWebActivity.this, IndexFirstFragment2.TAG);
                        finish();
                        isHandle = true;
                    } else if (!thisurl.contains("/login.html") && url.startsWith(WebHtml.BaseUrl + WebHtml.indexNearByUrl)) {//附近
                        ActivityJumpManager.toAppMainActivity(BaseWebActivity.this, IndexNearbyFragment.TAG);
                        finish();
                        isHandle = true;
                    } else if (!thisurl.contains("/login.html") && url.startsWith(WebHtml.BaseUrl + WebHtml.indexClassifyUrl)) {//分类
                        ActivityJumpManager.toAppMainActivity(BaseWebActivity.this, IndexClassifyFragment.TAG);
                        finish();
                        isHandle = true;
                    } else if (!thisurl.contains("/login.html") && url.startsWith(WebHtml.BaseUrl + WebHtml.indexMyUrl)) {//我的
                        ActivityJumpManager.toAppMainActivity(BaseWebActivity.this, IndexMyFragment.TAG);
                        finish();
                        isHandle = true;
                    } else {
                        // Anything unmatched goes to the subclass hook. Its default opens the URL
                        // in a common activity and returns true.
                        isHandle = myShouldOverrideUrlLoading(webView, url);

                    }
                }
            }

            return isHandle;

        }

        // Logs the error, then delegates to myReceivedError so subclasses can change error
        // handling.
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            AppUtils.printLog_d("UrlTest", "onReceivedError--errorCode：" + errorCode + " description:" + description);
            myReceivedError(view, errorCode, description, failingUrl);
        }

        // Cancelling stops the load of a page whose certificate check fails. No failure view is
        // shown from here.
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            AppUtils.printLog_d("UrlTest", "onReceivedSslError");
            handler.cancel();//不接受无效证书
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Turns images back on after the first finished page when initWebViewSetting blocked
            // them. The setting then stays on for later pages.
            if (!myWebView.getSettings().getLoadsImagesAutomatically()) {
                myWebView.getSettings().setLoadsImagesAutomatically(true);
            }
        }


    };

    private WebChromeClient myWebChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            //加载完成
            if (newProgress >= 100) {
                // Hides the loading view only when no error was recorded, so a failure view from
                // myReceivedError stays up even after about:blank finishes. loadEnd runs either
                // way.
                if (!haveError && loadView != null) {
                    loadView.hide();
                }
                loadEnd();

            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            // Forwards the page title to the subclass hook.
            myReceivedTitle(title);
        }

        @Override
        public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the space asked for; for example, 3 MB needed gives a 6 MB quota.
            quotaUpdater.updateQuota(spaceNeeded * 2);
        }

        // Shows the page's alert in a native dialog and returns true, so the WebView shows nothing
        // itself. The page's script waits until result is confirmed.
        @Override
        public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
            // Closes any alert or confirm still open, since myDialog holds only the newest one.
            if (myDialog != null && myDialog.isShowing()) {
                myDialog.dismiss();
            }
            View view1 = LayoutInflater.from(BaseWebActivity.this).inflate(R.layout.dialog_tv, null);
            TextView tv = (TextView) view1.findViewById(R.id.tv_tishi);
            tv.setText(message);

            //点确定事件监听
            myDialog = DialogUtil.createOkCancleDialog1(view1, BaseWebActivity.this, false, "提示", false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myDialog.dismiss();
                    // Releases the waiting script. When the message contains the job-stopped text,
                    // the activity also finishes after confirming.
                    result.confirm();

                    //兼职已经停止发布
                    if (message.contains("该兼职已经停止发布")) {
                        //退出当前Activity
                        finish();
                    }

                }
            });
            myDialog.show();
            /**
             * return true; 表示拦截网页的alert确认框
             * return flase; 表示不拦截
             */
            return true;
        }

        // Works like onJsAlert but with two buttons. OK resolves the page's confirm() to true
        // through result.confirm, and Cancel resolves it to false through result.cancel.
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            if (myDialog != null && myDialog.isShowing()) {
                myDialog.dismiss();
            }
            View view1 = LayoutInflater.from(BaseWebActivity.this).inflate(R.layout.dialog_tv, null);
            TextView tv = (TextView) view1.findViewById(R.id.tv_tishi);
            tv.setText(message);

            //点确定事件监听
            myDialog = DialogUtil.createOkCancleDialog2(view1, BaseWebActivity.this, "提示", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击确定事件
                    myDialog.dismiss();
                    result.confirm();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击取消事件
                    myDialog.dismiss();
                    result.cancel();
                }
            });
            myDialog.show();
            /**
             * return true; 表示拦截网页的alert确认框
             * return flase; 表示不拦截
             */
            return true;
        }

    };

    public void myReceivedTitle(String title) {

    }

    /**
     * Default for links no branch matched: opens them in the common web activity with
     * requestCode_to_common. It reports them handled so this WebView stays on its page.
     */
    public boolean myShouldOverrideUrlLoading(WebView webView, String url) {
        ActivityJumpManager.toCommonActivity(BaseWebActivity.this, url, ActivityJumpManager.requestCode_to_common);
return true;
    }

    /**
     * Precondition: loadView must already be set, since it is used here without a null check.
     */
    public void myReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Set before anything else so the later 100% progress from about:blank does not hide the
        // failure view.
        haveError = true;
        try {
            myWebView.stopLoading();
            // Replaces the WebView's own error page. shouldOverrideUrlLoading lets about:blank
            // through.
            myWebView.loadUrl("about:blank");
        } catch (Exception e) {
        }
        // The failure text ends with the error code in brackets; for example, errorCode -2 gives
        // text ending in "(-2)".
        loadView.showLoadFail(getString(R.string.get_data_fail) + "(" + errorCode + ")", R.drawable.load_error);

    }

    /**
     * Called by loadView when the user retries after a failure.
     */
    @Override
    public void loadAgain() {
        startLoadHtml();

    }

    /**
     * Requires thisurl to be set by the subclass.
     */
    public void startLoadHtml() {
        // Cleared first so the coming 100% progress can hide the loading view.
        haveError = false;
        loadView.showLoading();
        myWebView.loadUrl(thisurl);
    }

    /**
     * Runs at every 100% progress, including after errors. The default only logs.
     */
    public void loadEnd() {
        AppUtils.printLog_d("UrlTest", "loadEnd");

    }

}
