/*
 * Robolectric tests that the Auto views and layouts turn sizes given in design pixels into display
 * pixels. Horizontal values are scaled by display width over 1920 and vertical values by display
 * height over 1080. Expected values come from the x and y helpers, which apply those ratios to the
 * system display metrics and round, and from GetScreenSize itself. The cases cover layout params,
 * padding, margins, text size units, the measured size of a scaled image, initial text size under
 * another density, and the cached EditText font.
 */
package com.valvilin.tool.autofit;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.drawable.ShapeDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

/** Sizes are given for a 1920x1080 design and scaled to the real display. */
@RunWith(RobolectricTestRunner.class)
public class AutoFitTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The system display metrics give the pixel size that expected values are scaled to. With the
     * default test display of 320x470 pixels, the width ratio is 1/6.
     */
    private final DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();

    /** Job 31: auto-fit views scale layout sizes and padding by the display against the design size. */
    @Test
    public void autoFitViewsScaleToTheDisplay() {
        AutoRelativeLayout layout = new AutoRelativeLayout(app);
        AutoTextView text = new AutoTextView(app);
        // The params are given in design pixels, and the assertions expect them to arrive scaled:
        // 960 wide becomes x(960) = 160 on a 320-pixel display.
        layout.addView(text, new RelativeLayout.LayoutParams(960, 540));
        // Padding is set after the view is in the layout and is still expected to be scaled per
        // side. Left and right use the width ratio, and top and bottom use the height ratio.
        text.setPadding(192, 108, 384, 216);

        assertEquals(x(960), text.getLayoutParams().width);
        assertEquals(y(540), text.getLayoutParams().height);
        assertEquals(x(192), text.getPaddingLeft());
        assertEquals(y(108), text.getPaddingTop());
        assertEquals(x(384), text.getPaddingRight());
        assertEquals(y(216), text.getPaddingBottom());
        // A full design width or height maps onto the whole display.
        assertEquals(dm.widthPixels, GetScreenSize.autofitX(1920));
        assertEquals(dm.heightPixels, GetScreenSize.autofitY(1080));
    }

    /** Match/wrap sizes stay, margins scale, sp text scales by the smaller factor and px text not at all; EditText and Button keep top padding on top. */
    @Test
    public void scalingRules() {
        AutoLinearLayout layout = new AutoLinearLayout(app);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(192, 108, 0, 0);
        layout.setLayoutParams(params);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, params.height);
        assertEquals(x(192), params.leftMargin);
        assertEquals(y(108), params.topMargin);

        AutoTextView text = new AutoTextView(app);
        text.setTextSize(40);
        // This is the smaller of the two ratios. On 320x470 it is the width ratio, 1/6 against
        // about 0.435, so 40 sp becomes about 6.67 sp before the sp-to-pixel conversion.
        float smaller = Math.min(dm.widthPixels / 1920f, dm.heightPixels / 1080f);
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40 * smaller, app.getResources().getDisplayMetrics()),
                text.getTextSize(), 0.01f);
        // An explicit pixel unit bypasses the fit factor.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
        assertEquals(40f, text.getTextSize(), 0.01f);

        AutoEditText edit = new AutoEditText(app);
        // A top padding of the full design height should become the full display height and stay
        // on top, with the bottom left at 0.
        edit.setPadding(0, 1080, 0, 0);
        AutoButton button = new AutoButton(app);
        button.setPadding(0, 1080, 0, 0);
        assertEquals(dm.heightPixels, edit.getPaddingTop());
        assertEquals(0, edit.getPaddingBottom());
        assertEquals(dm.heightPixels, button.getPaddingTop());
    }

    /** AutoImageView2 scales padding, layout params and the image size once, also when the same image is set again. */
    @Test
    public void imageView2ScalesOnce() {
        AutoImageView2 image = new AutoImageView2(app);
        image.setPadding(192, 108, 384, 216);
        image.setLayoutParams(new ViewGroup.LayoutParams(960, 540));
        ShapeDrawable shape = new ShapeDrawable();
        shape.setIntrinsicWidth(1920);
        shape.setIntrinsicHeight(1080);
        image.setImageDrawable(shape);
        // Setting the same drawable again must not scale its size a second time.
        image.setImageDrawable(shape);
        image.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        assertEquals(x(192), image.getPaddingLeft());
        assertEquals(y(108), image.getPaddingTop());
        assertEquals(x(384), image.getPaddingRight());
        assertEquals(y(216), image.getPaddingBottom());
        assertEquals(x(960), image.getLayoutParams().width);
        assertEquals(y(540), image.getLayoutParams().height);
        // The measured width is the drawable's intrinsic width scaled by scaleX and truncated to
        // int, plus the scaled left and right padding (32 and 64 on a 320-pixel display).
        assertEquals((int) (1920 * GetScreenSize.scaleX) + x(192) + x(384), image.getMeasuredWidth());
    }

    /** On a denser screen the initial text size is scaled by the fit factor only (same 320x470 pixels as the default display). */
    @Test
    @Config(qualifiers = "w160dp-h235dp-xhdpi")
    public void initialTextSizeIgnoresTheDensity() {
        // Density 2 shows the qualifier took effect. The expected sizes take the plain widgets'
        // default text size and apply only autofitText, so density must not be applied twice.
        assertEquals(2f, app.getResources().getDisplayMetrics().density, 0f);
        assertEquals(GetScreenSize.autofitText(new TextView(app).getTextSize()), new AutoTextView(app).getTextSize(), 0.01f);
        assertEquals(GetScreenSize.autofitText(new RadioButton(app).getTextSize()), new AutoRadioButton(app).getTextSize(), 0.01f);
        assertEquals(GetScreenSize.autofitText(new Button(app).getTextSize()), new AutoButton(app).getTextSize(), 0.01f);
        assertEquals(GetScreenSize.autofitText(new EditText(app).getTextSize()), new AutoEditText(app).getTextSize(), 0.01f);
    }

    /** AutoEditText's font comes from the app's assets, loaded once. */
    @Test
    public void editTextFontIsLoadedOnceFromAssets() {
        assertNotNull(AutoEditText.getTypeface(app));
        // A null context on the second call still yields the same instance, so the font is cached
        // after the first load.
        assertSame(AutoEditText.getTypeface(app), AutoEditText.getTypeface(null));
    }

    /**
     * Rounds to the nearest pixel: 960 at a 320-pixel width gives 160.
     */
    private int x(int design) {
        return Math.round(design * (dm.widthPixels / 1920f));
    }

    /**
     * The same rule applies for height: 540 at 470 pixels gives 235.
     */
    private int y(int design) {
        return Math.round(design * (dm.heightPixels / 1080f));
    }
}
