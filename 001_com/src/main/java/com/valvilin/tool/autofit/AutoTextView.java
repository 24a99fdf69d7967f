/*
 * A TextView that adapts its dimensions and text size through GetScreenSize. Each constructor
 * rescales the inflated text size once. Padding, minimum and maximum width and height, and layout
 * params pass through the autofit helpers, and SP text sizes are scaled by autofitText. The view
 * also keeps its own focus flag, set by setFocused and reported by isFocused. checkOverLine asks
 * whether the laid-out text was cut off at its line limit.
 */
package com.valvilin.tool.autofit;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;

public class AutoTextView extends TextView {

    /**
     * Backs isFocused: the override reports only this flag, which setFocused sets, not the view's
     * framework focus state.
     */
    private boolean isFocused = false;

    public AutoTextView(Context context) {
        super(context);
        // Re-applies the pixel size read back from the superclass, scaled once by autofitText and
        // set in PX units, so the screen density is not applied a second time.
        float textSize = getTextSize();
        setTextSize(TypedValue.COMPLEX_UNIT_PX, GetScreenSize.autofitText(textSize));
    }

    public AutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = getTextSize();
        setTextSize(TypedValue.COMPLEX_UNIT_PX, GetScreenSize.autofitText(textSize));

    }

    public AutoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float textSize = getTextSize();
        setTextSize(TypedValue.COMPLEX_UNIT_PX, GetScreenSize.autofitText(textSize));

    }

    @Override
    public boolean isFocused() {
        return isFocused;
    }

    public void setFocused(boolean focused) {
        isFocused = focused;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        int realXLeft;
        int realYBottom;
        int realXRight;
        int realYTop;
        // Same company-dependent rule as in AutoRelativeLayout: with the marker present, 45
        // becomes 30 before autofitX or autofitY.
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
        super.setLayoutParams(GetScreenSize.getAutoFitLayoutParams(params));

    }

    @Override
    public void setMaxWidth(int maxPixels) {
        super.setMaxWidth(GetScreenSize.autofitX(maxPixels));
    }

    @Override
    public void setMinWidth(int minPixels) {
        super.setMinWidth(GetScreenSize.autofitX(minPixels));
    }


    @Override
    public void setMaxHeight(int maxPixels) {
        super.setMaxHeight(GetScreenSize.autofitY(maxPixels));
    }

    @Override
    public void setMinHeight(int minPixels) {
        super.setMinHeight(GetScreenSize.autofitY(minPixels));
    }

    /**
     * Sets the minimum height exactly as given, skipping the autofitY step that setMinHeight
     * applies.
     */
    public void setMinHeightByPix(int minPixels) {
        super.setMinHeight(minPixels);
    }

    @Override
    public void setTextSize(float size) {
        // This calls the superclass two-argument setter directly, so this class's own two-argument
        // override is not entered and autofitText runs exactly once. For example, setTextSize(14f)
        // stores autofitText(14) in SP.
        super.setTextSize(TypedValue.COMPLEX_UNIT_SP, GetScreenSize.autofitText(size));

    }

    @Override
    public void setTextSize(int unit, float size) {
        // Only SP sizes are scaled here; any other unit passes through as given.
        if (unit == TypedValue.COMPLEX_UNIT_SP) {
            super.setTextSize(unit, GetScreenSize.autofitText(size));
        } else {
            super.setTextSize(unit, size);
        }
    }

    /**
     * Returns true only when the Layout held in the superclass field mLayout reports ellipsized
     * characters on line getMaxLines() - 1, the last line allowed. Before layout that field is
     * null and the result is false. Any reflection or layout failure is printed and also gives
     * false.
     */
    public boolean checkOverLine() {
        boolean isOverSize = false;
        int maxLineCount = getMaxLines();
        try {
            Field field = getClass().getSuperclass().getDeclaredField("mLayout");
            field.setAccessible(true);
            Layout layout = (Layout) field.get(this);
            if (layout == null) {
                return false;
            }
            if (layout.getEllipsisCount(maxLineCount - 1) > 0) {
                isOverSize = true;
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            isOverSize = false;
        }
        return isOverSize;
    }
}
