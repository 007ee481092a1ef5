package com.jaltato.sijixing.activitys;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jaltato.sijixing.PhoneApplication;

/**
 * Superclass of the app's screens. It holds the application object for them.
 */
public class BaseActivity extends AppCompatActivity {

    public PhoneApplication mApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = (PhoneApplication) getApplication();
    }
}
