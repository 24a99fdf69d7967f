/*
 * ImageView that scales its padding and layout params through GetScreenSize, and, unlike
 * AutoImageView2, leaves the drawable's own size untouched.
 */
package com.valvilin.tool.autofit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AutoImageView extends ImageView {

	public AutoImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public AutoImageView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}
	public AutoImageView(Context context) {
		super(context);
	}
	
	/**
	 * Scales per axis through autofitX and autofitY. Under the matched-company branch, values are
	 * first divided by 1.5 and truncated toward zero, so 3 becomes 2 and 1 becomes 0.
	 */
	public void setPadding(int left, int top, int right, int bottom) {
		int l,t,r,b;
		if(GetScreenSize.company.contains("HUAWEI")) {
			l= GetScreenSize.autofitX((int) (left/1.5));
			b= GetScreenSize.autofitY((int) (bottom/1.5));
			r= GetScreenSize.autofitX((int) (right/1.5));
			t= GetScreenSize.autofitY((int) (top/1.5));
		}else {
			l= GetScreenSize.autofitX(left);
			b= GetScreenSize.autofitY(bottom);
			r= GetScreenSize.autofitX(right);
			t= GetScreenSize.autofitY(top);
		}
		super.setPadding(l, t, r, b);
	};
	
	  
	public void setLayoutParams(android.view.ViewGroup.LayoutParams params) {
		super.setLayoutParams(GetScreenSize.getAutoFitLayoutParams(params));
	};
	
}
