/*
 * A static contact screen with one listener shared by the top bar's back image and the
 * online-service button. The listener tells the two apart by view id: back closes with the slide
 * animation, and the button opens the custom service screen.
 */
package com.dormevel.youzhuanjz.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.dormevel.youzhuanjz.ActivityJumpManager;
import com.dormevel.youzhuanjz.R;
import com.dormevel.youzhuanjz.widget.TopBarView;

/**
 * 联系我们：客服QQ、微信，及进入在线客服
 */
public class ConnectionService extends BaseActivity {

	private TopBarView top;
	private Button to_servicemm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connection_service);
		findview();
	}

	private void findview() {
		top = (TopBarView) findViewById(R.id.top_view);
		top.setTitle(getString(R.string.top_service_lx));
		top.setLeftImgVListener(clickListener);
		// The back image is hidden by default in TopBarView, so each screen makes it visible
		// itself.
		top.getIv_left().setVisibility(View.VISIBLE);

		to_servicemm = (Button) findViewById(R.id.to_servicemm);
		to_servicemm.setOnClickListener(clickListener);
	}

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == top.getIv_left().getId()) {
				finishActivity();
			} else if (v.getId() == to_servicemm.getId()) {
				ActivityJumpManager.toCustomServiceActivity(ConnectionService.this);
			}
		}
	};

}
