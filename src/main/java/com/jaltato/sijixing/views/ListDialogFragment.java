/*
 * Shows a single-choice off/on dialog whose choice is kept as an int under sp_is_dialog_selector
 * in SpHelper. onAttach loads the stored value and normalises it, and a tap updates selectedIndex,
 * toasts the label and dismisses. onDestroy writes the index back, so the saved value changes only
 * when the fragment is destroyed.
 */
package com.jaltato.sijixing.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.jaltato.sijixing.R;
import com.jaltato.sijixing.utils.SpHelper;

public class ListDialogFragment extends DialogFragment {

    private String[] options;
    private int selectedIndex;
    private Context context = null;
    private SpHelper spHelper;// 本地存储

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        spHelper = new SpHelper(context);
        selectedIndex = spHelper.getInt("sp_is_dialog_selector");
        options = new String[]{"关", "开"};
        // Any positive stored value becomes 1, and zero or a negative value becomes 0, so a stored
        // 3 shows as 开.
        if (selectedIndex > 0) {
            selectedIndex = 1;
        } else {
            selectedIndex = 0;
        }
        if (selectedIndex > (options.length - 1)) {
            selectedIndex = options.length - 1;
        }
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(context)
                .setIcon(R.mipmap.ic_vibration_settings)
                .setTitle("设备震动灵敏度")
                .setSingleChoiceItems(options, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedIndex = which;
                        Toast.makeText(context, options[which], Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saves the last tapped index, or the loaded one if nothing was tapped.
        spHelper.putInt("sp_is_dialog_selector", selectedIndex);
    }
}
