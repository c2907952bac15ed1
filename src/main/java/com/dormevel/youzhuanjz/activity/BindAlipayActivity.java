/*
 * Binds a payout account to the logged-in user after checking an SMS code sent to the user's
 * stored phone. Tapping the code button validates the phone, starts a 60-second countdown and
 * sends SendCode; a failed reply stops the countdown and re-enables the button. Save first checks
 * that code, account and name are filled, then sends CodeVerify, and only a success reply leads to
 * Updateinfo with the account and name. All three requests share httpListener, which tells them
 * apart by request index. A successful update stores the account locally and closes the screen.
 */
package com.dormevel.youzhuanjz.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dormevel.youzhuanjz.MyApplication;
import com.dormevel.youzhuanjz.R;
import com.dormevel.youzhuanjz.business.ClientApi;
import com.dormevel.youzhuanjz.business.HttpEventListener;
import com.dormevel.youzhuanjz.business.NetWorkException;
import com.dormevel.youzhuanjz.utils.AppUtils;
import com.dormevel.youzhuanjz.utils.DialogUtil;
import com.dormevel.youzhuanjz.utils.ParseJsonUtil;
import com.dormevel.youzhuanjz.utils.StringUtils;
import com.dormevel.youzhuanjz.widget.TopBarView;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定支付宝信息
 */
public class BindAlipayActivity extends BaseActivity {

