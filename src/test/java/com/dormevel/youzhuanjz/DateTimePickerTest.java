/*
 * Opens SelectDateTimeDialog over a bare activity and turns its wheels with synthetic touch drags,
 * reading the date and time labels back after each turn. picked collects every date the dialog
 * hands back, in order, so later assertions index into it. The tests cover refusing a past time
 * unless setCanSetParseTime(true) is set, month lengths including a leap February, and pressing OK
 * without turning any wheel.
 */
package com.dormevel.youzhuanjz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dormevel.youzhuanjz.utils.SelectDateTimeDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The date-time picker on WheelViews. */
public class DateTimePickerTest extends AppTest {

	private final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private final List<Date> picked = new ArrayList<>();
	private SelectDateTimeDialog picker;
	private Dialog dialog;

	/**
	 * The year strings are passed to the dialog as given. With "2020" and "2099", one row up from
	 * 2020 shows 2099.
	 */
	private void open(String initial, String... years) throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		picker = new SelectDateTimeDialog(act, fmt.parse(initial), picked::add, years);
		picker.dialogShow(1);
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
	}

	/** The user drags wheel id up by rows rows (down when negative) and lets go. */
	private void spin(int id, int rows) {
		View wheel = dialog.findViewById(id);
		// Row height: 18 sp converted to pixels, times 2.2, truncated to an int. If 18 sp is 18
		// px, a row is 39 px.
		float row = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, wheel.getResources().getDisplayMetrics()) * 2.2f);
		long t = SystemClock.uptimeMillis();
		// The finger moves from y 400 to 400 − rows × row, so a positive rows value drags upward.
		float y = 400, to = y - rows * row;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 50, to, 0));
		// A second move at the same spot, 800 ms later, makes the release carry no speed, so the
		// wheel settles instead of flinging on.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 50, to, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 50, to, 0));
		// Lets the wheel's settling run on the looper before its label is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private String shown(int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void pickDateAndTimeButNotThePast() throws Exception {
		open("2020-03-10 10:00", "2020", "2099");
		assertEquals("2020-03-10", shown(R.id.tv_date));
		assertEquals("10:00", shown(R.id.tv_time));
		dialog.findViewById(R.id.dialog_ensure_button_sure).performClick();
		// 2020 is in the past, so OK is refused and nothing is handed back.
		assertEquals("不能设置过去的时间", ShadowToast.getTextOfLatestToast());
		assertTrue(picked.isEmpty());

		spin(R.id.wheel_year, 1);
		assertEquals("2099-03-10", shown(R.id.tv_date));
		dialog.findViewById(R.id.view_time).performClick();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.time_content_view).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.date_content_view).getVisibility());
		spin(R.id.wheel_hour, 2);
		// Hour 10 goes up two rows to 12, and minute 00 goes down five rows to 55, wrapping past
		// zero.
		spin(R.id.wheel_minute, -5);
		assertEquals("12:55", shown(R.id.tv_time));
		dialog.findViewById(R.id.dialog_ensure_button_sure).performClick();
		assertEquals(fmt.parse("2099-03-10 12:55"), picked.get(0));

		// Past times are allowed from here on, so the 2020 date is accepted.
		picker.setCanSetParseTime(true);
		dialog.findViewById(R.id.view_date).performClick();
		spin(R.id.wheel_year, -1);
		dialog.findViewById(R.id.dialog_ensure_button_sure).performClick();
		assertEquals(fmt.parse("2020-03-10 12:55"), picked.get(1));
		dialog.findViewById(R.id.dialog_ensure_button_cancel).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void dayWheelFollowsTheMonthLength() throws Exception {
		open("2024-03-15 08:00", "2024", "2025");
		spin(R.id.wheel_day, 16);
		// 15 plus 16 rows gives the 31st.
		assertEquals("2024-03-31", shown(R.id.tv_date));
		spin(R.id.wheel_month, 1);
		// April has no 31st, so the day is lowered to 30.
		assertEquals("2024-04-30", shown(R.id.tv_date)); // April has 30 days
		spin(R.id.wheel_month, 1);
		spin(R.id.wheel_day, 1);
		// May keeps the 30th, and one more row reaches the 31st.
		assertEquals("2024-05-31", shown(R.id.tv_date)); // May has 31
		spin(R.id.wheel_month, -3);
		// May minus three rows is February; the 31st is lowered to 2024's last day, the 29th.
		assertEquals("2024-02-29", shown(R.id.tv_date)); // a leap February
		spin(R.id.wheel_day, 1);
		// Past the month's last day, the day wheel wraps back to the 1st.
		assertEquals("2024-02-01", shown(R.id.tv_date)); // and no more
		spin(R.id.wheel_day, -1);
		// One row down returns to the 29th, and moving to 2025 lowers it to the 28th.
		spin(R.id.wheel_year, 1);
		assertEquals("2025-02-28", shown(R.id.tv_date)); // not in 2025
	}

	@Test
	public void okAtOnceHandsBackTheOpeningDay() throws Exception {
		// Month-end days check that pressing OK at once keeps the opening day, not one moved by
		// the month's length.
		for (String day : new String[] {"2031-04-30 21:40", "2031-12-31 10:00"}) {
			open(day, "2031", "2032");
			picker.setCanSetParseTime(true);
			dialog.findViewById(R.id.dialog_ensure_button_sure).performClick();
			assertEquals(fmt.parse(day), picked.get(picked.size() - 1));
		}
		open("2031-06-14 07:30", "2031", "2032");
		spin(R.id.wheel_day, 16);
		assertEquals("2031-06-30", shown(R.id.tv_date));
		// 14 plus 16 is the 30th, and one more row wraps to the 1st.
		spin(R.id.wheel_day, 1);
		assertEquals("2031-06-01", shown(R.id.tv_date)); // June has no 31st
	}
}
