/*
 * Overlay for loading states (loading, load failed, no network, empty) that can also hide itself.
 * Each show method makes the overlay visible, chooses which of the progress bar, image and retry
 * link appear, sets the tip text, and adjusts the paired content view. During loading the content
 * view is made INVISIBLE. In the fail, no-network and empty states, emptyCanPullRefresh decides
 * whether it stays VISIBLE, and hide makes it VISIBLE again. canLoadAgain controls the retry link
 * in the fail and no-network states only.
 */
package com.dormevel.youzhuanjz.widget;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevel.youzhuanjz.R;
import com.dormevel.youzhuanjz.callback.LoadViewCallback;
import com.dormevel.youzhuanjz.utils.AppUtils;

public class LoadTipView extends RelativeLayout {
	private Context mContext;
	
	private TextView tv_tip,tv_load_again;
	
	private ProgressBar iv_loading;
	
	private ImageView iv_nodata;
	
	private View contentView;
	
	/**
	 * Default false. Read only by the showLoadFail and showNetworkNo variants. The empty states
	 * always hide the retry link.
	 */
	private boolean canLoadAgain = false;
	
	/**
	 * Default true. It keeps the content view VISIBLE behind the fail, no-network and empty
	 * states; false makes it INVISIBLE there.
	 */
	private boolean emptyCanPullRefresh = true;
	
	private LinearLayout load_again_view;
	
	private LoadViewCallback loadViewCallback;
		
