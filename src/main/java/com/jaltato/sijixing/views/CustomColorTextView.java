package com.jaltato.sijixing.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A round colour swatch holding one of six preset colours (ids 1..6). A tap rings it and
 * reports its id and red, green, blue; setdefState() removes the ring.
 */
public class CustomColorTextView extends AppCompatTextView {

    public interface CustomColorTextViewListenner {
        void changeColoer(int id, int red, int green, int blue);
    }

    /** Preset colours of ids 1..6: red, green, blue, yellow, purple, white. */
    private static final int[] COLORS = {
            Color.rgb(255, 0, 0), Color.rgb(0, 255, 0), Color.rgb(0, 0, 255),
            Color.rgb(255, 255, 0), Color.rgb(255, 0, 255), Color.rgb(255, 255, 255)
    };

    private final GradientDrawable swatch = new GradientDrawable();
    private final int ringWidth;
    private int colorId;
    private int color = Color.WHITE;
    private CustomColorTextViewListenner listener;

    public CustomColorTextView(Context context) {
        super(context);
        ringWidth = (int) (3 * getResources().getDisplayMetrics().density);
        swatch.setShape(GradientDrawable.OVAL);
        setdefState();
        setBackground(swatch);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                swatch.setStroke(ringWidth, Color.parseColor("#FA7254"));
                if (listener != null) {
                    listener.changeColoer(colorId, Color.red(color), Color.green(color), Color.blue(color));
                }
            }
        });
    }

    public void setColorID(int id) {
        this.colorId = id;
        this.color = COLORS[id - 1];
        swatch.setColor(color);
    }

    public int getColorId() {
        return colorId;
    }

    public void setMyOnClickListener(CustomColorTextViewListenner listener) {
        this.listener = listener;
    }

    /** Unselected look: a thin grey edge, so the white swatch stays visible. */
    public void setdefState() {
        swatch.setStroke(1, Color.LTGRAY);
    }
}
