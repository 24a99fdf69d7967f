/*
 * EditText that scales text size, padding, maximum width and layout params through GetScreenSize's
 * autofit helpers, and offers a lazily loaded font from the app's assets. The constructors rescale
 * the resolved pixel size, and the later setters scale the values callers pass.
 */
package com.valvilin.tool.autofit;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

public class AutoEditText extends EditText {
	public AutoEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, GetScreenSize.autofitText(getTextSize()));
	}

	public AutoEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, GetScreenSize.autofitText(getTextSize()));
	}

	public AutoEditText(Context context) {
		super(context);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, GetScreenSize.autofitText(getTextSize()));
	}

	/**
	 * Shared by every caller once it is loaded, and null until getTypeface first runs.
	 */
	private static Typeface typeface;

	
	/**
	 * Only the first call's context is used to load the asset, and later calls return the cached
	 * font whatever context they pass.
	 */
	public static Typeface getTypeface(Context context) {
	    
		if (typeface == null) 
		{
			/*
			 * 获取assets/fonts/目录下的本地字体*/
			String familyName = "fonts/fzcyjt.ttf";
		    typeface = Typeface.createFromAsset(context.getAssets(), familyName);
		}
		
		return typeface;
	}
	
	/**
	 * Uses the same per-axis scaling as the other autofit views. The matched-company branch
	 * divides by 1.5 and truncates first, so 45 becomes 30.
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
	
	@Override
	 public void setTextSize(float size) {
		super.setTextSize(TypedValue.COMPLEX_UNIT_SP, GetScreenSize.autofitText(size));
	}
	
	/**
	 * Only SP sizes are scaled, and PX, DIP and other units are stored as given. This keeps the
	 * constructors' PX calls from being scaled twice.
	 */
	public void setTextSize(int unit, float size) {
		if(unit==TypedValue.COMPLEX_UNIT_SP)
			super.setTextSize(unit, GetScreenSize.autofitText(size));
		else
		    super.setTextSize(unit, size);
	}
	
	public void setMaxWidth(int maxpixels) {
		super.setMaxWidth(GetScreenSize.autofitX(maxpixels));
	};
	
	public void setLayoutParams(android.view.ViewGroup.LayoutParams params) {
		super.setLayoutParams(GetScreenSize.getAutoFitLayoutParams(params));
	};
	
}