	/**
	 * The retry click listener is installed only here, so the link does nothing until this is
	 * called. A click first switches to the loading state and then asks the callback to reload.
	 */
	public void setLoadViewCallback(LoadViewCallback loadViewCallback) {
		this.loadViewCallback = loadViewCallback;
		
		load_again_view.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				showLoading();
				LoadTipView.this.loadViewCallback.loadAgain();
			}
		});
	}

	public LoadTipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;	
		LayoutInflater.from(context).inflate(R.layout.loading_layout, this, true);
		tv_tip = (TextView)findViewById(R.id.tv_tip);
		iv_loading = (ProgressBar)findViewById(R.id.iv_loading);
		iv_nodata = (ImageView)findViewById(R.id.iv_nodata);
		load_again_view = (LinearLayout)findViewById(R.id.load_again_view);
		// The retry link starts hidden, and only a fail or no-network state with canLoadAgain set
		// shows it.
		load_again_view.setVisibility(GONE);
		tv_load_again = (TextView)findViewById(R.id.tv_load_again);
		tv_load_again.setTextColor(getResources().getColor(R.color.app_maincolor));
		tv_load_again.getPaint().setFlags(TextPaint.UNDERLINE_TEXT_FLAG);
		
	}
	
	/**
	 * 设置关联显示配对的view，当出现(没网络、数据加载失败)、加载、加载空view的时候内容显示的view不可见;
	 * 当加载成功的时候view又可见。
	 * @param view
	 */
	public void setRelevanceView(View view){
		// May stay null, and every state method checks for that before touching it.
		contentView = view;
	}
	
	public void setCanLoadAgain(boolean isTrue){
		canLoadAgain = isTrue;
	}
	
	public void setEmptyCanPullRefresh(boolean isTrue){
		emptyCanPullRefresh = isTrue;
	}
	
	public boolean isVisible(){
		if(getVisibility()==View.VISIBLE){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 隐藏视图
	 */
	public void hide(){
		setVisibility(View.GONE);
		// Restores the content view when the overlay goes away, whatever state it was in.
		if(contentView!=null&&contentView.getVisibility()!=View.VISIBLE){
			contentView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 显示正在加载视图
	 */
	public void showLoading(){
		setVisibility(View.VISIBLE);
		if(contentView!=null){
			// INVISIBLE rather than GONE keeps the content's layout space while loading. This
			// ignores emptyCanPullRefresh.
			contentView.setVisibility(View.INVISIBLE);
		}
		iv_nodata.setVisibility(View.GONE);
		load_again_view.setVisibility(View.GONE);
		iv_loading.setVisibility(View.VISIBLE);
		tv_tip.setText(mContext.getString(R.string.loading));
	}
	
	/**
	 * 显示正在加载视图
	 * @param text
	 */
	public void showLoading(String text){
		setVisibility(View.VISIBLE);
		if(contentView!=null){
			contentView.setVisibility(View.INVISIBLE);
		}
		iv_nodata.setVisibility(View.GONE);
		load_again_view.setVisibility(View.GONE);
		iv_loading.setVisibility(View.VISIBLE);
		tv_tip.setText(text);
	}
	
	/**
	 * 显示加载失败视图
	 */
	public void showLoadFail(){
		setVisibility(View.VISIBLE);
		if(contentView!=null){
			if(emptyCanPullRefresh){
				contentView.setVisibility(View.VISIBLE);
			}else{
				contentView.setVisibility(View.INVISIBLE);
			}
			
		}
		// When canLoadAgain is false, the link keeps whatever visibility it had before.
		if(canLoadAgain){
			load_again_view.setVisibility(View.VISIBLE);
		}
		iv_nodata.setVisibility(View.GONE);
		iv_loading.setVisibility(View.GONE);
		tv_tip.setText(mContext.getString(R.string.get_data_fail));
	}
	
	/**
	 * 显示加载失败视图
	 * @param text
	 */
	public void showLoadFail(String text){
		setVisibility(View.VISIBLE);
		if(contentView!=null){
			if(emptyCanPullRefresh){
				contentView.setVisibility(View.VISIBLE);
			}else{
				contentView.setVisibility(View.INVISIBLE);
			}
			
		}
		if(canLoadAgain){
			load_again_view.setVisibility(View.VISIBLE);
		}
		iv_nodata.setVisibility(View.GONE);
		iv_loading.setVisibility(View.GONE);
		tv_tip.setText(text);
	}
	
	/**
	 * 显示加载失败视图
	 * @param text
	 * @param imgResourcesId
	 */
	public void showLoadFail(String text,int imgResourcesId){
		setVisibility(View.VISIBLE);
		if(contentView!=null){
			if(emptyCanPullRefresh){
				contentView.setVisibility(View.VISIBLE);
			}else{
				AppUtils.printLog_d("UrlTest", "contentView--INVISIBLE");
				contentView.setVisibility(View.INVISIBLE);
			}
			
		}
		if(canLoadAgain){
			load_again_view.setVisibility(View.VISIBLE);
		}
		// 0 means no image, and the image view is hidden. Any other value is used as the image's
		// background resource.
		if(imgResourcesId!=0){
			iv_nodata.setVisibility(View.VISIBLE);
			iv_nodata.setBackgroundResource(imgResourcesId);
		}else{
			iv_nodata.setVisibility(View.GONE);
		}
		iv_loading.setVisibility(View.GONE);
		tv_tip.setText(text);
	}
	
	/**
	 * 显示没网络视图
	 */
	public void showNetworkNo(){
		setVisibility(View.VISIBLE);
		if(contentView!=null){
			if(emptyCanPullRefresh){
				contentView.setVisibility(View.VISIBLE);
			}else{
				contentView.setVisibility(View.INVISIBLE);
			}
			
		}
		if(canLoadAgain){
			load_again_view.setVisibility(View.VISIBLE);
		}
		iv_nodata.setVisibility(View.GONE);
		iv_loading.setVisibility(View.GONE);
		tv_tip.setText(mContext.getString(R.string.not_network));
	}
	
	/**
	 * 显示没网络视图
	 * @param imgResourcesId
	 */
	public void showNetworkNo(int imgResourcesId){
		setVisibility(View.VISIBLE);
		if(contentView!=null){
			if(emptyCanPullRefresh){
				contentView.setVisibility(View.VISIBLE);
			}else{
				contentView.setVisibility(View.INVISIBLE);
			}
			
		}
		if(canLoadAgain){
			load_again_view.setVisibility(View.VISIBLE);
		}
		if(imgResourcesId!=0){
			iv_nodata.setVisibility(View.VISIBLE);
			iv_nodata.setBackgroundResource(imgResourcesId);
		}else{
			iv_nodata.setVisibility(View.GONE);
		}
		iv_loading.setVisibility(View.GONE);
		// Same as showNetworkNo() except for the optional image. The text is always the no-network
		// string.
		tv_tip.setText(mContext.getString(R.string.not_network));
	}
	
	/**
	 * 显示空数据视图
	 * @param text
	 */
	public void showEmpty(String text){
		setVisibility(View.VISIBLE);
		if(contentView!=null){
			if(emptyCanPullRefresh){
				contentView.setVisibility(View.VISIBLE);
			}else{
				contentView.setVisibility(View.INVISIBLE);
			}
			
		}
		iv_nodata.setVisibility(View.GONE);
		// The empty state hides the retry link regardless of canLoadAgain.
		load_again_view.setVisibility(View.GONE);
		iv_loading.setVisibility(View.GONE);
		tv_tip.setText(text);
	}
	
	/**
	 * 显示空数据视图
	 * @param text
	 * @param imgResourcesId
	 */
	public void showEmpty(String text,int imgResourcesId){
		setVisibility(View.VISIBLE);
		if(contentView!=null){
			if(emptyCanPullRefresh){
				contentView.setVisibility(View.VISIBLE);
			}else{
				contentView.setVisibility(View.INVISIBLE);
			}
			
		}
		if(imgResourcesId!=0){
			iv_nodata.setVisibility(View.VISIBLE);
			iv_nodata.setBackgroundResource(imgResourcesId);
		}else{
			iv_nodata.setVisibility(View.GONE);
		}
		load_again_view.setVisibility(View.GONE);
		iv_loading.setVisibility(View.GONE);
		tv_tip.setText(text);
	}
	
	/**
	 * Applies the same unit and size to both the tip and the retry link, so they stay the same
	 * size.
	 */
	public void setTipTextSize(int unit,float size){
		tv_tip.setTextSize(unit, size);
		tv_load_again.setTextSize(unit, size);
	}
	
	

}
