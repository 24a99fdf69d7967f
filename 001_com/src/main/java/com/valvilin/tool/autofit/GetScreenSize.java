/*
 * Scales sizes from a 1920x1080 design to the real display using two factors computed once in the
 * static block. The per-axis helpers round to whole pixels, text uses the smaller factor, and the
 * layout helper applies both factors to sizes and margins.
 */
package com.valvilin.tool.autofit;

import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

/**
 * 按设计稿尺寸(1920x1080)换算到实际屏幕的缩放工具。
 * 缩放系数在类加载时由实际屏幕算出，使用前不需要初始化。
 */
public class GetScreenSize {

    // 设计稿尺寸
    private static final float DESIGN_WIDTH = 1920f;
    private static final float DESIGN_HEIGHT = 1080f;

    // 设备厂商
    public static String company = String.valueOf(Build.MANUFACTURER);
    // 实际宽/设计宽
    public static float scaleX;
    // 实际高/设计高
    public static float scaleY;

    static {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        // Resources.getSystem() needs no Context. On a 1280x720 screen, scaleX = 1280/1920 = 0.667
        // and scaleY = 720/1080 = 0.667.
        scaleX = dm.widthPixels / DESIGN_WIDTH;
        scaleY = dm.heightPixels / DESIGN_HEIGHT;
    }

    private GetScreenSize() {
    }

    /**
     * 设计稿上的横向尺寸换算为实际像素
     */
    public static int autofitX(int x) {
        // Math.round rounds half up, so autofitX(100) at scaleX 0.667 gives 67.
        return Math.round(x * scaleX);
    }

    /**
     * 设计稿上的纵向尺寸换算为实际像素
     */
    public static int autofitY(int y) {
        return Math.round(y * scaleY);
    }

    /**
     * 文字大小按两个方向中较小的系数缩放，保证文字在两个方向都放得下
     */
    public static float autofitText(float size) {
        // On a 1280x800 screen, scaleX is 0.667 and scaleY is 0.741, so a size of 30 becomes 20.
        return size * Math.min(scaleX, scaleY);
    }

    /**
     * 换算布局参数中的固定宽高和边距(MATCH_PARENT、WRAP_CONTENT不变)，直接修改并返回params
     */
    public static ViewGroup.LayoutParams getAutoFitLayoutParams(ViewGroup.LayoutParams params) {
        // Only positive sizes are scaled, since MATCH_PARENT (-1) and WRAP_CONTENT (-2) are
        // negative; a width of 0 also stays 0.
        if (params.width > 0) {
            params.width = autofitX(params.width);
        }
        if (params.height > 0) {
            params.height = autofitY(params.height);
        }
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) params;
            margin.setMargins(autofitX(margin.leftMargin), autofitY(margin.topMargin),
                    autofitX(margin.rightMargin), autofitY(margin.bottomMargin));
        }
        return params;
    }
}
