/*
 * Builds, in code, a vertical centered LinearLayout that stacks a hidden progress bar, an image
 * and a caption. The three-argument constructor creates the children and reads the caption, text
 * color and image from the CustomImageView styleable attributes. layoutChildren then adds the
 * children in that order. setLoadingState swaps between the image and the spinner, setMySelected
 * drives the image's selected state and the caption, and onMeasure replaces the measured size with
 * its own formula.
 */
package com.jaltato.sijixing.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltato.sijixing.R;
import com.jaltato.sijixing.log.LogUtils;

public class CustomImageView extends LinearLayout implements View.OnClickListener {
    private Context context;
    private ImageView imageView = null;
    private int textColor;
    private String text;
    private int spacing;
    private int imageResId;
    private TextView textView = null;
    private LinearLayout.LayoutParams imageParams;
    private LinearLayout.LayoutParams textParams;
    private ProgressBar progressBar = null;
    private LinearLayout.LayoutParams progressParams;
    private View overlayView;

    public CustomImageView(Context context) {
        this(context, null);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        setOrientation(LinearLayout.VERTICAL);

        setGravity(Gravity.CENTER);
        // Field initializers run before this body, so each of these null checks is true during
        // construction.
        if (imageView == null) {
            imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            imageView = new ImageView(this.context);
        }
        if (progressBar == null) {
            progressParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            progressBar = new ProgressBar(this.context);
        }
        if (textView == null) {
            textView = new TextView(this.context);
            textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The caption's height and top margin are raw pixels, not dp: 100 px tall with 15 px
            // above it.
            textParams.height = 100;
            textParams.topMargin = 15;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomImageView);
        text = typedArray.getString(R.styleable.CustomImageView_civ_text);
        textColor = typedArray.getColor(R.styleable.CustomImageView_civ_textColor, Color.BLACK);
        spacing = 25;
        // Without civ_image the icon_find_def resource is shown. The text color falls back to
        // black when civ_textColor is missing.
        imageResId = typedArray.getResourceId(R.styleable.CustomImageView_civ_image, R.mipmap.icon_find_def);

        // The TypedArray has to be recycled after reading and must not be used after this.
        typedArray.recycle();
        layoutChildren();
    }

    private void layoutChildren() {
        // Registering itself makes the view clickable. onClick is empty, so a tap has no effect of
        // its own here.
        this.setOnClickListener(this);
        if (progressBar != null) {
            progressBar.setVisibility(GONE);
            // Added without explicit params and starting GONE, so only the image shows at first.
            addView(progressBar);
        }
        if (imageView != null) {
            setImgResource(imageResId);
            addView(imageView, imageParams);
        }

        if (textView != null) {
            textView.setText(text);
            addView(textView, textParams);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass measures the children first. setMeasuredDimension below then overwrites
        // its size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int defaultWidth = getSuggestedMinimumWidth();
        int defaultHeight = getSuggestedMinimumHeight();
        defaultWidth = measureWidth(defaultWidth, widthMeasureSpec);
        defaultHeight = measureHeight(defaultHeight, heightMeasureSpec);
        setMeasuredDimension(defaultWidth, defaultHeight);
    }

    private int measureHeight(int defaultHeight, int heightMeasureSpec) {
        int measuredHeight = 0;
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);
        LogUtils.d("MYView", "--measureHeight-speSize = " + specSize);
        switch (specMode) {
            case MeasureSpec.EXACTLY:
                // Grows past the given size by the caption's last laid-out height, the vertical
                // padding and 150 px. For example, spec 300, caption 100 and no padding give 550.
                // Before the first layout the caption height is 0.
                measuredHeight = specSize + textView.getHeight() + getPaddingTop() + getPaddingBottom() + 150;
                LogUtils.d("MYView", "---speSize = EXACTLY defaultHeight = " + measuredHeight);
                break;
            case MeasureSpec.UNSPECIFIED:
                // UNSPECIFIED returns the larger of the suggested minimum and the spec size.
                defaultHeight = Math.max(defaultHeight, specSize);
                break;
            case MeasureSpec.AT_MOST:
                measuredHeight = specSize + textView.getHeight() + getPaddingTop() + getPaddingBottom() + 150;
                break;
        }
        return specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.EXACTLY ? measuredHeight
                : defaultHeight;
    }

    private int measureWidth(int defaultWidth, int widthMeasureSpec) {
        int measuredWidth = 0;
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);
        switch (specMode) {

            case MeasureSpec.UNSPECIFIED:
                defaultWidth = Math.max(defaultWidth, specSize);
                break;
            case MeasureSpec.EXACTLY:
            case MeasureSpec.AT_MOST:
                // Width follows the spec size in both EXACTLY and AT_MOST, with no extra added as
                // there is for height.
                measuredWidth = specSize;
                break;
        }
        return specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.EXACTLY ? measuredWidth
                : defaultWidth;
    }

    private void setImgResource(int resId) {
        if (resId == 0) {
            imageView.setImageResource(0);
        } else
            imageView.setImageResource(resId);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 0 shows the image and hides the spinner, and 1 does the reverse. Any other value changes
     * nothing.
     */
    public void setLoadingState(int state) {
        if (state == 0) {
            if (progressBar != null)
                progressBar.setVisibility(GONE);
            if (imageView != null)
                imageView.setVisibility(VISIBLE);
        } else if (state == 1) {
            if (progressBar != null)
                progressBar.setVisibility(VISIBLE);
            if (imageView != null)
                imageView.setVisibility(GONE);
        }
    }

    public boolean getMySelected() {
        return imageView.isSelected();
    }

    public void setMySelected(boolean select, String titleText) {
        if (imageView != null)
            imageView.setSelected(select);
        // A null title keeps the current caption.
        if (titleText != null && textView != null) {
            textView.setText(titleText);
        }
    }

}
