package com.jaltato.sijixing.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.jaltato.sijixing.R;

/**
 * ImageView that turns its image 30 degrees every 100 ms while attached to a window.
 */
public class LoadingView extends AppCompatImageView {
    private int rotation = 0;
    private boolean attached = false;
    /** Counts the attaches; only the loop of the latest attach goes on posting. */
    private int loops = 0;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.LoadingView);
        // lv_type selects the image: 1, 2 and 3 pick a variant, and -1 (unset) uses the default.
        // Any other value sets no image.
        int type = array.getInt(R.styleable.LoadingView_lv_type, -1);
        array.recycle();
        if (type != -1) {
            if (type == 1) {
                setImageResource(R.mipmap.loading_c);
            } else if (type == 2) {
                setImageResource(R.mipmap.loading_u);
            } else if (type == 3) {
                setImageResource(R.mipmap.loading_v);
            }
        } else {
            setImageResource(R.mipmap.loading);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        final int loop = ++loops;
        this.post(new Runnable() {
            @Override
            public void run() {
                rotation += 30;
                // The angle runs 0, 30 … 360; the step after that (390) resets to 0, so the same
                // position is drawn twice in a row.
                rotation = rotation > 360 ? 0 : rotation;
                invalidate();
                // After detach, the run already queued executes once more but does not post again.
                // Every attach starts a new loop and ends the earlier one.
                if (attached && loop == loops) {
                    postDelayed(this, 100);
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rotates around the view centre before the image is drawn.
        canvas.rotate(rotation, getWidth() / 2, getHeight() / 2);
        super.onDraw(canvas);
    }
}
