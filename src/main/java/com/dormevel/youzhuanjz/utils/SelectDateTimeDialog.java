/*
 * Builds a modal date-and-time picker with five scroll wheels (year, month, day, hour, minute) in
 * a dialog that has a date panel and a time panel, one shown at a time. The constructors store the
 * starting date, the optional year list and the callback, then build the whole view tree at once.
 * The dialog appears only when dialogShow is called. When any wheel stops scrolling, the date or
 * time header text is rewritten, and a month or year change rebuilds the day list to that month's
 * length. The confirm button reads the five wheels back into a Date and passes it to the callback,
 * rejecting past times unless allowed.
 */
package com.dormevel.youzhuanjz.utils;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dormevel.youzhuanjz.R;
import com.dormevel.youzhuanjz.callback.SelectDateTimeCallback;
import com.dormevel.youzhuanjz.widget.pickview.OnWheelScrollListener;
import com.dormevel.youzhuanjz.widget.pickview.StrericWheelAdapter;
import com.dormevel.youzhuanjz.widget.pickview.WheelView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Every wheel and panel is kept in a field, so the getters read the live wheel positions; no
 * selected value is stored between scrolls.
 */
public class SelectDateTimeDialog {
    private Dialog dialog;
    private Context context;
    private SelectDateTimeCallback callback;
    /**
     * Replaced by the date given to either constructor. It sets the wheels' starting positions and
     * the header texts, and it does not change as the wheels move.
     */
    private Date currentDate = new Date();
    private WheelView wheel_year, wheel_day, wheel_hour, wheel_month, wheel_minute;
    private RelativeLayout view_date, view_time;
    private View line_date, line_time;
    private LinearLayout date_content_view, time_content_view;
    private TextView tv_date, tv_time;
    /**
     * True while the date panel is visible. The tab click handler uses it to skip re-showing the
     * panel that is already on screen.
     */
    private boolean isDateContentShow = true;
    /**
     * Optional labels for the year wheel. When null, the wheel offers only the starting year and
     * the year after it.
     */
    private String[] years = null;
    /**
     * When false, confirming a time earlier than the moment of the click shows a warning instead
     * of calling back.
     */
    private boolean canSetParseTime = false;

    /**
     * Builds the dialog at once, so initalDate must be non-null. The year wheel then holds the
     * starting year and the next one.
     */
    public SelectDateTimeDialog(Context context, Date initalDate, SelectDateTimeCallback callback) {
        this.context = context;
        this.callback = callback;
        this.currentDate = initalDate;
        creakDialog();
    }

    /**
     * Years must be assigned before creakDialog runs, because the year wheel is filled from it
     * during construction. Entries are compared with the year as plain strings such as "2024".
     */
    public SelectDateTimeDialog(Context context, Date initalDate,
                                SelectDateTimeCallback callback, String[] years) {
        this.context = context;
        this.callback = callback;
        this.currentDate = initalDate;
        this.years = years;
        creakDialog();
    }

    /**
     * Inflates the layout, sends every click to viewClick and fills the wheels. Calling it again
     * builds a fresh view and dialog and replaces the fields.
     */
    public void creakDialog() {
        View parentView = LayoutInflater.from(context).inflate(R.layout.dialog_select_datetime, null);
        view_date = parentView.findViewById(R.id.view_date);
        view_time = parentView.findViewById(R.id.view_time);
        tv_date = (TextView) parentView.findViewById(R.id.tv_date);
        tv_time = (TextView) parentView.findViewById(R.id.tv_time);
        line_date = parentView.findViewById(R.id.line_date);
        line_time = parentView.findViewById(R.id.line_time);
        date_content_view = (LinearLayout) parentView.findViewById(R.id.date_content_view);
        time_content_view = (LinearLayout) parentView.findViewById(R.id.time_content_view);

        // The headers start in the same shape that getSelectedDate and getSelectedTime produce,
        // for example "2024-02-09" and "08:05".
        tv_date.setText(DateTimeUtil.GetDateStr(currentDate, "yyyy-MM-dd"));
        tv_time.setText(DateTimeUtil.GetDateStr(currentDate, "HH:mm"));
        view_date.setOnClickListener(viewClick);
        view_time.setOnClickListener(viewClick);
        initWheelView(parentView);
        dialog = new Dialog(context, R.style.custom_dialog);
        Button sureButton = (Button) parentView.findViewById(R.id.dialog_ensure_button_sure);
        sureButton.setOnClickListener(viewClick);
        Button cancelButton = (Button) parentView.findViewById(R.id.dialog_ensure_button_cancel);
        cancelButton.setOnClickListener(viewClick);
        // Back presses and outside taps do not close the dialog; only the cancel button or
        // dialogDimess do.
        dialog.setCancelable(false);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The width is four fifths of the screen width: a 1080-pixel display gives 1080 * 4 / 5 =
        // 864 pixels, and integer division drops any fraction.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dm.widthPixels * 4 / 5, LinearLayout.LayoutParams.MATCH_PARENT);
        dialog.setContentView(parentView, lp);
    }

