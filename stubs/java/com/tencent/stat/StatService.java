// Stand-in for Tencent MTA analytics (com.tencent.stat.StatService): nothing to send.
package com.tencent.stat;

import android.content.Context;

public class StatService {

	public static void trackCustomEvent(Context context, String eventId, String... args) {
	}
}
