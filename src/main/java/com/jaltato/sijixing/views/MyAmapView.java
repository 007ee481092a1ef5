/*
 * Navigation map view that draws each frame twice, once into an offscreen ARGB_8888 bitmap and
 * once to the screen, so getDrawBitMap can return a snapshot. onMeasure records the spec sizes as
 * the bitmap size, and the bitmap is created from them on the first onDraw.
 */
package com.jaltato.sijixing.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewOptions;
import com.jaltato.sijixing.log.LogUtils;

public class MyAmapView extends AMapNaviView {
    private static final String TAG = "MyAmapView";
    private Bitmap bitmap;
    private int measuredWidth;
    private int measuredHeight;

    /**
     * Used only if onDraw runs before onMeasure. Once the bitmap exists, later measures change
     * these fields but not its size.
     */
    private int bitmapWidth = 1080;
    private int bitmapHeight = 2265;
    private Canvas canvas = new Canvas();


    public MyAmapView(Context context) {
        super(context);
    }

    public MyAmapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyAmapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyAmapView(Context context, AMapNaviViewOptions aMapNaviViewOptions) {
        super(context, aMapNaviViewOptions);
    }

    public Bitmap getDrawBitMap() {
        if (bitmap == null) return null;
        LogUtils.i(TAG, "----getDrawBitMap----" + bitmap.getWidth() + "," + bitmap.getHeight());
        // Returns null before the first draw. Otherwise it returns a separate mutable RGB_565
        // copy, which callers can keep or change while drawing goes on.
        return bitmap.copy(Bitmap.Config.RGB_565, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        }
        LogUtils.i(TAG, "----onDraw----" + bitmap.getWidth() + "," + bitmap.getHeight());
        // The offscreen canvas fills the bitmap; the view's own canvas draws the screen.
        this.canvas.setBitmap(bitmap);
        // The offscreen pass runs first, then the same drawing code paints the screen canvas.
        super.onDraw(this.canvas);
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        LogUtils.i(TAG, "onLayout = " + getChildCount());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        int measureWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int measureHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        // These are spec sizes, not the measured size, so an AT_MOST spec of 1080 gives a
        // 1080-wide bitmap even if the view ends up narrower.
        bitmapWidth = measuredWidth;
        bitmapHeight = measuredHeight;
        LogUtils.i(TAG, "----onMeasure----measureWidth = " + measuredWidth + ",measureHeight = " + measuredHeight + ",measureWidthMode = " + measureWidthMode + ",measureHeightMode = " + measureHeightMode);
    }
}
