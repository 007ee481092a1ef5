package com.jaltato.sijixing.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.jaltato.sijixing.R;

/**
 * Password prompt (the dealer settings entry). Confirm reports onclik(0, input), cancel
 * onclik(1, null); both close the dialog and clear the field.
 */
public class DialogView extends Dialog {

    public interface ClickListenerInterface {
        void onclik(int which, String input);
    }

    private final EditText inputView;
    private ClickListenerInterface clickListener;

    public DialogView(Context context) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.dialog_view_password);
        inputView = findViewById(R.id.password_input);
        findViewById(R.id.password_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = inputView.getText().toString();
                inputView.setText("");
                dismiss();
                if (clickListener != null) {
                    clickListener.onclik(0, input);
                }
            }
        });
        findViewById(R.id.password_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputView.setText("");
                dismiss();
                if (clickListener != null) {
                    clickListener.onclik(1, null);
                }
            }
        });
    }

    public void setClickListener(ClickListenerInterface listener) {
        this.clickListener = listener;
    }
}
