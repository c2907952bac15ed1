/*
 * Builds an invite screen around one share link. onCreate appends the user's invitation code to
 * the base link when there is one, then findview wires every view to a single click listener and
 * init_copy fills a ShareModel from that link. Clicks on the SMS, WeChat, WeChat Moments and QQ
 * entries hand the link or the model to the SMS app or to ShareUtil, and the copy button puts the
 * link on the clipboard. The link must be final before findview runs, because the text view, the
 * model and every handler read shareLink.
 */
package com.dormevel.youzhuanjz.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dormevel.youzhuanjz.MyApplication;
import com.dormevel.youzhuanjz.R;
import com.dormevel.youzhuanjz.model.ShareModel;
import com.dormevel.youzhuanjz.utils.ShareUtil;
import com.dormevel.youzhuanjz.utils.StringUtils;
import com.dormevel.youzhuanjz.widget.TopBarView;
import com.dormevel.youzhuanjz.AppConst;

public class InviteFriendActivity extends BaseActivity {

    private TextView invite_phone, invite_wechat, invite_wechat_friend,
            invite_qq, tv_txt, tv_code;
    private Button bt_copy;
    private TopBarView top;
    private ShareUtil shareUtil;
    private ShareModel shareModel;
    /**
     * shareLink starts as AppConst.shareLink and may gain a query parameter in onCreate; code is
     * the user's invitation code and may be null or empty.
     */
    private String shareLink, code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invitefriendactivity);
        shareLink = AppConst.shareLink;
        code = MyApplication.getInstance().getUserInfo().getYaoqingCode();
        // For example, code "AB12" turns the link into the base link followed by "?recdCode=AB12".
        // With no code the base link is used unchanged.
        if (!StringUtils.isNull(code))
            shareLink += "?recdCode=" + code;
        // This runs after the link is complete, so the displayed text and the share model both
        // carry the invitation code.
        findview();
    }

    private void findview() {
        top = (TopBarView) findViewById(R.id.top_view);
        top.setTitle(getString(R.string.invite_friend));
        top.setLeftImgVListener(clickListener);
        top.getIv_left().setVisibility(View.VISIBLE);
        invite_phone = (TextView) findViewById(R.id.invite_phone);
        invite_wechat = (TextView) findViewById(R.id.invite_wechat);
        invite_wechat_friend = (TextView) findViewById(R.id.invite_wechat_friend);
        invite_qq = (TextView) findViewById(R.id.invite_qq);
        bt_copy = (Button) findViewById(R.id.bt_copy);
        tv_txt = (TextView) findViewById(R.id.tv_txt);
        tv_code = (TextView) findViewById(R.id.tv_code);
        bt_copy.setOnClickListener(clickListener);
        invite_phone.setOnClickListener(clickListener);
        invite_wechat.setOnClickListener(clickListener);
        invite_wechat_friend.setOnClickListener(clickListener);
        invite_qq.setOnClickListener(clickListener);
        shareUtil = new ShareUtil(this);
        tv_txt.setText(shareLink);
        // The code label is filled only when a code exists; otherwise it is set to an empty
        // string.
        if (!StringUtils.isNull(code))
            tv_code.setText("邀请码："+code);
        else
            tv_code.setText("");

        init_copy();
    }


    private void init_copy() {
        shareModel = new ShareModel();
        shareModel.setTitle("有赚兼职");
        shareModel.setLink(shareLink);
        shareModel.setContent("上有赚兼职，天下没有难找的兼职！");
        shareModel.setWbContent("上有赚兼职，天下没有难找的兼职！" + shareLink);
        shareModel.setShareImg(true);
        shareModel.setShareImgIsLogo(true);
    }

    private void sendSMS(String webUrl) {
        String smsBody = "上有赚兼职，天下没有难找的兼职！" + '\n' + webUrl;
        // The "smsto:" URI has no number, so the user picks the recipient, and the "sms_body"
        // extra prefills the message. Intent.setType clears the data URI set by the constructor,
        // so the intent is resolved by the SMS/MMS MIME type.
        Uri smsToUri = Uri.parse("smsto:");
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
        sendIntent.putExtra("sms_body", smsBody);
        sendIntent.setType("vnd.android-dir/mms-sms");
        startActivityForResult(sendIntent, 1002);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Views are told apart by their layout ids; a click whose id matches none of these
            // branches does nothing.
            if (v.getId() == top.getIv_left().getId()) {
                finishActivity();
            } else if (v.getId() == invite_phone.getId()) {
                sendSMS(shareLink);
            } else if (v.getId() == invite_wechat.getId()) {
                shareUtil.shareWechat(shareModel);
            } else if (v.getId() == invite_wechat_friend.getId()) {
                shareUtil.shareWechatMoments(shareModel);
            } else if (v.getId() == invite_qq.getId()) {
                shareUtil.shareQQ(shareModel);
            } else if (v.getId() == bt_copy.getId()) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The copied text is the full shareLink, including any recdCode parameter.
                cmb.setText(shareLink);
                Toast.makeText(InviteFriendActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
            }
        }
    };
}