    private TopBarView top;
    /**
     * et_code is sent with CodeVerify. et_account and et_name are only checked there and are sent
     * later by toBindAlipay.
     */
    private EditText et_account, et_name, et_code;
    /**
     * The listener on send_again is removed during the countdown and put back when the countdown
     * ends or the send fails.
     */
    private TextView tv_save, tv_bind, send_again;
    /**
     * ll_pay shows the already bound account and is hidden when none is stored.
     */
    private LinearLayout ll_pay;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches by view id. Both send and save use the phone stored in the user info, not
            // a typed number.
            if (v.getId() == top.getIv_left().getId()) {
                finishActivity();
            } else if (v.getId() == send_again.getId()) {
                String num = MyApplication.getInstance().getUserInfo().getPhone();
                SendCode(num);
            } else if (v.getId() == tv_save.getId()) {
                String num = MyApplication.getInstance().getUserInfo().getPhone();
                String code = et_code.getText().toString();
                CodeVerify(code, num);
            }
        }
    };
    /**
     * Kept so onDestroy and GetData can cancel the countdown.
     */
    private CountDownTimer myCountDownTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bindalipay);
        AppUtils.printLog_d("AAA", "onCreate");
        // findview must run first, since set_pay writes into ll_pay and tv_bind.
        findview();
        set_pay();
    }

    @Override
    protected void onDestroy() {
        // Stops the ticks so they no longer update send_again after the screen is gone.
        if (myCountDownTime != null) {
            myCountDownTime.cancel();
        }
        super.onDestroy();
    }

    private void set_pay() {

        String pay = MyApplication.getInstance().getUserInfo().getPay();
        if (StringUtils.isNull(pay)) {
            ll_pay.setVisibility(View.GONE);
        } else {
            ll_pay.setVisibility(View.VISIBLE);
            // Shows the stored account above the bound label, separated by a line break.
            tv_bind.setText(pay + "\n支付宝账号\t\t已绑定");
        }

    }

    private void findview() {
        top = (TopBarView) findViewById(R.id.top_view);
        top.setLeftImgVListener(clickListener);
        top.getIv_left().setVisibility(View.VISIBLE);
        top.setTitle(getString(R.string.bind_alipay));
        et_account = (EditText) findViewById(R.id.et_account);
        et_name = (EditText) findViewById(R.id.et_name);
        et_code = (EditText) findViewById(R.id.et_code);
        tv_save = (TextView) findViewById(R.id.tv_save);
        send_again = (TextView) findViewById(R.id.tv_getcode);
        tv_bind = (TextView) findViewById(R.id.tv_bind);
        ll_pay = (LinearLayout) findViewById(R.id.ll_pay);
        send_again.setOnClickListener(clickListener);
        tv_save.setOnClickListener(clickListener);
    }

    private HttpEventListener httpListener = new HttpEventListener() {

        // Any failed request lands here. NetWorkException gets the no-network text and everything
        // else gets the connection-failed text; the countdown is left running.
        @Override
        public void onError(Exception e, int i) {
            AppUtils.dismissProgress();
            if (e instanceof NetWorkException) {
                AppUtils.ShowToast(BindAlipayActivity.this, getString(R.string.not_network));
            } else {
                AppUtils.ShowToast(BindAlipayActivity.this, getString(R.string.link_fall));
            }

        }

        @Override
        public void onComplete(String reponse, int reqindex) {
            // Requests are told apart by the index passed to httpPostRequest, and each index is
            // checked on its own.
            if (reqindex == ClientApi.SendCode_num) {
                AppUtils.dismissProgress();
                GetData(reponse);
            }
            if (reqindex == ClientApi.CodeVerify_num) {
                AppUtils.dismissProgress();
                // A reply counts as verified when it contains "SUCCESS" or "success" anywhere.
                // Only then does the update request go out.
                if (reponse.contains("SUCCESS") || reponse.contains("success")) {
                    toBindAlipay();
                } else {
                    AppUtils.ShowToast(BindAlipayActivity.this, getString(R.string.verification_error));
                }
            }
            // No progress is dismissed here, since the verify branch already dismissed it before
            // toBindAlipay sent this request.
            if (reqindex == ClientApi.Updateinfo_num) {
                try {
                    JSONObject jsonObject = new JSONObject(reponse);
                    if (jsonObject.optString("result").equals("success")) {
                        AppUtils.ShowToast(BindAlipayActivity.this, getResources().getString(R.string.bind_alipay_ok));
                        // Stores the typed account in the cached user info, so later screens see
                        // it as bound after this screen closes.
                        MyApplication.getInstance().getUserInfo().setPay(et_account.getText().toString());
                        finishActivity();
                    } else {
                        // Codes that ParseJsonUtil flags as needing login offer a fresh login with
                        // the server's reason.
                        if (ParseJsonUtil.isNeedToLogin(jsonObject.optString("code"))) {
                            DialogUtil.toLoginAgainDialog(BindAlipayActivity.this, jsonObject.optString("reason"));
                        } else {
                            AppUtils.ShowToast(BindAlipayActivity.this, getResources().getString(R.string.bind_alipay_fail));
                        }
                    }
                } catch (JSONException e) {
                    // An unparseable reply is treated as a failed bind.
                    e.printStackTrace();
                    AppUtils.ShowToast(BindAlipayActivity.this, getResources().getString(R.string.bind_alipay_fail));
                }
            }
        }

        @Override
        public void onCancel() {
        }
    };

    protected void SendCode(String num) {
        // Checks for an empty phone first, then the format through AppUtils.isMobile. Only a
        // number passing both starts the countdown and the request.
        if (StringUtils.isNull(num)) {
            AppUtils.ShowToast(this, getString(R.string.seek_pwd_tips));
        } else if (!AppUtils.isMobile(num)) {
            Toast.makeText(this, getResources().getString(R.string.seek_pwd_tips3), Toast.LENGTH_SHORT).show();
        } else {
            // The countdown starts before the reply arrives, and GetData cancels it if the send
            // fails.
            setCountDownTimer();
            AppUtils.showProgress(this, getResources().getString(R.string.wait));
            RequestParams params = ClientApi.getParams("SendCode");
            params.put("contact", num);
            params.put("type", 0);
            ClientApi.httpPostRequest(ClientApi.Base_Url, ClientApi.SendCode_num, params, httpListener);
        }
    }

    protected void CodeVerify(String code, String num) {
        // Checks the code, then the account, then the name, and shows a message for the first one
        // missing. The verify request sends only the phone and the code.
        if (StringUtils.isNull(code)) {
            AppUtils.ShowToast(this, getString(R.string.input_verification_code));
        } else if (StringUtils.isNull(et_account.getText().toString())) {
            AppUtils.ShowToast(this, getString(R.string.input_verification_code_ali));
        } else if (StringUtils.isNull(et_name.getText().toString())) {
            AppUtils.ShowToast(this, getString(R.string.input_verification_code_name));
        } else {
            AppUtils.showProgress(this, getResources().getString(R.string.wait));
            RequestParams params = ClientApi.getParams("CodeVerify");
            params.put("contact", num);
            params.put("code", code);
            ClientApi.httpPostRequest(ClientApi.Base_Url, ClientApi.CodeVerify_num, params, httpListener);
        }
    }

    private void setCountDownTimer() {
        send_again.setEnabled(false);
        // Runs 60 seconds in total with one tick per second. The button stays disabled and without
        // a listener until onFinish or a failed send.
        myCountDownTime = new CountDownTimer(60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left; for example, 59,400 ms gives 59. A final tick under one
                // second gives 0 and is skipped, so the label shows 1 until onFinish.
                long millisecondNum = millisUntilFinished / 1000;
                if (millisecondNum > 0) {
                    // The count never exceeds 60 here, so % 61 leaves it unchanged; for example,
                    // 59 stays 59.
                    long milliseond = millisecondNum % 61;

                    send_again.setText(milliseond + getResources().getString(R.string.milliseond));
                    send_again.setOnClickListener(null);
                }
            }

            @Override
            public void onFinish() {
                // Restores the button's enabled state, label and listener.
                send_again.setEnabled(true);
                send_again.setText(getResources().getString(R.string.send_again));
                send_again.setOnClickListener(clickListener);
            }
        };
        myCountDownTime.start();
    }

    /**
     * Runs only after a verified code. The user's uid is sent as the token, together with the
     * entered account and account name.
     */
    protected void toBindAlipay() {
        RequestParams params = ClientApi.getParams("Updateinfo");
        params.put("token", MyApplication.getInstance().getUid());
        params.put("pay", et_account.getText().toString());
        params.put("pay_account_name", et_name.getText().toString());
        ClientApi.httpPostRequestAndUpdateToken(ClientApi.Base_Url, ClientApi.Updateinfo_num, params, httpListener, 0);
    }

    /**
     * A parse failure leaves jsonObject null, which takes the failure path like any non-success
     * result.
     */
    protected void GetData(String reponse) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(reponse);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject != null && jsonObject.optString("result").equals("success")) {
            AppUtils.ShowToast(this, getResources().getString(R.string.code_ok));
        } else {
            if (myCountDownTime != null) {
                // Cancelling means onFinish never runs, so the button's state, label and listener
                // are restored here by hand and the user can ask for a code again at once.
                myCountDownTime.cancel();
                send_again.setEnabled(true);
                send_again.setText(getResources().getString(R.string.send_again));
                send_again.setOnClickListener(clickListener);
            }
            AppUtils.ShowToast(this, getString(R.string.sendcode_error));

        }
    }

}
