/*
 * Hosts a WebView inside a fragment and turns many of the page's links into native screens. A
 * subclass assigns myWebView, loadView and thisurl, then calls initWebViewSetting, which
 * configures the view and attaches the two private clients, and initLoadView, which binds the load
 * tip view and registers this fragment as its retry callback. startLoadHtml clears haveError,
 * shows the loading state and loads the URL. The WebViewClient intercepts every navigation and
 * routes errors to myReceivedError, which sets haveError. The WebChromeClient hides the loading
 * view at full progress only while haveError is false, and shows script alerts and confirms in the
 * app's own dialog.
 */
package com.dormevel.youzhuanjz.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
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

public class BaseFragment extends Fragment implements LoadViewCallback {
    protected String thisurl = "";// 加载的链接
    protected WebView myWebView;
    protected LoadTipView loadView;

    /**
     * Set by myReceivedError and cleared only by startLoadHtml; while it is true the progress
     * handler leaves the failure view on screen.
     */
    protected boolean haveError = false;// 是否加载时出错的标志

    /**
     * 设置WebView基本参数
     */
    @SuppressLint("NewApi")
    public void initWebViewSetting() {
        // Calling this before myWebView is assigned does nothing, so the clients are never
        // attached.
        if (myWebView != null) {
            WebSettings webSettings = myWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);// 允许js执行
            // 允许js弹出窗口
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setAllowFileAccess(true);
            // 优先加载可视页面
            webSettings.setRenderPriority(RenderPriority.HIGH);

            // 启用网页的缓存功能
            String appCachePath = getActivity().getDir("netCache", Context.MODE_PRIVATE).getAbsolutePath();
            // The cache is capped at 5 * 1024 * 1024 = 5,242,880 bytes; when a page needs more,
            // onReachedMaxAppCacheSize below raises the quota.
            webSettings.setAppCacheEnabled(true);
            webSettings.setAppCachePath(appCachePath);
            webSettings.setAppCacheMaxSize(5 * 1024 * 1024);
            // 启用网络数据库
            webSettings.setDatabaseEnabled(true);
            webSettings.setDomStorageEnabled(true);
            String databasePath = getActivity().getDir("databases", Context.MODE_PRIVATE).getPath();
            webSettings.setDatabasePath(databasePath);

            // Below KitKat images are held back so text renders first; onPageFinished switches
            // image loading back on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webSettings.setLoadsImagesAutomatically(true);// 4.4以上直接可以启动
            } else {
                webSettings.setLoadsImagesAutomatically(false);// 先不加载图片
            }
            // 取消密码缓存
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // Only applied on API 18 and lower.
                webSettings.setSavePassword(false);
            }

            myWebView.setHorizontalScrollBarEnabled(false); // 设置水平滚动条是否显示
            // From here on all navigation, error, progress, title and script dialog events come
            // back through the two clients in this class.
            myWebView.setWebViewClient(myWebViewClient);
            myWebView.setWebChromeClient(myWebChromeClient);
        }
    }

    /**
     * 获取到页面标题时调用，子类可重写此方法处理标题
     *
     * @param title
     */
    public void myReceivedTitle(String title) {
    }

    public void initLoadView() {
        if (loadView != null) {
            loadView.setCanLoadAgain(true);
            // A retry tap on the failure view calls loadAgain, which reloads thisurl.
            loadView.setLoadViewCallback(this);
            loadView.setEmptyCanPullRefresh(false);
            // 绑定Web控件

            loadView.setRelevanceView(myWebView);
        }
    }

    /**
     * WebViewClient 子类可以重写此方法来判断因该如何跳转
     *
     * @return true：表示自己处理跳转 false：表示按默认的方式跳转
     */
    public boolean myShouldOverrideUrlLoading(WebView view, String url) {
        // Fallback for any link the client did not match: it opens a common activity for the URL
        // with a request code and returns true, so the WebView itself never loads it.
        ActivityJumpManager.toCommonActivity(getActivity(), url, ActivityJumpManager.requestCode_to_common);
        return true;
    }

    /**
     * WebViewClient 子类可以重写此方法来处理onReceivedError
     *
     */
    public void myReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        AppUtils.printLog_d("UrlTest", "onReceivedError--errorCode：" + errorCode + " description:" + description);
        // Set before the failure view is shown so that progress reaching 100 afterwards does not
        // hide it.
        haveError = true;

        // Stopping and loading about:blank replaces the failed page; about:blank is let through by
        // shouldOverrideUrlLoading. Any exception is ignored so the failure view is still shown.
        try {
            myWebView.stopLoading();
            myWebView.loadUrl("about:blank");
        } catch (Exception e) {
        }
        // For errorCode -2 the message reads as the get_data_fail text followed by "(-2)".
        loadView.showLoadFail(getString(R.string.get_data_fail) + "(" + errorCode + ")", R.drawable.load_error);
    }

    /**
     * WebView加载客户端
     */
    private WebViewClient myWebViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Branches are tested top to bottom and the first prefix that matches wins; true means
            // the WebView does not load the URL itself.
            boolean isNeedReturn = false;
            AppUtils.printLog_d("UrlTest", "BaseFragment shouldOverrideUrlLoading--" + url);

            if (url.equals("about:blank")) {
                return isNeedReturn;
            }

            if (url.startsWith("tel:")) {// 打电话
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
                isNeedReturn = true;
            } else if (url.startsWith("tencent://")) {// 跳转QQ
                int num_index = url.indexOf("uin=");
                int end_index = url.indexOf("&", num_index);
                if (end_index < 0 || end_index > url.length()) {
                    end_index = url.length();
                }
                String num = "";
                try {
                    // If the substring throws, num stays empty and nothing is launched, but the
                    // link is still consumed.
                    num = url.substring(num_index + 4, end_index);
                } catch (Exception e) {
                }
                if (!num.equals("")) {
                    Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + num));
                    try {
                        // With no app to handle the chat URI the exception is swallowed and
                        // nothing happens.
                        startActivity(in);
                    } catch (ActivityNotFoundException e) {
                    }
                }
                isNeedReturn = true;
            } else if (url.startsWith(thisurl)) {// 如果跳转的是本页面
                // 则按默认方式加载
            }
            else if (url.startsWith(WebHtml.BaseUrl + WebHtml.loginUrl)) {
                ActivityJumpManager.toLoginActivity(getActivity());
                isNeedReturn = true;
            } else if (url.startsWith(WebHtml.BaseUrl + WebHtml.missionDetail)) {
                ActivityJumpManager.toMissionDetail(getActivity(), url);
                isNeedReturn = true;
            }
            else if (url.startsWith(WebHtml.BaseUrl + WebHtml.indexClassifyUrl)) {
                ActivityJumpManager.toAllClassifyActivity(getActivity(), url);
                isNeedReturn = true;
            } else if (url.startsWith(WebHtml.BaseUrl + WebHtml.setUserInfo)) {
                ActivityJumpManager.toSetUserInfo(getActivity(), url, ActivityJumpManager.requestCode_to_setUserInfo);
                isNeedReturn = true;
            } else if (url.startsWith(WebHtml.BaseUrl + WebHtml.myJianli)) {
                ActivityJumpManager.toMyResume(getActivity(), url, 1);
                isNeedReturn = true;
            } else if (url.startsWith(WebHtml.BaseUrl + WebHtml.inviteFriend)) {
                ActivityJumpManager.toInviteFriendActivity(getActivity());
                isNeedReturn = true;
            }
            else if (url.startsWith(WebHtml.BaseUrl + WebHtml.myWallet)) {
                ActivityJumpManager.toMyWallet(getActivity());
                isNeedReturn = true;
            } else if (url.startsWith(WebHtml.BaseUrl + WebHtml.qiandao)) {
                ActivityJumpManager.toSignInActivity(getActivity());
                isNeedReturn = true;
            } else if (url.startsWith(WebHtml.BaseUrl + WebHtml.giftCentre)) {
                ActivityJumpManager.toGiftCenter(getActivity(), ActivityJumpManager.requestCode_to_giftCenter);
                isNeedReturn = true;
            } else if (url.startsWith(WebHtml.BaseUrl + WebHtml.connectionService)) {
                ActivityJumpManager.toConnectionService(getActivity());
                isNeedReturn = true;
            } else if (url.startsWith(WebHtml.BaseUrl + WebHtml.rankingList)) {
                ActivityJumpManager.toRankingActivity(getActivity());
                isNeedReturn = true;
            }
            else if (url.startsWith(WebHtml.BaseUrl + WebHtml.parttime)) {
                ActivityJumpManager.toParttimeActivity(getActivity(), url);
                isNeedReturn = true;
            } else if (!thisurl.contains("/login.html") && url.startsWith(WebHtml.BaseUrl + WebHtml.indexFirstUrl)) {
                ActivityJumpManager.toAppMainActivity(getActivity(), IndexFirstFragment2.TAG);
                isNeedReturn = true;
            } else if (!thisurl.contains("/login.html") && url.startsWith(WebHtml.BaseUrl + WebHtml.indexNearByUrl)) {
                ActivityJumpManager.toAppMainActivity(getActivity(), IndexNearbyFragment.TAG);
                isNeedReturn = true;
            } else if (!thisurl.contains("/login.html") && url.startsWith(WebHtml.BaseUrl + WebHtml.indexClassifyUrl)) {
                ActivityJumpManager.toAppMainActivity(getActivity(), IndexClassifyFragment.TAG);
                isNeedReturn = true;
            } else if (!thisurl.contains("/login.html") && url.startsWith(WebHtml.BaseUrl + WebHtml.indexMyUrl)) {
                ActivityJumpManager.toAppMainActivity(getActivity(), IndexMyFragment.TAG);
                isNeedReturn = true;
            } else {
                // Links matching no known prefix are left to the overridable hook, whose return
                // value decides whether the WebView loads them.
                isNeedReturn = myShouldOverrideUrlLoading(view, url);
            }
            return isNeedReturn;
        }

        @SuppressLint("NewApi")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            myReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

            AppUtils.printLog_d("UrlTest", "onReceivedSslError");
            // Cancelling means a page with a certificate error is not loaded.
            handler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Re-enables the image loading that was deferred below KitKat, only once it is found
            // off.
            if (!myWebView.getSettings().getLoadsImagesAutomatically()) {
                myWebView.getSettings().setLoadsImagesAutomatically(true);// 加载图片
            }
        }

    };
    private Dialog myDialog;

    private WebChromeClient myWebChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // A value of 100 marks the end of the load.
            if (newProgress >= 100) {// 已经加载完成
                if (!haveError && loadView != null)// 若已经出错，则不要用showSuccess覆盖
                {
                    loadView.hide();
                }
                // Runs at every full load, including failed ones; the hook is empty here.
                loadEnd();
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            myReceivedTitle(title);
        }

        @Override
        public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the space asked for, for example a 1 MB request raises the quota to 2
            // MB.
            quotaUpdater.updateQuota(spaceNeeded * 2);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Alerts and confirms share myDialog, so an open one is dismissed before a new one
            // replaces it.
            if (myDialog != null && myDialog.isShowing()) {
                myDialog.dismiss();
            }
            View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_tv, null);
            TextView tv = (TextView) view1.findViewById(R.id.tv_tishi);
            tv.setText(message);
            // Returning true below tells the WebView the app handles the dialog, so the page's
            // script waits until result.confirm or result.cancel is called from a button.
            myDialog = DialogUtil.createOkCancleDialog1(view1, getActivity(), false, "提示", false, new OnClickListener() {

                @Override
                public void onClick(View v) {
                    myDialog.dismiss();
                    result.confirm();

                }
            });
            myDialog.show();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            if (myDialog != null && myDialog.isShowing()) {
                myDialog.dismiss();
            }
            View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_tv, null);
            TextView tv = (TextView) view1.findViewById(R.id.tv_tishi);
            tv.setText(message);
            myDialog = DialogUtil.createOkCancleDialog2(view1, getActivity(), "提示", new OnClickListener() {

                @Override
                public void onClick(View v) {
                    myDialog.dismiss();
                    result.confirm();
                }
            }, new OnClickListener() {

                @Override
                public void onClick(View v) {
                    myDialog.dismiss();
                    // Cancelling makes the page's confirm() call return false.
                    result.cancel();
                }
            });
            myDialog.show();
            return true;
        }

    };

    @Override
    public void loadAgain() {
        // Retries reload thisurl, not the URL that actually failed.
        startLoadHtml(thisurl);
    }

    public void startLoadHtml(String url) {
        // Cleared before loading so the new page's progress can hide the loading view again.
        haveError = false;// 当再加载一个新的页面后，将出错标志位去掉
        loadView.showLoading();
        myWebView.loadUrl(url);
    }

    /**
     * Empty hook for subclasses, called from onProgressChanged each time progress reaches 100.
     */
    public void loadEnd() {

    }

    /**
     * 在Activity中刷新页面时调用此方法
     */
    public void updateWeb() {
        // Same reload as loadAgain, for the hosting activity to call.
        startLoadHtml(thisurl);
    }
}
