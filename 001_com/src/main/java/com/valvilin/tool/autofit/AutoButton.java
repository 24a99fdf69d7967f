/*
 * Button that routes its text size, padding and layout params through GetScreenSize's autofit
 * helpers before the framework stores them. The constructors rescale the size the superclass
 * already resolved, and the later setters scale what callers pass in.
 */
package com.valvilin.tool.autofit;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

public class AutoButton extends Button {

	public AutoButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Sets the inflated pixel size again, scaled once and in PX so the density is not applied
		// twice.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, GetScreenSize.autofitText(getTextSize()));
	}

	public AutoButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, GetScreenSize.autofitText(getTextSize()));
	}

	public AutoButton(Context context) {
		super(context);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, GetScreenSize.autofitText(getTextSize()));
	}
	
	/**
	 * Horizontal sides go through autofitX and vertical sides through autofitY. When
	 * GetScreenSize.company contains the matched string, each side is first divided by 1.5 and
	 * truncated, so 31 becomes 20.67 and then 20.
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
	
	/**
	 * Keeps TextView's SP unit for one-argument calls but scales the value once.
	 */
	@Override
	public void setTextSize(float size) {
		super.setTextSize(TypedValue.COMPLEX_UNIT_SP, GetScreenSize.autofitText(size));
	}
	
}
