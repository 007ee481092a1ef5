package com.jaltato.sijixing.views;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltato.sijixing.R;

/**
 * Progress dialog of the app update and the firmware upgrade: a title, a bar with its percentage
 * or a message, and one button. It must be built on an Activity context.
 */
public class ProgressDialogView extends Dialog {

    /**
     * The type the button reports to the listener. It is kept on the class, so callers set it
     * each time they change what the button means.
     */
    public static int buttonMode = 0;

    public interface ClickListenerInterface {
        void onclik(int type, String buttonText);
    }

    private final TextView titleView;
    private final ProgressBar progressBar;
    private final TextView messageView;
    private final TextView buttonView;
    private ClickListenerInterface clickListener;

    public ProgressDialogView(Context context) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.dialog_progress);
        titleView = findViewById(R.id.progress_title);
        progressBar = findViewById(R.id.progress_bar);
        messageView = findViewById(R.id.progress_message);
        buttonView = findViewById(R.id.progress_button);
        // A download or upgrade in progress is not closed by a stray touch.
        setCanceledOnTouchOutside(false);
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onclik(buttonMode, buttonView.getText().toString());
                }
            }
        });
    }

    /** An empty title hides the title line. */
    public void setTitleText(String title) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    /**
     * progress 0..100 shows the bar and its percentage; -1 a running bar with no number
     * (checking or downloading); -2 the "upgrade?" prompt; -3 finished; -4 an error whose text is
     * message. For the other values message only names what is transferred ("apk" for the app,
     * null for firmware) and is not shown.
     */
    public void setProgress(int progress, String message) {
        if (progress >= 0) {
            progressBar.setIndeterminate(false);
            progressBar.setProgress(progress);
            progressBar.setVisibility(View.VISIBLE);
            messageView.setText(progress + "%");
            messageView.setVisibility(View.VISIBLE);
        } else if (progress == -1) {
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.GONE);
        } else if (progress == -2) {
            progressBar.setVisibility(View.GONE);
            messageView.setText("检测到新版本，是否立即升级？");
            messageView.setVisibility(View.VISIBLE);
        } else if (progress == -3) {
            progressBar.setIndeterminate(false);
            progressBar.setProgress(100);
            progressBar.setVisibility(View.VISIBLE);
            messageView.setText("100%");
            messageView.setVisibility(View.VISIBLE);
        } else if (progress == -4) {
            progressBar.setVisibility(View.GONE);
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    /** null hides the button. */
    public void setButtonText(String text) {
        if (text == null) {
            buttonView.setVisibility(View.GONE);
        } else {
            buttonView.setText(text);
            buttonView.setVisibility(View.VISIBLE);
        }
    }

    public void setClickListener(ClickListenerInterface listener) {
        this.clickListener = listener;
    }
}
