package com.jaltato.sijixing.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.jaltato.sijixing.R;
import com.jaltato.sijixing.http.ApiClient;
import com.jaltato.sijixing.http.interfaces.HttpResultListener;
import com.jaltato.sijixing.utils.ToastUtils;

/**
 * 登录页: account and password. A successful login fills the session from the stored login, records
 * the privacy consent the form states, sets up push and opens the main screen; a failed one shows
 * the server's message.
 */
public class GuideLoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText accountEdit;
    private EditText passwordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_login);
        findViewById(R.id.back).setOnClickListener(this);
        accountEdit = findViewById(R.id.login_account);
        passwordEdit = findViewById(R.id.login_password);
        findViewById(R.id.login_btn).setOnClickListener(this);
        findViewById(R.id.login_register).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.login_btn) {
            login();
        } else if (id == R.id.login_register) {
            //注册新账号
            startActivity(new Intent(this, RegisterActivity.class));
        }
    }

    private void login() {
        String account = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            ToastUtils.showToast(this, "请输入账号和密码", Gravity.CENTER);
            return;
        }
        ApiClient.getInstance(this).login(account, password, new HttpResultListener.HttpLoginListener() {
            @Override
            public void success() {
                mApplication.restoreLoginSession();
                // the form says that logging in accepts the privacy policy: push may register now
                mApplication.getSpHelper().putInt("sp_user_firast_protatol", 1);
                mApplication.setupPush();
                startActivity(new Intent(GuideLoginActivity.this, MainActivity.class));
                finish();
            }

            @Override
            public void fail(String msg) {
                ToastUtils.showToast(GuideLoginActivity.this, msg, Gravity.CENTER);
            }
        });
    }
}
