/*
 * Works as the password-change form. The "modify" extra only has to be present, as any non-null
 * string, to retitle the page and keep the fields. Without it, the three password fields and the
 * button are hidden, leaving a page with only its back button. The button first checks the inputs
 * on the device. It then sends the old and new passwords to the server. On success it writes the
 * new password into the stored login row and the session, then closes.
 */
package com.jaltato.sijixing.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltato.sijixing.R;
import com.jaltato.sijixing.db.AppDatabase;
import com.jaltato.sijixing.http.ApiClient;
import com.jaltato.sijixing.http.interfaces.HttpResultListener;
import com.jaltato.sijixing.utils.ToastUtils;

/**
 * 注册: registers a new account, or, with the extra "modify", changes the logged-in account's
 * password. Only the password change is done so far: without "modify" the form stays hidden.
 */
public class RegisterActivity extends BaseActivity {

    private EditText oldPasswordEdit;
    private EditText passwordEdit;
    private EditText passwordAgainEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        oldPasswordEdit = findViewById(R.id.register_old_password);
        passwordEdit = findViewById(R.id.register_password);
        passwordAgainEdit = findViewById(R.id.register_password_again);
        findViewById(R.id.register_btn).setOnClickListener(v -> modifyPassword());
        if (getIntent().getStringExtra("modify") != null) {
            ((TextView) findViewById(R.id.title)).setText("修改密码");
        } else {
            for (int id : new int[]{R.id.register_old_password, R.id.register_password, R.id.register_password_again, R.id.register_btn}) {
                findViewById(id).setVisibility(View.GONE);
            }
        }
    }

    //修改密码: the server checks the old one; the login row keeps the new one for the next start
    private void modifyPassword() {
        String oldPassword = oldPasswordEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        // Only emptiness is checked. Passwords are not trimmed, so spaces count as characters.
        if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(password)) {
            ToastUtils.showToast(this, "请输入密码", Gravity.CENTER);
            return;
        }
        // The repeat field must match exactly, e.g. "abc" against "abc " gives the mismatch toast.
        if (!password.equals(passwordAgainEdit.getText().toString())) {
            ToastUtils.showToast(this, "两次输入的新密码不一致", Gravity.CENTER);
            return;
        }
        ApiClient.getInstance(this).modifyPassword(oldPassword, password, new HttpResultListener.HttpModifyPasswordListener() {
            @Override
            public void success() {
                // The stored row is found by the session's user name and login id.
                AppDatabase.getInstance(RegisterActivity.this).updateUser(mApplication.session.userName,
                        mApplication.session.loginId, null, password);
                // The session copy changes too, so code that reads session.password later in this
                // run gets the new value.
                mApplication.session.password = password;
                ToastUtils.showToast(RegisterActivity.this, "密码修改成功", Gravity.CENTER);
                finish();
            }

            @Override
            public void fail(String msg) {
                // The screen stays open with the typed values, so the user can correct them and
                // try again.
                ToastUtils.showToast(RegisterActivity.this, msg, Gravity.CENTER);
            }
        });
    }
}
