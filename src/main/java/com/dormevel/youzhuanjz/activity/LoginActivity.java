/*
 * Hosts the web login page and bridges it to native code. onCreate clears the stored token, resets
 * the app's UserInfo, loads the login URL and starts a one-shot Baidu location request. Each time
 * a page finishes loading, loadEnd pushes the saved phone and the device UUID into the page's
 * JavaScript. The page calls back through JsInterface, registered as "AndroidWebView"; its methods
 * post to myHandler, which stores the uid and phone and, on state "1", opens the main screen.
 * Location data goes to the page through sendDingWeiInfo only after both the uid has arrived and
 * the location attempt has ended, in either order.
 */
package com.dormevel.youzhuanjz.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.dormevel.youzhuanjz.ActivityJumpManager;
import com.dormevel.youzhuanjz.MyApplication;
import com.dormevel.youzhuanjz.R;
import com.dormevel.youzhuanjz.business.WebHtml;
import com.dormevel.youzhuanjz.model.UserInfo;
import com.dormevel.youzhuanjz.push.DeviceUuidFactory;
import com.dormevel.youzhuanjz.userlocation.BaiduLoactionUtils;
import com.dormevel.youzhuanjz.userlocation.LocationCallBack;
import com.dormevel.youzhuanjz.utils.AppUtils;
import com.dormevel.youzhuanjz.utils.SharedPreferencesUtil;
import com.dormevel.youzhuanjz.utils.StringUtils;
import com.dormevel.youzhuanjz.widget.LoadTipView;

import java.text.DecimalFormat;

public class LoginActivity extends BaseWebActivity {

    /**
     * Time of the last back press that showed the exit toast; 0 means the first press always shows
     * it.
     */
    private long exitTime = 0;

