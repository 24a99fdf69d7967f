/*
 * Shows a toast-style popup by adding a single-line text view straight to the WindowManager as a
 * toast window, then removing it after a set time. makeText builds the view into mNextView and
 * stores the duration. Either show overload stores the size, gravity and offset, then posts mShow
 * and, for a positive duration, a delayed mHide on a Handler. handleShow swaps the prepared view
 * in, removing any old one, and adds it with the stored layout; handleHide removes it and clears
 * mView. The static showToast helpers keep the latest instance in tempToast and hide it before
 * making the next one.
 */
package com.valvilin.tool.toast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.valvilin.tool.autofit.AutoRelativeLayout;
import com.valvilin.tool.autofit.AutoTextView;
import com.valvilin.tool.autofit.GetScreenSize;
import com.smart.R;

public class LzToast {
	
    /**
     * 显示2s的Toast.
     */
    public static final int LENGTH_SHORT = 2000;

    /**
     * 显示3s的Toast.
     */
    public static final int LENGTH_LONG = 3000;
    
    
    /**
     * Milliseconds before the delayed hide; zero or a negative value skips the hide, so the popup
     * stays until hide or handleHide runs.
     */
    private int mDuration = LENGTH_SHORT;
    private int mGravity = Gravity.CENTER;
    private int x;
    private int y;
    /**
     * mView is the view currently attached; handleShow acts only while it differs from mNextView,
     * so a repeated mShow for a view already shown does nothing.
     */
    private View mView = null; // The view to show
    private View mNextView = null;
    private WindowManager mWM = null;

    /**
     * Bound to the looper of the thread that constructs the toast, which must have one; mShow and
     * mHide run on that thread.
     */
    private final Handler mHandler = new Handler();
    private final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
	private int width;
	private int height;
	
    private final Runnable mHide = new Runnable() {
        public void run() {
            handleHide();
        }
    };
	/**
	 * Shared by both showToast overloads; hiding it synchronously removes the previous popup
	 * before the new one is built.
	 */
	private static LzToast tempToast = null;
    private final Runnable mShow = new Runnable() {
        public void run() {
            handleShow();
        }
    };
    
    public LzToast(Context mContext) {
        init(mContext);
    }
    
    
    // 显示Toast，time为显示时长
    public static void showToast(Context mContext,String info,int time) {  
    	if(tempToast != null) {
    		tempToast.handleHide();
    	}
        tempToast = makeText(mContext, info, time);
        tempToast.show();
    }
    
    // 消失时间,w,h,g,x,y
    public static void showToast(Context mContext,String info,int time,int w,int h,int g,int x,int y) {
    	if(tempToast != null) {
    		tempToast.handleHide();
    	}
    	tempToast = makeText(mContext, info, time);
        tempToast.show(w,h,g,x,y);
    }
    
    /**
     * Show the view for the specified duration.
     */
    public void  show() {
    	// Ignores any earlier layout: the popup gets wrap-content size, is centered, and is offset
    	// vertically by GetScreenSize.autofitY(270).
    	resetParams(0, 0, Gravity.CENTER, 0, GetScreenSize.autofitY(270));
        mHandler.post(mShow);

        if (mDuration > 0) {
            mHandler.postDelayed(mHide, mDuration);
        }
    }

    /**
     * Close the view if it's showing, or don't show it if it isn't showing yet.
     * You do not normally have to call this.  Normally view will disappear on its own
     * after the appropriate duration.
     */
    public void hide() {
        mHandler.post(mHide);
    }

    /**
     * Make a standard toast that just contains a text view.
     *
     * @param context The context to use.  Usually your {@link android.app.Application}
     *                or {@link android.app.Activity} object.
     * @param text The text to show.  Can be formatted text.
     * @param time 显示时长
     */
	public static LzToast makeText(Context context, CharSequence text, int time) {
        LzToast result = new LzToast(context);
		
        AutoRelativeLayout mLayout = new AutoRelativeLayout(context);
        
        AutoTextView tv = new AutoTextView(context);
        tv.setTextSize(22);
        tv.setText(text);
        tv.setSingleLine();
        tv.setBackgroundResource(R.drawable.alert_bg);
        tv.setSingleLine(true);
        tv.setTextColor(Color.parseColor("#f0f0f0"));
        // The device vendor string decides the padding: matching devices get the larger insets of
        // 77 by 38 instead of 24 by 10 and 12.
        if(GetScreenSize.company.contains("HUAWEI")) {
        	tv.setPadding(77, 38, 77, 38);
        } else {
        	tv.setPadding(24, 10, 24, 12);
        }
        mLayout.addView(tv, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        
        result.mNextView = mLayout;
        result.mDuration = time;
        return result;
    }




    private void init(Context context) {
        // Not focusable and not touchable, so the popup never takes key or touch input from the
        // window below; the screen stays on while it is shown.
        mParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        mParams.format = PixelFormat.TRANSLUCENT;
        mParams.windowAnimations = android.R.style.Animation_Toast;
        mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        mParams.setTitle("Toast");

        // Taken from the application context, so no reference to the passed context is kept.
        mWM = (WindowManager)context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    private void handleShow() {
        if (mView != mNextView) {
            // remove the old view if necessary
            handleHide();
            mView = mNextView;

            int gravity = mGravity;
            // Zero means wrap content on that axis; for example, w 0 and h 120 give a wrap-content
            // width and a height of 120 pixels.
            if(width ==0  && height ==0) {
           	 mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
           	 mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            } else if(width == 0) {
           	 mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
           	 mParams.height = height;
            } else if(height == 0) {
           	 mParams.width = width;
           	 mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            } else {
           	 mParams.width = width;
           	 mParams.height = height;
            }
            mParams.gravity = gravity;
            // Full-width or full-height gravity sets a weight of 1, so the window stretches on
            // that axis.
            if ((mParams.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.FILL_HORIZONTAL) {
                mParams.horizontalWeight = 1.0f;
            }
            if ((mParams.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.FILL_VERTICAL) {
                mParams.verticalWeight = 1.0f;
            }
            mParams.x = x;
            mParams.y = y;
            try {
                // A view that still has a parent is removed first, because adding a view with a
                // parent throws; any failure is swallowed, which leaves mView set although nothing
                // is shown.
                if (mView.getParent() != null) {
                    mWM.removeView(mView);
                }
                mWM.addView(mView, mParams);
            } catch (Exception e) {
            	
            }
        }
    }

    /**
     * Clearing mView lets a later mShow add mNextView again.
     */
    private void handleHide() {
        if (mView != null) {
            // 只移除已经添加到窗口的视图
            if (mView.getParent() != null) {
            	try {
            		mWM.removeView(mView);
            	} catch (Exception e) {
            		
            	}
            }
            mView = null;
        }
    }

	/**
	 * Works like show(), but uses a caller-chosen size, gravity and offset, which handleShow reads
	 * when mShow runs.
	 */
	public void show(int w, int h, int g, int x, int y) {
		resetParams(w,h,g,x,y);
		mHandler.post(mShow);
        if (mDuration > 0) {
            mHandler.postDelayed(mHide, mDuration);
        }
	}


	private void resetParams(int w, int h, int g, int x, int y) {
		    width = w;
			height = h;
	        this.x = x;
	        this.y = y;
	        mGravity = g;
		
	}
}
