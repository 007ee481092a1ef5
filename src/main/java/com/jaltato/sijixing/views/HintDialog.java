package com.jaltato.sijixing.views;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.jaltato.sijixing.R;

/**
 * Modal loading box: a turning LoadingView over a caption.
 */
public class HintDialog extends Dialog {

    private final TextView hintView;

    public HintDialog(Context context) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.dialog_hint);
        hintView = findViewById(R.id.hint_text);
    }

    public void setHintText(String text) {
        hintView.setText(text);
    }
}
