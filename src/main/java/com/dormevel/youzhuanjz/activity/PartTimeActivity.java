/*
 * Shows the page from the intent extra "link" in a WebView, set up through the inherited thisurl,
 * myWebView and loadView fields and the inherited init and load methods. The top bar's right text
 * opens the contact-service screen, and the page's JavaScript shows or hides that text by calling
 * sendParttimeType on the object it registers as "AndroidWebView".
 */
package com.dormevel.youzhuanjz.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.dormevel.youzhuanjz.ActivityJumpManager;
import com.dormevel.youzhuanjz.R;
import com.dormevel.youzhuanjz.utils.AppUtils;
import com.dormevel.youzhuanjz.widget.LoadTipView;
import com.dormevel.youzhuanjz.widget.TopBarView;

public class PartTimeActivity extends BaseWebActivity {

    private TextView right_tv;
    private TopBarView top;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_layout);

        // thisurl must be set before startLoadHtml, which is called after findview.
        thisurl = getIntent().getStringExtra("link");
        AppUtils.printLog_d("UrlTest", "PartTimeActivity thisurl--" + thisurl);

        findview();
        startLoadHtml();
    }

    private void findview() {
        top = (TopBarView) findViewById(R.id.top_view);
        top.setLeftImgVListener(backClickListener);
        top.getIv_left().setVisibility(View.VISIBLE);
        top.setTitle("我的兼职");
        
        right_tv = top.getTv_right();
        right_tv.setText("联系我们");
        right_tv.setTextColor(Color.parseColor("#404040"));
        right_tv.setTextSize(15);
        right_tv.setOnClickListener(clickListener);
        // myWebView and loadView are assigned here, before the inherited initWebViewSetting and
        // initLoadView calls run.
        myWebView = (WebView) findViewById(R.id.mywebview);
        loadView = (LoadTipView) findViewById(R.id.loadView);
        initWebViewSetting();
        // Page scripts reach this object as AndroidWebView; only its methods marked with
        // @JavascriptInterface can be called.
        myWebView.addJavascriptInterface(new JsInterface(PartTimeActivity.this), "AndroidWebView");

        initLoadView();
    }


    /**
     * 联系我们
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ActivityJumpManager.toConnectionService(PartTimeActivity.this);
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finishActivity();
        }
    };

    public class JsInterface {
        private Context mContext;

        public JsInterface(Context context) {
            mContext = context;
        }

        @JavascriptInterface
        public void sendParttimeType(final String info) {

            // Bridge calls arrive on a WebView background thread, so the view change is posted to
            // the UI thread.
            PartTimeActivity.this.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    // "2" shows the contact text, "1" hides it, and any other value leaves it as
                    // it is.
                    if (info.equals("2")) {
                        right_tv.setVisibility(View.VISIBLE);
                    } else if(info.equals("1")) {
                        right_tv.setVisibility(View.GONE);
                    }

                }
            });
        }
    }
}
