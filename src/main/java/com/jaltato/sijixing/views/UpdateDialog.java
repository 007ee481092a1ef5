package com.jaltato.sijixing.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.jaltato.sijixing.R;

/**
 * "New version" offer. Title, content and listener may be set before show(); setContent also
 * updates a dialog that is showing. Confirm closes the dialog itself, cancel leaves closing to
 * the listener. Back does not close it, so the choice always reaches the listener.
 */
public class UpdateDialog extends DialogFragment {

    public interface onUpdateListener {
        void onConfirm();

        void onCancel();
    }

    private String titleText;
    private String content;
    private onUpdateListener updateListener;
    private TextView titleView;
    private TextView contentView;

    public UpdateDialog() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialog);
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_update, container, false);
        titleView = view.findViewById(R.id.update_title);
        contentView = view.findViewById(R.id.update_content);
        if (titleText != null) {
            titleView.setText(titleText);
        }
        if (content != null) {
            contentView.setText(content);
        }
        view.findViewById(R.id.update_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (updateListener != null) {
                    updateListener.onConfirm();
                }
            }
        });
        view.findViewById(R.id.update_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (updateListener != null) {
                    updateListener.onCancel();
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        titleView = null;
        contentView = null;
    }

    public void setTitleText(String title) {
        this.titleText = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setContent(String content) {
        this.content = content;
        if (contentView != null) {
            contentView.setText(content);
        }
    }

    public void setOnUpdateListener(onUpdateListener listener) {
        this.updateListener = listener;
    }
}
