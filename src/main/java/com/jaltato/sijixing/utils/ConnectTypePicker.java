package com.jaltato.sijixing.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.RadioGroup;

import com.jaltato.sijixing.PhoneApplication;
import com.jaltato.sijixing.R;

/**
 * Lets the user choose the induction connection: HID (R.id.car_set_radiobtn_hid) or audio
 * (R.id.car_set_radiobtn_spp). The choice closes the picker and goes to the listener.
 */
public class ConnectTypePicker {

    private static ConnectTypePicker instance;

    public static synchronized ConnectTypePicker getInstance() {
        if (instance == null) {
            instance = new ConnectTypePicker();
        }
        return instance;
    }

    public void showPicker(Activity activity, final RadioGroup.OnCheckedChangeListener listener, PhoneApplication app) {
        final Dialog picker = new Dialog(activity, R.style.MyDialog);
        picker.setContentView(R.layout.picker_connect_type);
        RadioGroup group = picker.findViewById(R.id.picker_connect_group);
        // The car reports HID on as hidSensing 1; that entry then shows as the current one. It is
        // checked before the listener is set, so this reports nothing.
        if (app.hidSensing == 1) {
            group.check(R.id.car_set_radiobtn_hid);
        }
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                picker.dismiss();
                listener.onCheckedChanged(radioGroup, checkedId);
            }
        });
        picker.findViewById(R.id.picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picker.dismiss();
            }
        });
        picker.show();
    }
}
