/*
 * ProgressBar that scales its layout params and padding through GetScreenSize.
 */
package com.valvilin.tool.autofit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AutoProgressBar extends ProgressBar {
	public AutoProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public AutoProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public AutoProgressBar(Context context) {
		super(context);
	}
	
	@Override
	public void setLayoutParams(android.view.ViewGroup.LayoutParams params) {
		super.setLayoutParams(GetScreenSize.getAutoFitLayoutParams(params));
	}
	
	/**
	 * Each side is scaled by axis with no company check and no 1.5 division, unlike most autofit
	 * views here, so a left of 30 reaches autofitX as 30.
	 */
	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		super.setPadding(GetScreenSize.autofitX(left), GetScreenSize.autofitY(top), 
				GetScreenSize.autofitX(right), GetScreenSize.autofitY(bottom));
	}

}
