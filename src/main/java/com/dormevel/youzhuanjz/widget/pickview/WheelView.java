package com.dormevel.youzhuanjz.widget.pickview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.dormevel.youzhuanjz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：显示adapter的若干项，中间一项为选中项；上下拖动或快速滑动滚动，停下时对齐到某一项。
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;// 可见的行数
	private static final int JUSTIFY_DURATION = 400;// 对齐动画时长（毫秒）
	private static final int FRAME_DELAY = 10;// 滚动动画每帧间隔（毫秒）

	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean isCyclic = false;

	private Paint itemPaint;
	private Paint centerPaint;
	private Paint linePaint;
	private int itemHeight;

	// 内容相对于当前项向下移动的像素，|scrollingOffset| < itemHeight
	private int scrollingOffset = 0;
	private boolean isScrollingPerformed = false;
	private boolean isJustifying = false;
	private Scroller scroller;
	private int lastScrollY;
	private GestureDetector gestureDetector;

	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextSize(textSize);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setColor(getResources().getColor(R.color.wheel_item_text));
		centerPaint = new Paint(itemPaint);
		centerPaint.setColor(getResources().getColor(R.color.wheel_center_text));
		centerPaint.setFakeBoldText(true);
		linePaint = new Paint();
		linePaint.setColor(getResources().getColor(R.color.wheel_line));
		linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
		itemHeight = (int) (textSize * 2.2f);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// 数据变少时（如换月份后天数变少）选中项不能越界
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(count - 1, 0);
		}
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (isCyclic) {
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		currentItem = index;
		scrollingOffset = 0;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public String getCurrentItemValue() {
		return adapter == null ? null : adapter.getItem(currentItem);
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	/**
	 * 设置对齐滚动的动画插值器
	 */
	public void setInterpolator(Interpolator interpolator) {
		scroller.forceFinished(true);
		scroller = new Scroller(getContext(), interpolator);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = adapter == null ? 0 : adapter.getMaximumLength();
		int width = (int) (Math.max(maxLength, 2) * centerPaint.measureText("0")) + getPaddingLeft() + getPaddingRight() + itemHeight;
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int centerY = getHeight() / 2;
		float centerX = getWidth() / 2f;
		// 选中项上下的两条线
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
		if (adapter == null) {
			return;
		}
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = getItemText(currentItem + i);
			if (text == null) {
				continue;
			}
			int y = centerY + i * itemHeight + scrollingOffset;
			Paint paint = Math.abs(y - centerY) < itemHeight / 2 ? centerPaint : itemPaint;
			float baseline = y - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(text, centerX, baseline, paint);
		}
	}

	private String getItemText(int index) {
		int count = adapter.getItemsCount();
		if (count == 0) {
			return null;
		}
		if (isCyclic) {
			index = ((index % count) + count) % count;
		} else if (index < 0 || index >= count) {
			return null;
		}
		return adapter.getItem(index);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return true;
		}
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// 按下时停止正在进行的滚动
			scroller.forceFinished(true);
			removeCallbacks(scrollTick);
			isJustifying = false;
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			lastScrollY = 0;
			int max = itemHeight * adapter.getItemsCount() * 4;
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -max, max);
			postDelayed(scrollTick, FRAME_DELAY);
			return true;
		}
	};

	/**
	 * 内容向下移动delta像素，每移动满一行换一次当前项
	 */
	private void doScroll(int delta) {
		int count = adapter.getItemsCount();
		scrollingOffset += delta;
		int steps = scrollingOffset / itemHeight;
		int pos = currentItem - steps;
		scrollingOffset -= steps * itemHeight;
		if (isCyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos < 0) {
			pos = 0;
			scrollingOffset = itemHeight / 2;
		} else if (pos > count - 1) {
			pos = count - 1;
			scrollingOffset = -itemHeight / 2;
		}
		currentItem = pos;
		// 不循环时两端最多拉出半行
		if (!isCyclic) {
			if (currentItem == 0 && scrollingOffset > itemHeight / 2) {
				scrollingOffset = itemHeight / 2;
			} else if (currentItem == count - 1 && scrollingOffset < -itemHeight / 2) {
				scrollingOffset = -itemHeight / 2;
			}
		}
		invalidate();
	}

	private Runnable scrollTick = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0 && adapter != null && adapter.getItemsCount() > 0) {
				doScroll(delta);
			}
			if (more && !scroller.isFinished()) {
				postDelayed(this, FRAME_DELAY);
			} else if (isJustifying) {
				isJustifying = false;
				scrollingOffset = 0;
				finishScrolling();
			} else {
				justify();
			}
		}
	};

	/**
	 * 滚动到最近的一项
	 */
	private void justify() {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		int remaining = -scrollingOffset;
		if (scrollingOffset > itemHeight / 2 && (isCyclic || currentItem > 0)) {
			remaining = itemHeight - scrollingOffset;
		} else if (scrollingOffset < -itemHeight / 2 && (isCyclic || currentItem < count - 1)) {
			remaining = -itemHeight - scrollingOffset;
		}
		if (remaining != 0) {
			isJustifying = true;
			lastScrollY = 0;
			scroller.startScroll(0, 0, 0, remaining, JUSTIFY_DURATION);
			postDelayed(scrollTick, FRAME_DELAY);
		} else {
			finishScrolling();
		}
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}

}
