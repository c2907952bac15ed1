/*
 * Shows a splash layout for 1500 ms, then routes the user. If the "notFirst" preference is "true",
 * a saved token restores the session on MyApplication before the main screen opens; without a
 * token the main screen opens with no session. Any other "notFirst" value leads to the
 * introduction screen. The push extras what_push and extraStr are passed through unchanged to the
 * main screen.
 */
package com.dormevel.youzhuanjz.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.dormevel.youzhuanjz.ActivityJumpManager;
import com.dormevel.youzhuanjz.MyApplication;
import com.dormevel.youzhuanjz.R;
import com.dormevel.youzhuanjz.model.UserInfo;
import com.dormevel.youzhuanjz.push.DeviceUuidFactory;
import com.dormevel.youzhuanjz.utils.SharedPreferencesUtil;
import com.dormevel.youzhuanjz.utils.StringUtils;
import com.tencent.stat.StatService;

public class StartActivity extends Activity {

    private final String TAG = "StartActivity";
    private String whatPush = "";//the param from push
    private String extraStr = "";//the param from push
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.start);
        StatService.trackCustomEvent(StartActivity.this, "onCreate", "");
        
        // Both extras are null when the launch did not come from a push; they are forwarded
        // without checks.
        whatPush = getIntent().getStringExtra("what_push");
        extraStr = getIntent().getStringExtra("extraStr");
        
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                
                SharedPreferencesUtil spu = SharedPreferencesUtil.getInstance(StartActivity.this);
                if (spu.get("notFirst").equals("true")) {
                    
                    String token = spu.get("token");
                    String cityname = spu.get("cityName");
                    if(!StringUtils.isNull(token)){
                        
                	MyApplication app =MyApplication.getInstance();
	    	    	// Rebuilds the session from preferences: a fresh UserInfo, the device id, the
	    	    	// saved token as the uid that other screens send as "token", and the saved
	    	    	// city name.
	    	    	app.setUserInfo(new UserInfo());
	    	    	app.setDeviceid(new DeviceUuidFactory(StartActivity.this).getDeviceUuid().toString());
	    	    	app.setUid(token);
	    	    	app.setCityName(cityname);
	    	    	ActivityJumpManager.toAppMainActivity(StartActivity.this,whatPush,extraStr);
                    }else{
                        ActivityJumpManager.toAppMainActivity(StartActivity.this,whatPush,extraStr);
                    }
                   
                } else {
                    ActivityJumpManager.toIntroduceActivity(StartActivity.this);
                }
                
                // Finishing removes the splash from the back stack, so pressing back on the next
                // screen does not return here.
                StartActivity.this.finish();

            }
        }, 1500L);

    }
    
}
