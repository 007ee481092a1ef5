/*
 * Builds a modal dialog from the fragment_dialog layout with a title, a message, an optional text
 * input, an optional radio group and confirm and cancel buttons. The constructor finds every view
 * at once, so the setters act on live views and also keep texts and flags in fields. Click
 * handlers and the window size are set up later in onCreate, which Dialog runs on the first
 * show(). The buttons and the title report to one OnDialogActionClickListener, and dismissMode
 * decides whether a button click also closes the dialog.
 */
package com.jaltato.sijixing.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jaltato.sijixing.PhoneApplication;
import com.jaltato.sijixing.R;
import com.jaltato.sijixing.utils.DensityUtils;

public class CustomDialog extends Dialog {

    /**
     * Cast from the application context, so construction throws ClassCastException if the app's
     * Application class is not a PhoneApplication.
     */
    private PhoneApplication phoneApp;
    private TextView cancelButton;
    private String cancelText;
    private TextView confirmButton;
    private String confirmText;
    private Context context;
    private TextView contentView;
    private String contentText;
    private OnDialogActionClickListener actionListener = null;
    private OnDialogonBackPressedListener backPressedListener = null;
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = null;

    /**
     * Window size in dp, applied in onCreate. It starts at 250 wide by 210 high, and a zero in
     * either value skips resizing.
     */
    private float height;
    private EditText messageEdit;
    /**
     * Zero means no custom title color, so a color whose int value is 0 cannot be applied through
     * setTitleColorAndMode.
     */
    private int titleColor = 0;
    private TextView titleView;
    private String titleText;
    private RadioGroup radioGroup;
    private float width;
    /**
     * False during construction, so the radio group starts hidden until setRadioVisible(true) is
     * called.
     */
    private boolean radioVisible = false;

    private int dismissMode = 0;

    public interface OnDialogActionClickListener {
        void onCancelClick();

        void onConfirmClick();

        void onTextTitleClick();
    }

    public interface OnDialogonBackPressedListener {
        void ononBackPressedListener();
    }

    public CustomDialog(Context context) {
        super(context, R.style.MyDialog);
        this.phoneApp = (PhoneApplication) context.getApplicationContext();

        this.height = 210.0F;
        this.width = 250.0F;
        this.context = context;

        // Runs during construction, so the views are looked up before any setter can be called,
        // while the stored text fields still hold their defaults.
        initViews();
    }