    /**
     * Takes a View visibility constant. If the time tab is hidden, the time panel can still be
     * opened through dialogShow with a value other than 1.
     */
    public void setViewTimeVisible(int visiable) {
        view_time.setVisibility(visiable);
    }

    public void setCanSetParseTime(boolean canOrnot) {
        this.canSetParseTime = canOrnot;
    }

    private void initWheelView(View parentView) {
        // Date.getYear counts from 1900, so adding 1900 gives the calendar year, for example 124
        // becomes 2024.
        int year = currentDate.getYear() + 1900;
        String[] content;

        //年份
        wheel_year = (WheelView) parentView.findViewById(R.id.wheel_year);
        int currentItem = 0;
        if (years != null) {
            wheel_year.setAdapter(new StrericWheelAdapter(years));
            String yearStr = "" + year;
            // The loop does not stop at a match, so with duplicate entries the last one wins. With
            // no match, the wheel stays at index 0.
            for (int i = 0; i < years.length; i++) {
                if (yearStr.equals(years[i])) {
                    currentItem = i;
                }
            }
            wheel_year.setCurrentItem(currentItem);
        } else {
            // Two entries starting from the current year, for example 2024 gives "2024" and
            // "2025".
            content = getNumStrArray(2, year);
            wheel_year.setAdapter(new StrericWheelAdapter(content));
            wheel_year.setCurrentItem(0);
        }


        // Unlike the other four wheels, the year list does not wrap, so scrolling stops at the
        // first and last year.
        wheel_year.setCyclic(false);//是否可循环滑动
        wheel_year.setInterpolator(new AnticipateOvershootInterpolator());
        wheel_year.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // A year change affects only February's length, for example moving from 2024 to
                // 2025 shortens the list from 29 to 28 days.
                wheel_day.setAdapter(new StrericWheelAdapter(getNumStrArray(getMaxDay(wheel_year.getCurrentItemValue(), wheel_month.getCurrentItemValue()), 1)));
                tv_date.setText(getSelectedDate());
            }
        });

        //天
        wheel_day = (WheelView) parentView.findViewById(R.id.wheel_day);
        // Starts with the opening month's days. The list is rebuilt for the real month length
        // after the month or year wheel scrolls.
        content = getNumStrArray(getMaxDay(year + "", (currentDate.getMonth() + 1) + ""), 1);
        wheel_day.setAdapter(new StrericWheelAdapter(content));
        // The day list starts at "01", so the index is the day of the month minus one.
        wheel_day.setCurrentItem(currentDate.getDate() - 1);
        wheel_day.setCyclic(true);
        wheel_day.setInterpolator(new AnticipateOvershootInterpolator());
        wheel_day.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                tv_date.setText(getSelectedDate());
            }
        });

        //月份
        wheel_month = (WheelView) parentView.findViewById(R.id.wheel_month);
        content = getNumStrArray(12, 1);
        wheel_month.setAdapter(new StrericWheelAdapter(content));
        // Date.getMonth is zero-based, which matches a list starting at "01": March is 2 and shows
        // "03".
        wheel_month.setCurrentItem(currentDate.getMonth());
        wheel_month.setCyclic(true);
        wheel_month.setInterpolator(new AnticipateOvershootInterpolator());
        wheel_month.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                int maxDayNum = getMaxDay(wheel_year.getCurrentItemValue(),
                        wheel_month.getCurrentItemValue());
                String[] contents = getNumStrArray(maxDayNum, 1);
                wheel_day.setAdapter(new StrericWheelAdapter(contents));

                // setAdapter keeps the day index inside the new list, so a day past the month's
                // end becomes its last day, e.g. the 31st becomes February 28 or 29. The check
                // below does the same for a 30-day month.
                if (maxDayNum == 30) {
                    int currentDayIndex = wheel_day.getCurrentItem();
                    if (currentDayIndex == 30) {
                        wheel_day.setCurrentItem(currentDayIndex - 1);
                    }
                }
                tv_date.setText(getSelectedDate());
            }
        });

        wheel_hour = (WheelView) parentView.findViewById(R.id.wheel_hour);
        // Hours run from "00" to "23", so the index equals the hour. The minute wheel below works
        // the same way with "00" to "59".
        content = getNumStrArray(24, 0);
        wheel_hour.setAdapter(new StrericWheelAdapter(content));
        wheel_hour.setCurrentItem(currentDate.getHours());
        wheel_hour.setCyclic(true);
        wheel_hour.setInterpolator(new AnticipateOvershootInterpolator());
        wheel_hour.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                tv_time.setText(getSelectedTime());
            }
        });

        wheel_minute = (WheelView) parentView.findViewById(R.id.wheel_minute);
        content = getNumStrArray(60, 0);
        wheel_minute.setAdapter(new StrericWheelAdapter(content));
        wheel_minute.setCurrentItem(currentDate.getMinutes());
        wheel_minute.setCyclic(true);
        wheel_minute.setInterpolator(new AnticipateOvershootInterpolator());
        wheel_minute.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                tv_time.setText(getSelectedTime());
            }
        });
    }

    /**
     * Both arguments are wheel label strings. The month is padded to two digits, so "2024" with
     * "2" becomes "202402", which parses to February 2024 and returns 29.
     */
    public int getMaxDay(String year, String month) {
        String ym = year + (month.length() == 1 ? "0" + month : month);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
        java.util.Calendar cal = java.util.Calendar.getInstance();
        try {
            cal.setTime(sdf.parse(ym));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return cal.getActualMaximum(java.util.Calendar.DATE);
    }

    /**
     * A showWho value of 1 opens the date panel; any other value opens the time panel.
     */
    public void dialogShow(int showWho) {
        if (dialog != null) {
            showWho(showWho);
            dialog.show();
        }
    }

    public void dialogDimess() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Swaps the visible panel and the matching underline. The hidden underline is INVISIBLE rather
     * than GONE, so it keeps its space in the tab row.
     */
    private void showWho(int who) {
        if (who == 1) {
            isDateContentShow = true;
            date_content_view.setVisibility(View.VISIBLE);
            time_content_view.setVisibility(View.GONE);
            line_date.setVisibility(View.VISIBLE);
            line_time.setVisibility(View.INVISIBLE);
        } else {
            isDateContentShow = false;
            date_content_view.setVisibility(View.GONE);
            time_content_view.setVisibility(View.VISIBLE);
            line_date.setVisibility(View.INVISIBLE);
            line_time.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Joins the zero-padded wheel labels, for example "2024-02-09", in the same yyyy-MM-dd shape
     * as the header text.
     */
    public String getSelectedDate() {
        return wheel_year.getCurrentItemValue() + "-"
                + wheel_month.getCurrentItemValue() + "-"
                + wheel_day.getCurrentItemValue();
    }

    /**
     * Gives a value such as "08:05", in the same HH:mm shape as the time header.
     */
    public String getSelectedTime() {
        return wheel_hour.getCurrentItemValue() + ":"
                + wheel_minute.getCurrentItemValue();
    }

    /**
     * Builds a string such as "2024-02-09 08:05" and parses it in the default time zone, with
     * seconds at zero. Returns null after showing a toast if parsing fails.
     */
    public Date getSelectedDateTime() {
        Date dateSelect = null;
        String time = wheel_year.getCurrentItemValue() + "-"
                + wheel_month.getCurrentItemValue() + "-"
                + wheel_day.getCurrentItemValue() + " "
                + wheel_hour.getCurrentItemValue() + ":"
                + wheel_minute.getCurrentItemValue();
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            dateSelect = format.parse(time);
        } catch (ParseException e) {
            Toast.makeText(context, R.string.tip_time, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        return dateSelect;
    }

    /**
     * Returns size labels counting up from lawNum, adding a leading zero to values below 10: (3,
     * 8) gives "08", "09", "10". A size of 0 gives an empty array.
     */
    private String[] getNumStrArray(int size, int lawNum) {
        String[] heightArray = new String[size];
        for (int i = 0; i < heightArray.length; i++) {
            int index = lawNum + i;
            if (index < 10)
                heightArray[i] = "0" + index;
            else
                heightArray[i] = "" + index;
        }
        return heightArray;
    }

    /**
     * One listener serves both tabs and both buttons and tells them apart by view id.
     */
    private View.OnClickListener viewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_date:
                    // Clicking the tab that is already shown does nothing.
                    if (!isDateContentShow) {
                        showWho(1);
                    }
                    break;
                case R.id.view_time:
                    if (isDateContentShow) {
                        showWho(2);
                    }
                    break;
                // Confirming does not close the dialog; the callback or the caller must call
                // dialogDimess. A null date means parsing failed, and the toast has already said
                // so.
                case R.id.dialog_ensure_button_sure:
                    Date date = getSelectedDateTime();
                    Date now_date = new Date();
                    if (date != null) {
                        // The past-time check compares with the clock at the moment of the click,
                        // not with the time the dialog opened.
                        if (canSetParseTime) {
                            callback.selectedOk(date);
                        } else {
                            if (date.before(now_date)) {
                                Toast.makeText(context, "不能设置过去的时间", Toast.LENGTH_SHORT).show();
                            } else {
                                callback.selectedOk(date);
                            }
                        }
                    }
                    break;
                case R.id.dialog_ensure_button_cancel:
                    // Cancel closes the dialog without calling the callback.
                    dialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

}
