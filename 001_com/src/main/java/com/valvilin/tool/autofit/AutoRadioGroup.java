/*
 * RadioGroup that scales its padding and layout params through GetScreenSize.
 */
package com.valvilin.tool.autofit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

public class AutoRadioGroup extends RadioGroup {
    public AutoRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoRadioGroup(Context context) {
        super(context);
    }

    /**
     * Scales each side by axis only, with no company check, so values are not first divided by 1.5
     * as they are in AutoRadioButton.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(GetScreenSize.autofitX(left), GetScreenSize.autofitY(top), GetScreenSize.autofitX(right), GetScreenSize.autofitY(bottom));
    }

    @Override
    public void setLayoutParams(android.view.ViewGroup.LayoutParams params) {
        super.setLayoutParams(GetScreenSize.getAutoFitLayoutParams(params));
    }

}
