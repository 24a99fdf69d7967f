/*
 * RadioButton that scales text size, padding, width, height and layout params through
 * GetScreenSize's autofit helpers. The constructors rescale the resolved pixel size, and each
 * setter scales the value a caller passes before the superclass stores it.
 */
package com.valvilin.tool.autofit;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RadioButton;

public class AutoRadioButton extends RadioButton {

	public AutoRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Sets the inflated pixel size again, scaled once and in PX so the density is not applied
		// twice.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, GetScreenSize.autofitText(getTextSize()));
	}

	public AutoRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, GetScreenSize.autofitText(getTextSize()));
	}

	public AutoRadioButton(Context context) {
		super(context);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, GetScreenSize.autofitText(getTextSize()));
	}
	
	/**
	 * Under the matched-company branch, each side is divided by 1.5 and truncated before per-axis
	 * scaling, so 9 becomes 6.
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
	 * Calls the two-argument superclass method directly, so the override below does not scale the
	 * value a second time.
	 */
	@Override
	public void setTextSize(float size) {
		super.setTextSize(TypedValue.COMPLEX_UNIT_SP, GetScreenSize.autofitText(size));
	}
	
	/**
	 * Only SP is scaled, so the constructors' PX calls pass through unchanged and are scaled just
	 * once.
	 */
	public void setTextSize(int unit, float size) {
		if(unit==TypedValue.COMPLEX_UNIT_SP)
			super.setTextSize(unit, GetScreenSize.autofitText(size));
		else
		    super.setTextSize(unit, size);
	}
	
	public void setWidth(int pixels) {
		super.setWidth(GetScreenSize.autofitX(pixels));
	}
	
	public void setHeight(int pixels) {
		super.setHeight(GetScreenSize.autofitY(pixels));
	}
}