    private BaiduLoactionUtils locationUtils;
    private SharedPreferencesUtil spu;
    /**
     * addr and diquStr are filled from the location fix. They stay "" if location fails and are
     * then sent to the page as empty strings.
     */
    private String addr = "";
    private String diquStr = "";
    /**
     * Read from the launching intent (possibly null) and passed unchanged to the main activity
     * after login.
     */
    private String whatPush = "";
    private String extraStr = "";
    /**
     * These two flags form a join: whichever of the uid handler or the location callback sets its
     * flag second is the one that triggers sendDingWeiInfo.
     */
    private boolean isGetUidOver = false;
    private boolean isDingweiOver = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        thisurl = WebHtml.BaseUrl + WebHtml.loginUrl;
        AppUtils.printLog_d("UrlTest", "thisurl--" + thisurl);
        whatPush = getIntent().getStringExtra("what_push");
        extraStr = getIntent().getStringExtra("extraStr");
        findview();
        spu = SharedPreferencesUtil.getInstance(this);
        // The token is cleared so that no earlier uid stays stored until sendTheUid supplies a new
        // one.
        spu.add("token", "");
        startLoadHtml();
        MyApplication.getInstance().setUserInfo(new UserInfo());
        getLocationInfo();
    }

    @Override
    public void loadEnd() {
        super.loadEnd();

        String phone = spu.get("phone");
        if (!StringUtils.isNull(phone)) {
            AppUtils.printLog_d("UrlTest", "给web传递phone getPhoneNumber  phone:" + phone);
            // This prefills the page with the phone saved by an earlier sendTheUid message. It is
            // skipped when no phone has been saved yet.
            myWebView.loadUrl("javascript:getPhoneNumber(\"" + phone + "\")");
        }
        String deviceid = new DeviceUuidFactory(this).getDeviceUuid().toString();

        AppUtils.printLog_d("UrlTest", "给web传递 设备号和设备类型  getDeviceId  deviceid:" + deviceid);
        myWebView.loadUrl("javascript:getDeviceId(\"android\",\"" + deviceid + "\")");
    }


    private void findview() {
        myWebView = (WebView) findViewById(R.id.mywebview);
        loadView = (LoadTipView) findViewById(R.id.loadView);
        initWebViewSetting();
        initLoadView();
        // WebView runs JavaScript interface methods on a background thread. That is why
        // JsInterface only posts messages, and myHandler does the field and UI work on the main
        // thread.
        myWebView.addJavascriptInterface(new JsInterface(this),
                "AndroidWebView");
    }

    @Override
    public boolean myShouldOverrideUrlLoading(WebView view, String url) {
        // Navigation to a URL containing "/index.html" or "/position.html" (for example
        // ".../position.html?x=1") is never loaded. Instead it asks the page for its login data
        // through sendAndroidMsg. Any other URL becomes thisurl and is loaded through
        // startLoadHtml. Returning true means the WebView never navigates on its own.
        if (url.contains("/index.html") || url.contains("/position.html")) {
            // 点击登录按钮，或者，判断到了登录首页面
            AppUtils.showProgress(this, "正在登录");
            useJsFun();
        } else {
            thisurl = url;
            startLoadHtml();
        }
        return true;
    }


    /**
     * 调用Js方法
     */
    public void useJsFun() {
        AppUtils.printLog_d("UrlTest", "useJsFun");
        myWebView.loadUrl("javascript:sendAndroidMsg()");
    }

    /**
     * 传递定位数据
     */
    public void sendDingWeiInfo() {
        MyApplication app = MyApplication.getInstance();
        double lng = app.getLongitude();
        double lat = app.getLatitude();
        String cityName = app.getCityName();
        String deviceid = new DeviceUuidFactory(this).getDeviceUuid().toString();
        AppUtils.printLog_d("UrlTest", "sendDingWeiInfo deviceid:" + deviceid);
        // The page's AndroidPosition function is called with lng, lat, cityName, "android",
        // deviceid, addr and diquStr, each as a quoted string. The doubles are converted by
        // concatenation, so 116.4 becomes "116.4".
        myWebView.loadUrl("javascript:AndroidPosition(\"" + lng + "\",\""
                + lat + "\",\"" + cityName + "\",\"" + "android" + "\",\""
                + deviceid + "\",\"" + addr + "\",\"" + diquStr + "\")");
    }

    // 监听按键，后退键返回上个网页，已无上个网页时连按两次退出应用。
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (myWebView.canGoBack()) {
                if (myWebView.canGoBack()) {
                    myWebView.goBack();
                } else
                    finishActivity();
            } else {
                // Example: a press at t=10000 shows the toast and records 10000. A press at
                // t=11500 is 1500 ms later, so the process exits. A press at t=12500 would instead
                // show the toast again.
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    Toast.makeText(getApplicationContext(), R.string.exit,
                            Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    System.exit(0);
                }
            }
            // The back key is consumed here, so the default back handling never runs for it.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.printLog_d("UrlTest", "LoginAc onDestroy");
    }

    private class JsInterface {

        private Context mContext;

        public JsInterface(Context context) {
            this.mContext = context;
        }

        @JavascriptInterface
        public void sendTheUid(final String uid, final String lp) {
            AppUtils.printLog_d("UrlTest", "sendTheUid phone:" + lp);
            Message msg = new Message();
            msg.what = 1;
            Bundle bundle = new Bundle();
            bundle.putString("uid", uid);
            bundle.putString("phone", lp);
            msg.setData(bundle);
            myHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void isHandleDingWeiOver(String state) {
            AppUtils.printLog_d("UrlTest", "isHandleDingWeiOver:" + state);
            Message msg = new Message();
            msg.what = 2;
            msg.obj = state;
            myHandler.sendMessage(msg);
        }
    }


    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A phone is saved even when the uid is empty. An empty uid leaves isGetUidOver false,
            // so location data is never sent.
            if (msg.what == 1) {
                Bundle data = msg.getData();
                if (data != null) {
                    String uid = data.getString("uid");
                    String phone = data.getString("phone");
                    if (!StringUtils.isNull(phone))
                        spu.add("phone", phone);
                    if (!StringUtils.isNull(uid)) {
                        isGetUidOver = true;
                        MyApplication.getInstance().setUid(uid);
                        MyApplication.getInstance().setDeviceid(new DeviceUuidFactory(LoginActivity.this).getDeviceUuid().toString());
                        spu.add("token", uid);
                        if (isGetUidOver && isDingweiOver) {
                            sendDingWeiInfo();
                        }
                    }
                }

            } else if (msg.what == 2) {
                String state = (String) msg.obj;
                // Every state dismisses the progress dialog, but only "1" moves on to the main
                // activity. Any other state leaves the user on the login page.
                AppUtils.dismissProgress();
                if (state.equals("1")) {
                    ActivityJumpManager.toAppMainActivity(LoginActivity.this, whatPush, extraStr);
                    finish();
                }
            }
        }

        ;
    };


    private void getLocationInfo() {
        // The flag is reset before the request starts, so the join waits for this request's
        // result.
        isDingweiOver = false;

        locationUtils = new BaiduLoactionUtils(this, new LocationCallBack() {
            @Override
            public void onCurrentLocation(BDLocation location) {
                double lat = location.getLatitude();
                double lng = location.getLongitude();
                String cityName = location.getCity();
                addr = location.getAddrStr();
                diquStr = location.getDistrict();
                DecimalFormat df = new DecimalFormat("0.00000");
                AppUtils.printLog_d("UrlTest", "baidu:lat:" + df.format(lat));
                AppUtils.printLog_d("UrlTest", "baidu:lng:" + df.format(lng));
                AppUtils.printLog_d("UrlTest", "baidu:cityName：" + cityName);
                AppUtils.printLog_d("UrlTest", "baidu:addr：" + addr);
                AppUtils.printLog_d("UrlTest", "baidu:District：" + diquStr);
                // The locator is destroyed inside its first callback and the field is nulled, so
                // only the first result is used.
                locationUtils.destroy();
                locationUtils = null;
                MyApplication app = MyApplication.getInstance();
                app.setLatitude(lat);
                app.setLongitude(lng);
                app.setCityName(cityName);
                // The city name is also persisted under "cityName" in SharedPreferences.
                SharedPreferencesUtil.getInstance(LoginActivity.this).add("cityName", cityName);
                isDingweiOver = true;
                if (isGetUidOver && isDingweiOver) {
                    sendDingWeiInfo();
                }
            }

            @Override
            public void providerDisabled() {
                AppUtils.printLog_d("UrlTest", "baidu:定位失败");
                locationUtils.destroy();
                locationUtils = null;
                // A failed location still counts as finished, so login is not held back.
                // sendDingWeiInfo then sends whatever coordinates and city MyApplication already
                // holds.
                isDingweiOver = true;
                if (isGetUidOver && isDingweiOver) {
                    sendDingWeiInfo();
                }
            }
        });
        locationUtils.start();
    }

    @Override
    public void finishByBroadcase() {

    }
}
