package com.gyf.immersionbar;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Surface;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

/**
 * Holds one helper for the host it was built from and reports bar state to the listener. It is its
 * own Runnable so the decor view can run it.
 */
class ImmersionDelegate implements Runnable {

    private h helper;

    private OnBarListener barListener;

    private c_2 barState;

    private int navBarHeight;

    /**
     * Only an Activity or one of the two Fragment families gets a helper. Any other object leaves
     * it null, and the other methods then return without effect.
     */
    ImmersionDelegate(Object object) {
        if (object instanceof Activity) {
            if (helper == null) {
                helper = new h((Activity) object);
            }
        } else if (object instanceof Fragment) {
            if (helper == null) {
                // DialogFragment is tested before Fragment because it is a subclass and would
                // otherwise take the plain Fragment constructor.
                if (object instanceof DialogFragment) {
                    helper = new h((DialogFragment) object);
                } else {
                    helper = new h((Fragment) object);
                }
            }
        } else if (object instanceof android.app.Fragment) {
            if (helper == null) {
                if (object instanceof android.app.DialogFragment) {
                    helper = new h((android.app.DialogFragment) object);
                } else {
                    helper = new h((android.app.Fragment) object);
                }
            }
        }
    }

    ImmersionDelegate(Activity activity, Dialog dialog) {
        if (helper == null) {
            helper = new h(activity, dialog);
        }
    }

    public h getHelper() {
        return helper;
    }

    /**
     * Unlike onConfigurationChanged, this skips helper.w1 and only refreshes the bar state.
     */
    void onOrientationChanged(Configuration newConfig) {
        updateBarState(newConfig);
    }

    void onConfigurationChanged(Configuration newConfig) {
        if (helper != null) {
            helper.w1(newConfig);
            updateBarState(newConfig);
        }
    }

    // Records orientation and rotation, then reports the bar sizes once the decor view is laid out
    private void updateBarState(Configuration newConfig) {
        if (helper != null && helper.S0()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                barListener = helper.i0().N;
                if (barListener != null) {
                    Activity activity = helper.g0();

                    if (barState == null) {
                        barState = new c_2();
                    }
                    barState.s(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
                    int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
                    // ROTATION_90 and ROTATION_270 each set exactly one of the two flags; 0 and
                    // 180 clear both.
                    if (rotation == Surface.ROTATION_90) {
                        barState.l(true);
                        barState.m(false);
                    } else if (rotation == Surface.ROTATION_270) {
                        barState.l(false);
                        barState.m(true);
                    } else {
                        barState.l(false);
                        barState.m(false);
                    }
                    activity.getWindow().getDecorView().post(this);
                }
            }
        }
    }

    /**
     * Nulling helper makes any run() still posted on the decor view return without reporting.
     */
    void onDestroy() {
        barState = null;
        if (helper != null) {
            helper.x1();
            helper = null;
        }
    }

    void onResume() {
        if (helper != null) {
            helper.y1();
        }
    }

    @Override
    public void run() {
        if (helper != null && helper.g0() != null) {
            Activity activity = helper.g0();
            a_2 screenBarInfo = new a_2(activity);
            barState.t(screenBarInfo.i());
            barState.n(screenBarInfo.k());
            barState.o(screenBarInfo.d());
            barState.p(screenBarInfo.f());
            barState.k(screenBarInfo.a());
            boolean navBar = k.m(activity);
            barState.r(navBar);
            // The nav bar height is looked up only the first time a nav bar is seen. Later runs
            // keep the value already passed to q.
            if (navBar && navBarHeight == 0) {
                navBarHeight = k.e(activity);
                barState.q(navBarHeight);
            }
            barListener.onBarChange(barState);
        }
    }
}
