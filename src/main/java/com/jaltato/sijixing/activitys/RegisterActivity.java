package com.jaltato.sijixing.activitys;

import android.os.Bundle;
import android.widget.TextView;

import com.jaltato.sijixing.R;

/**
 * 注册: registers a new account, or, with the extra "modify", changes the logged-in account's
 * password.
 */
public class RegisterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        if (getIntent().getStringExtra("modify") != null) {
            ((TextView) findViewById(R.id.title)).setText("修改密码");
        }
        // TODO(Account, binding and the server)
    }
}