    /**
     * Called from onCreate. Each handler reads actionListener and dismissMode at click time, so
     * both can change after the dialog is shown.
     */
    private void bindListeners() {

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Without an action listener a button click does nothing, not even dismiss,
                // whatever dismissMode is.
                if (actionListener != null) {
                    actionListener.onCancelClick();
                    if (dismissMode == 0)
                        dismiss();
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onConfirmClick();
                    if (dismissMode == 0)
                        dismiss();
                }
            }
        });
        // A title click never dismisses, whatever dismissMode is.
        titleView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onTextTitleClick();
                }
            }
        });
    }

    private void initViews() {

        setContentView(R.layout.fragment_dialog);
        confirmButton = findViewById(R.id.dialog_confirm_btn);
        cancelButton = findViewById(R.id.dialog_cancel_btn);
        titleView = findViewById(R.id.dialog_title);
        messageEdit = findViewById(R.id.edi_dialog_msg);
        radioGroup = findViewById(R.id.dialog_hini_radioGrop);
        if (this.radioVisible) {
            radioGroup.setVisibility(View.VISIBLE);
        } else radioGroup.setVisibility(View.GONE);
        // The wrapper looks up checkedChangeListener on each change, so a listener set after
        // construction still gets events. With none set, changes are ignored.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedChangeListener != null) {
                    checkedChangeListener.onCheckedChanged(group, checkedId);
                }
            }
        });
        // The stored title color is applied only together with a stored title text.
        if (this.titleText != null) {
            this.titleView.setText(this.titleText);
            if (this.titleColor != 0) {
                titleView.setTextColor(titleColor);
            }
        }
        this.contentView = findViewById(R.id.dialog_content);
        if (this.contentText != null) {
            this.contentView.setText(this.contentText);
        }
        if (this.confirmText != null) {
            this.confirmButton.setText(this.confirmText);
        }
        if (this.cancelText != null) {
            this.cancelButton.setText(this.cancelText);
        }
    }

    /**
     * Returns null only if the layout has no edi_dialog_msg view; otherwise it returns the current
     * text, which may be empty.
     */
    public String getInputText() {
        if (this.messageEdit != null) {
            return this.messageEdit.getText().toString();
        }
        return null;
    }

    /**
     * Converts the stored dp width and height with DensityUtils.dpToPx and writes them to the
     * window attributes. Call it again after setWindowSize if the dialog has already been created.
     */
    public void applyWindowSize() {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = DensityUtils.dpToPx(getContext(), this.width);
        layoutParams.height = DensityUtils.dpToPx(getContext(), this.height);
        window.setAttributes(layoutParams);
    }

    /**
     * 0: the buttons dismiss the dialog and touching outside cancels it;
     * any other value leaves dismissing to the caller.
     */
    public void setDismissMode(int dismissMode) {
        this.dismissMode = dismissMode;
    }

    public void setContentText(String text) {
        this.contentText = text;
        if (this.contentView != null) {
            this.contentView.setText(text);
        }
    }

    public void setContentTextSize(float size) {
        if (this.contentView != null) {
            // The size is not stored; it applies only to the current view.
            this.contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    public void setCheckedId(int checkedId) {
        if (this.radioGroup != null) {
            // -1 is the id RadioGroup uses for no selection, so it clears the check instead of
            // checking an id.
            if (checkedId == -1) {
                radioGroup.clearCheck();
            } else radioGroup.check(checkedId);

        }
    }

    public void setTitleText(String title) {
        this.titleText = title;
        if (this.titleView != null) {
            this.titleView.setText(title);
        }
    }

    //自动修改dismissMode
    public void setTitleColorAndMode(int color, int dismissMode) {
        // A color of 0 is stored but leaves the current title color unchanged.
        this.titleColor = color;
        // setCanceledOnTouchOutside reads dismissMode only in onCreate, so after the first show a
        // new mode changes only what the buttons do.
        this.dismissMode = dismissMode;
        if (titleColor != 0) {
            if (this.titleView != null) {
                this.titleView.setTextColor(color);
            }
        }
    }

    public void setTitleTextSize(float size) {
        if (this.titleView != null) {
            this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
        if (this.cancelButton != null) {
            this.cancelButton.setText(cancelText);
        }
    }

    @Override
    public void onBackPressed() {
        // The base call runs first and cancels the dialog if it is cancelable; only then is the
        // listener told.
        super.onBackPressed();
        if (backPressedListener != null) {
            backPressedListener.ononBackPressedListener();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Only mode 0 turns on cancel-on-outside-touch, so the mode must be set before the first
        // show for this to apply.
        if (dismissMode == 0)
            setCanceledOnTouchOutside(true);
        bindListeners();
        // Skipped when setWindowSize was given a zero, which leaves the window at the size the
        // style and layout give it.
        if (height != 0 && width != 0) {
            applyWindowSize();
        }
    }

    public void setCancelVisible(boolean visible) {
        if (this.cancelButton == null) {
            return;
        }
        if (visible) {
            this.cancelButton.setVisibility(View.VISIBLE);
            return;
        }
        // GONE also removes the button's layout space, not just its drawing.
        this.cancelButton.setVisibility(View.GONE);
    }

    public void setConfirmText(String text) {
        this.confirmText = text;
        if (this.confirmButton != null) {
            this.confirmButton.setText(text);
        }
    }

    /**
     * The style is a Typeface style for the confirm button text: 0 normal, 1 bold.
     */
    public void setConfirmStyle(int style) {
        if (this.confirmButton != null) {
            this.confirmButton.setTypeface(null, style);
        }
    }

    public void setInputText(String text) {
        if (this.messageEdit != null) {
            this.messageEdit.setText(text);
        }
    }

    public void setInputVisibleWithHint(boolean visible, String hint) {
        if (this.messageEdit != null) {
            if (visible) {
                this.messageEdit.setVisibility(View.VISIBLE);
                // A null or empty hint keeps the hint already on the field.
                if (!TextUtils.isEmpty(hint)) {
                    this.messageEdit.setHint(hint);
                }
            } else {
                this.messageEdit.setVisibility(View.GONE);
            }
        }
    }

    public void setInputType(int inputType) {
        if (this.messageEdit != null) {
            this.messageEdit.setInputType(inputType);
        }
    }

    public void setOnDialogActionClickListener(OnDialogActionClickListener listener) {
        this.actionListener = listener;
    }

    public void setOnBackPressedListener(OnDialogonBackPressedListener backPressedListener) {
        this.backPressedListener = backPressedListener;
    }

    public void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
    }


    /**
     * Only stores the dp values. They take effect in onCreate or on the next applyWindowSize call.
     */
    public void setWindowSize(float width, float height) {
        this.height = height;
        this.width = width;
    }

    public void setRadioVisible(boolean visible) {
        this.radioVisible = visible;
        if (this.radioGroup != null) {
            if (visible) {
                this.radioGroup.setVisibility(View.VISIBLE);
            } else {
                this.radioGroup.setVisibility(View.GONE);
            }
        }
    }
}
