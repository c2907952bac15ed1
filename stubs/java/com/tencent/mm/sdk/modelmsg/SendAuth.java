// Stand-in for the legacy WeChat SDK's SendAuth (com.tencent.mm.sdk.modelmsg): the sign-in request and response.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

	public static class Req extends BaseReq {
		public String scope;
		public String state;
	}

	public static class Resp extends BaseResp {
		public String code;

		/** 1: the sign-in command type. */
		@Override
		public int getType() {
			return 1;
		}
	}
}
