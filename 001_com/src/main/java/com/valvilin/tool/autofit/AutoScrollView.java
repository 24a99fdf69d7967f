/*
 * A ScrollView that sends its layout params through GetScreenSize.getAutoFitLayoutParams. Its left
 * and right padding go through autofitX and its top and bottom padding through autofitY. Unlike
 * the other autofit views in this package, it applies no company-dependent 1.5 divisor to padding.
 */
package com.valvilin.tool.autofit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class AutoScrollView extends ScrollView {

    public AutoScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AutoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoScrollView(Context context) {
        super(context);
    }


    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(GetScreenSize.getAutoFitLayoutParams(params));
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        int realXLeft = GetScreenSize.autofitX(left);
        int realYBottom = GetScreenSize.autofitY(bottom);
        int realXRight = GetScreenSize.autofitX(right);
        int realYTop = GetScreenSize.autofitY(top);
        super.setPadding(realXLeft, realYTop, realXRight, realYBottom);
    }

}
