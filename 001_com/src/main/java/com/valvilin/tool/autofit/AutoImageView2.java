/*
 * ImageView that scales padding and layout params like the other autofit views and, after each new
 * image, also scales the drawable size that ImageView recorded. The image setters call the
 * superclass first so its private size fields hold the new drawable's size, then
 * autoFitImageBounds scales those fields and reruns the bounds setup.
 */
package com.valvilin.tool.autofit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Image view that also scales the drawable's own width and height each time a new image is set.
 */
public class AutoImageView2 extends ImageView {

	public AutoImageView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public AutoImageView2(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}
	
	public AutoImageView2(Context context) {
		super(context);
	}
	
	/**
	 * Under the matched-company branch, each side is divided by 1.5 and truncated before autofitX
	 * or autofitY, so 15 becomes 10.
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
	
	@Override
	public void setImageResource(int resId) {
		// Runs after every call, without the identity check that the other two setters use.
		super.setImageResource(resId);
		autoFitImageBounds();
	}
	
	@Override
	public void setImageURI(Uri uri) {
		Drawable old = getDrawable();
		super.setImageURI(uri);
		// The same image again is a no-op in ImageView, and its size is already scaled.
		if (getDrawable() != old) {
			autoFitImageBounds();
		}
	}
	
	@Override
	public void setImageDrawable(Drawable drawable) {
		// Captured before the superclass call so that an unchanged drawable can be detected
		// afterwards.
		Drawable old = getDrawable();
		super.setImageDrawable(drawable);
		if (getDrawable() != old) {
			autoFitImageBounds();
		}
	}
	
	// Scales ImageView's private drawable size fields and recomputes the bounds
	private void autoFitImageBounds() {
		
		try {
			// Width uses scaleX and height uses scaleY, each truncated to int, so a width of 100
			// with scaleX 1.5 becomes 150. The steps run in order, so a failure after the width
			// write leaves the width scaled but not the height or bounds, and the listed
			// reflective exceptions are printed and swallowed.
			Field field = ImageView.class.getDeclaredField("mDrawableWidth");
			field.setAccessible(true);
			field.setInt(this, (int)(field.getInt(this) * GetScreenSize.scaleX));
			field = ImageView.class.getDeclaredField("mDrawableHeight");
			field.setAccessible(true);
			field.setInt(this, (int)(field.getInt(this) * GetScreenSize.scaleY));
			Method m = ImageView.class.getDeclaredMethod("configureBounds");
			m.setAccessible(true);
			m.invoke(this);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		
	}
	
}
