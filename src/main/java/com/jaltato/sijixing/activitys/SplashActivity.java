/*
 * Launch screen that shows a downloaded logo image, or the built-in welcome_bg when none loads,
 * then after two seconds opens the main screen if the saved login session can be restored or the
 * guide login screen if not, and finishes itself. The delay is a message posted to a main-looper
 * Handler in onCreate and removed in onDestroy. An animation set with a listener that routes the
 * same way is also set up by separate methods.
 */
package com.jaltato.sijixing.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.jaltato.sijixing.PhoneApplication;
import com.jaltato.sijixing.R;
import com.jaltato.sijixing.ftp.FTPContants;
import com.jaltato.sijixing.utils.ImageUtils;

/**
 * app启动页
 */
public class SplashActivity extends Activity {

    private FrameLayout rootView;
    private AnimationSet animationSet;
    private PhoneApplication app;
    /**
     * Bound to the main looper, so the routing below runs on the UI thread. It runs for every
     * message delivered, whatever its what value, after the default dispatch.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void dispatchMessage(@NonNull Message msg) {
            super.dispatchMessage(msg);
            // restoreLoginSession decides the target: true goes to MainActivity, false to
            // GuideLoginActivity. Both intents carry FLAG_ACTIVITY_NEW_TASK.
            if (app.restoreLoginSession()) {
                //已经登录进入首页
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                //未登录进入登录页面
                Intent intent = new Intent(SplashActivity.this, GuideLoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            // Finishing removes the splash from the back stack, so Back on the next screen does
            // not come back here.
            finish();
        }
    };

    /**
     * Routes the same way as the handler once the animation set ends, but starts the next screen
     * without FLAG_ACTIVITY_NEW_TASK.
     */
    private void initAnimationListener() {
        if (animationSet == null) {
            animationSet = new AnimationSet(false);
        }
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (app.restoreLoginSession()) {
                    //已经登录进入首页
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                } else {
                    //未登录进入登录页面
                    startActivity(new Intent(SplashActivity.this, GuideLoginActivity.class));
                }
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private ImageView imageView;

    /**
     * 初始化视图组件
     */
    private void initViews() {
        rootView = this.findViewById(R.id.root_view);
        imageView = findViewById(R.id.image_view);
        loadBackground(imageView, this);
    }

    /**
     * 开始动画
     */
    private void playAnimation() {
        // Spins the root view a full turn about its centre while scaling it from 0 to full size
        // and fading it in, all over 1000 ms. fillAfter keeps the final state, and
        // AnimationSet(false) lets each animation keep its own interpolator.
        if (animationSet == null) {
            animationSet = new AnimationSet(false);
        }
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setFillAfter(true);

        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1.0f, 0, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setFillAfter(true);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1.0f);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setFillAfter(true);

        animationSet.addAnimation(rotateAnimation);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        rootView.startAnimation(animationSet);
    }

    /**
     * 加载背景图，没有本地图片时使用默认背景
     */
    public void loadBackground(ImageView imageView, Context context) {
        // The image is looked up in the parent of the external cache directory, inside the FTP
        // logo folder under ImageUtils.LOGO_FILE_NAME. A null bitmap selects the bundled
        // welcome_bg.
        Bitmap bitmap = ImageUtils.loadBitmap(getExternalCacheDir().getParent() + "/" + FTPContants.LOGO_NAME + "/" + ImageUtils.LOGO_FILE_NAME, context);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.mipmap.welcome_bg);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (PhoneApplication) getApplication();
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.activity_splash);

        initViews();

        // The 2000 ms delayed message is the only navigation started in onCreate; the handler
        // ignores the what value of 0.
        handler.sendEmptyMessageDelayed(0, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash early (Back) cancels the pending navigation.
        handler.removeCallbacksAndMessages(null);
    }
}
