/*
 * Draws two stacked circles, a SweepGradient of hues under a white-to-transparent radial fade,
 * plus a ring marker. onSizeChanged builds the shaders and centres the marker, onDraw paints them,
 * and onTouchEvent moves the marker, turns its polar position into HSV and tells the listener. A
 * radius of zero or less turns off both drawing and touch handling.
 */
package com.jaltato.sijixing.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour wheel: the hue runs around the circle, the saturation from white at the centre to full
 * colour at the rim (value always full). Touching or dragging picks the colour under the finger
 * and reports it as an ARGB int.
 */
public class ColorPickView extends View {

    public interface OnColorChangedListener {
        void onColorChange(int color);
    }

    /**
     * Red is repeated at the end so the sweep closes without a seam at 0/360 degrees.
     */
    private static final int[] HUE_COLORS = {
            Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED
    };

    private final Paint huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint saturationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorChangedListener colorChangedListener;
    private float centerX;
    private float centerY;
    private float radius;
    private float markerX;
    private float markerY;

    public ColorPickView(Context context) {
        this(context, null);
    }

    public ColorPickView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        markerPaint.setStyle(Paint.Style.STROKE);
        // Three dp of stroke; the marker's radius and the wheel's margin are both derived from it.
        markerPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        markerPaint.setColor(Color.DKGRAY);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.colorChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2f;
        centerY = h / 2f;
        // The wheel fits the smaller padded side, less three stroke widths so the marker stays
        // inside the view. For example, at density 2 a 300×300 view without padding gets 150 − 18
        // = 132 px.
        radius = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom()) / 2f
                - markerPaint.getStrokeWidth() * 3;
        if (radius <= 0) {
            return;
        }
        huePaint.setShader(new SweepGradient(centerX, centerY, HUE_COLORS, null));
        // Opaque white at the centre fading to transparent at the rim lets the hue show through
        // more toward the edge, giving saturation 0 to 1.
        saturationPaint.setShader(new RadialGradient(centerX, centerY, radius,
                Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
        markerX = centerX;
        markerY = centerY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (radius <= 0) {
            return;
        }
        canvas.drawCircle(centerX, centerY, radius, huePaint);
        canvas.drawCircle(centerX, centerY, radius, saturationPaint);
        canvas.drawCircle(markerX, markerY, markerPaint.getStrokeWidth() * 3, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (radius <= 0 || (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE)) {
            // Other actions, such as UP, get the default handling.
            return super.onTouchEvent(event);
        }
        // Keeps a scrolling parent from taking over the drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        float dx = event.getX() - centerX;
        float dy = event.getY() - centerY;
        float distance = (float) Math.hypot(dx, dy);
        // A touch outside the wheel picks the rim colour in that direction.
        if (distance > radius) {
            // Scales the offset onto the rim. For example, radius 100 and offset (120, 160) give
            // distance 200, so the offset becomes (60, 80).
            dx = dx * radius / distance;
            dy = dy * radius / distance;
            distance = radius;
        }
        markerX = centerX + dx;
        markerY = centerY + dy;
        invalidate();
        // Screen y grows downwards, so this angle runs clockwise like the SweepGradient.
        float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
        if (hue < 0) {
            hue += 360;
        }
        // Saturation is the fraction of the radius, so a touch halfway out gives 0.5.
        int color = Color.HSVToColor(new float[]{hue, distance / radius, 1f});
        if (colorChangedListener != null) {
            colorChangedListener.onColorChange(color);
        }
        // Returning true claims the gesture, so MOVE events keep arriving after DOWN.
        return true;
    }
}
