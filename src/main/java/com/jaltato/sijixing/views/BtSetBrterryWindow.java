/*
 * A focusable popup, closed by a touch outside it, inflates six battery entries. Each entry gets a
 * click handler that stores its index in memory and in the preferences, closes the popup, and then
 * calls the listener if one is set. Entry ids map to types 0..5 through ITEM_IDS order.
 */
package com.jaltato.sijixing.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jaltato.sijixing.PhoneApplication;
import com.jaltato.sijixing.R;

/**
 * Drop-down list of the six battery types (0..2 lead-acid 48/60/72 V, 3..5 lithium 48/60/72 V).
 * A choice becomes BleCTools.batteryType and the saved sp_beterry_type before the listener is
 * told, since the listener reads batteryType.
 */
public class BtSetBrterryWindow extends PopupWindow {

    public interface PopWindowClikeLisenner {
        void onWindowClike(int batteryType);
    }

    /**
     * An id's position here is the battery type it saves, so reordering the array changes what
     * each entry stores.
     */
    private static final int[] ITEM_IDS = {
            R.id.battery_type_0, R.id.battery_type_1, R.id.battery_type_2,
            R.id.battery_type_3, R.id.battery_type_4, R.id.battery_type_5
    };

    private PopWindowClikeLisenner clickListener;

    public BtSetBrterryWindow(Context context) {
        super(context);
        final PhoneApplication app = (PhoneApplication) context.getApplicationContext();
        View view = LayoutInflater.from(context).inflate(R.layout.popup_bt_battery, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        for (int i = 0; i < ITEM_IDS.length; i++) {
            // A final copy of the loop index, because the anonymous listener cannot capture the
            // changing i.
            final int type = i;
            view.findViewById(ITEM_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    app.getBleCTools().batteryType = type;
                    app.getSpHelper().putInt("sp_beterry_type", type);
                    dismiss();
                    // The listener is optional; without it a choice is still saved.
                    if (clickListener != null) {
                        clickListener.onWindowClike(type);
                    }
                }
            });
        }
    }

    public void setOnWindowClickListener(PopWindowClikeLisenner listener) {
        this.clickListener = listener;
    }
}
