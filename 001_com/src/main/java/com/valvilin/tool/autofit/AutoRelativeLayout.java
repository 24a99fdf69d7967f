/*
 * A RelativeLayout that passes its size-setting calls through GetScreenSize before they reach the
 * framework. Padding and minimum width go through autofitX, minimum height through autofitY, and
 * layout params through getAutoFitLayoutParams. The constructors hand straight to the superclass,
 * so only values set through these overrides are adapted.
 */
package com.valvilin.tool.autofit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class AutoRelativeLayout extends RelativeLayout {

    public AutoRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AutoRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoRelativeLayout(Context context) {
        super(context);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        int realXLeft;
        int realYBottom;
        int realXRight;
        int realYTop;
        // When GetScreenSize.company contains the tested marker, each padding value is first
        // divided by 1.5 and truncated before the autofit step, e.g. 30 becomes 20 and 10 becomes
        // 6.
        if (GetScreenSize.company.contains("HUAWEI")) {
            realXLeft = GetScreenSize.autofitX((int) (left / 1.5));
            realYBottom = GetScreenSize.autofitY((int) (bottom / 1.5));
            realXRight = GetScreenSize.autofitX((int) (right / 1.5));
            realYTop = GetScreenSize.autofitY((int) (top / 1.5));

        } else {
            realXLeft = GetScreenSize.autofitX(left);
            realYBottom = GetScreenSize.autofitY(bottom);
            realXRight = GetScreenSize.autofitX(right);
            realYTop = GetScreenSize.autofitY(top);

        }
        super.setPadding(realXLeft, realYTop, realXRight, realYBottom);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // The parent stores and measures with whatever object getAutoFitLayoutParams returns, not
        // the params passed in.
        super.setLayoutParams(GetScreenSize.getAutoFitLayoutParams(params));
    }


    @Override
    public void setMinimumWidth(int minWidth) {
        super.setMinimumWidth(GetScreenSize.autofitX(minWidth));
    }

    @Override
    public void setMinimumHeight(int minHeight) {
        super.setMinimumHeight(GetScreenSize.autofitY(minHeight));
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
    }

}
