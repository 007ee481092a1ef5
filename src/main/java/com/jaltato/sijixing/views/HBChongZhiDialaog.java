/*
 * Finds the SIM card number for the session's device, opens ChongzhiActivity with it, and checks
 * whether a recharge has taken effect. The confirm and check buttons both try the cached number
 * first, then ask the server through ApiClient.querySimInfo, and as a last step call fetchSimInfo,
 * which may patch and resubmit the card record. Each request shows loadingView, and the callbacks
 * that end a flow hide it again. A confirmed recharge is written to both preferences and
 * phoneApp.session.iccidType, after which the dialog dismisses itself. Views are found in the
 * constructor and click listeners are bound in onCreate, so the buttons act only once the dialog
 * has been created.
 */
package com.jaltato.sijixing.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jaltato.sijixing.PhoneApplication;
import com.jaltato.sijixing.R;
import com.jaltato.sijixing.activitys.ChongzhiActivity;
import com.jaltato.sijixing.http.ApiClient;
import com.jaltato.sijixing.http.interfaces.HttpResultListener;
import com.jaltato.sijixing.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Dialog that takes the current car's SIM card to the recharge screen and checks whether a
 * recharge has taken effect. The card's ICCID is cached per car in phoneApp.getSpHelper() under
 * "app_iccid_" + deviceNumber, so each car has its own entry.
 */
public class HBChongZhiDialaog extends Dialog {
    /**
     * Starts ChongzhiActivity and shows the long toasts, while phoneApp carries the preferences,
     * the session and the API client.
     */
    private Activity hostActivity;
    private TextView titleView;
    private TextView contentView;
    private TextView cancelButton;
    private TextView confirmButton;
    private TextView checkConfirmButton;
    private String title;
    private String content;
    private String cancelText;
    private String confirmText;
    private OnDialogActionClickListener actionListener = null;
    private PhoneApplication phoneApp;
    /**
     * Shown before each network request and set back to GONE by the callback that ends that flow.
     */
    private LoadingView loadingView;
    private float dialogWidth = 210;// 宽和高
    private float dialogHeight = 250;

    /**
     * The application context is cast to PhoneApplication, so the app's Application class must be
     * PhoneApplication. initViews runs here so that the view fields exist before onCreate binds
     * listeners.
     */
    public HBChongZhiDialaog(final Activity context) {
        super(context, R.style.MyDialog);
        this.hostActivity = context;
        phoneApp = (PhoneApplication) context.getApplicationContext();
        initViews();
    }

    private void bindClickListeners() {
        //取消,不充值
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
            }
        });
        //激活 充值
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                //检验是否有激活信息
                String iccid = phoneApp.getSpHelper().getString("app_iccid_" + phoneApp.session.deviceNumber, null);
                if (!TextUtils.isEmpty(iccid) && iccid.length() > 5) {
                    //进入充值界面
                    hostActivity.startActivity(new Intent(hostActivity, ChongzhiActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("iccid", iccid));
                } else {// 显示加载进度并获取卡信息
                    // Stays visible until querySimInfo fails, a card number is cached and the
                    // recharge screen opens, or fetchSimInfo finishes.
                    loadingView.setVisibility(View.VISIBLE);
                    ApiClient.getInstance(phoneApp).querySimInfo(phoneApp.session.deviceNumber, new HttpResultListener.HttpSimInfoListener() {
                        @Override
                        public void fail(final String result) {
                            loadingView.setVisibility(View.GONE);
                            ToastUtils.INSTANCE.showToast(phoneApp, result, Gravity.CENTER);
                        }

                        @Override
                        public void success(final ArrayList<HashMap<String, Object>> result) {
                        }

                        @Override
                        public void success_url(final String result) {
                        }

                        @Override
                        public void success_Siminfo(final HashMap<String, Object> result) {
                            if (result != null) {
                                // The SIM record arrives in the result map under dateJS as a
                                // JSONObject. optString with a null fallback leaves iccid null
                                // when SimCardNo is missing.
                                JSONObject simInfo = (JSONObject) result.get("dateJS");
                                String iccid = simInfo.optString("SimCardNo", null);
                                // Saving needs more than 6 characters, one more than the read
                                // check above. A 7-character number is stored and used at once,
                                // while a 6-character one goes to fetchSimInfo.
                                if (iccid != null && iccid.length() > 6) {
                                    phoneApp.getSpHelper().putString("app_iccid_" + phoneApp.session.deviceNumber, iccid);
                                    loadingView.setVisibility(View.GONE);
                                    //进入充值界面
                                    hostActivity.startActivity(new Intent(hostActivity, ChongzhiActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("iccid", iccid));
                                } else {
                                    // Falls back to fetchSimInfo with openRecharge 1, so a number
                                    // found there also opens the recharge screen. loadingView
                                    // stays visible for that call to hide.
                                    fetchSimInfo(1);
                                }

                            } else {//注册
                                // A null result takes the same fallback as a card number that is
                                // too short.
                                fetchSimInfo(1);
                            }
                        }
                    });

                }

            }
        });

        //复查激活情况
        checkConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Uses the same cache key and length rule as the confirm button.
                String iccid = phoneApp.getSpHelper().getString("app_iccid_" + phoneApp.session.deviceNumber, null);
                if (!TextUtils.isEmpty(iccid) && iccid.length() > 5) {
                    loadingView.setVisibility(View.VISIBLE);
                    // simInfoListener decides the outcome and hides loadingView.
                    ApiClient.getInstance(phoneApp).queryRechargeInfo("YOUR_APP_KEY", iccid, simInfoListener);
                } else {
                    loadingView.setVisibility(View.VISIBLE);
                    ApiClient.getInstance(phoneApp).querySimInfo(phoneApp.session.deviceNumber, new HttpResultListener.HttpSimInfoListener() {
                        @Override
                        public void fail(final String result) {
                            loadingView.setVisibility(View.GONE);
                            ToastUtils.INSTANCE.showToast(phoneApp, result, Gravity.CENTER);
                        }

                        @Override
                        public void success(final ArrayList<HashMap<String, Object>> result) {
                            loadingView.setVisibility(View.GONE);
                        }

                        @Override
                        public void success_url(final String result) {
                            loadingView.setVisibility(View.GONE);
                        }

                        @Override
                        public void success_Siminfo(final HashMap<String, Object> result) {
                            if (result != null) {
                                JSONObject simInfo = (JSONObject) result.get("dateJS");
                                String iccid = simInfo.optString("SimCardNo", null);
                                if (iccid != null && iccid.length() > 6) {
                                    // The fresh number is cached before the recharge query, so the
                                    // next check can skip querySimInfo.
                                    phoneApp.getSpHelper().putString("app_iccid_" + phoneApp.session.deviceNumber, iccid);
                                    ApiClient.getInstance(phoneApp).queryRechargeInfo("YOUR_APP_KEY", iccid, simInfoListener);
                                } else {
                                    // The long toast tells the user a recharge may still be
                                    // processing. fetchSimInfo(0) then only tries to cache the
                                    // card number and does not open the recharge screen.
                                    ToastUtils.INSTANCE.showLong(hostActivity, "未检测到充值信息22!若已充值,处理存在延时,请耐心等待", Gravity.CENTER);
                                    //注册
                                    fetchSimInfo(0);
                                }
                            } else {//注册
                                ToastUtils.INSTANCE.showLong(hostActivity, "未检测到充值信息!若已充值,处理存在延时,请耐心等待", Gravity.CENTER);
                                fetchSimInfo(0);
                            }
                        }
                    });
                }

            }
        });

    }

    private void initViews() {
        setContentView(R.layout.chonghzi_dialog);
        loadingView = findViewById(R.id.load_view);
        confirmButton = findViewById(R.id.dialog_confirm_btn);//激活
        checkConfirmButton = findViewById(R.id.dialog_chek_confirm_btn);//检测激活情况
        cancelButton = findViewById(R.id.dialog_cancel_btn);//取消
        titleView = findViewById(R.id.dialog_title);
        if (title != null) {
            titleView.setText(title);
        }
        contentView = findViewById(R.id.dialog_content);
        if (content != null) {
            contentView.setText(content);
        }
        if (confirmText != null) {
            confirmButton.setText(confirmText);
        }
        if (cancelText != null) {
            cancelButton.setText(cancelText);
        }
    }

    public void adjustDialogSize() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // These are the application's display metrics, so the sizes below are fractions of the
        // full screen.
        DisplayMetrics metrics = phoneApp.getResources().getDisplayMetrics(); // 获取屏幕宽、高用
        // For a 1080 by 2340 pixel screen this gives 756 by 936 pixels, and the int cast drops any
        // fraction.
        lp.width = (int) (metrics.widthPixels * 0.7); // 宽度设置为屏幕的0.7
        lp.height = (int) (metrics.heightPixels * 0.4); // 高度设置为屏幕的0.4
        dialogWindow.setAttributes(lp);
    }

    public void setActionListener(final OnDialogActionClickListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Back still dismisses the dialog through the default handling, unlike taps outside it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taps outside the dialog do not close it, so it ends only through back or dismiss.
        setCanceledOnTouchOutside(false);
        // Binding here rather than in the constructor relies on initViews having already found the
        // buttons.
        bindClickListeners();
        // dialogWidth and dialogHeight act only as a switch here, and the actual size comes from
        // the screen fractions in adjustDialogSize.
        if (dialogWidth != 0 && dialogHeight != 0)
            adjustDialogSize();
    }

    @Override
    public void show() {
        super.show();
        // Each show also starts an API login and passes no result listener.
        ApiClient.getInstance(phoneApp).login("YOUR_USERNAME", "YOUR_PASSWORD", null);
    }

    //检测充值结果
    private HttpResultListener.HttpSimInfoListener simInfoListener = new HttpResultListener.HttpSimInfoListener() {
        @Override
        public void fail(final String result) {
            loadingView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(result)) {
                ToastUtils.INSTANCE.showToast(hostActivity, result, Gravity.CENTER);
            }
        }

        @Override
        public void success(final ArrayList<HashMap<String, Object>> result) {
        }

        @Override
        public void success_url(final String result) {
        }

        @Override
        public void success_Siminfo(final HashMap<String, Object> result) {
            // Serves as the queryRechargeInfo callback for both check paths and expects a non-null
            // map holding aDate and invDate strings.
            String aDate = (String) result.get("aDate");
            String invDate = (String) result.get("invDate");
            loadingView.setVisibility(View.GONE);
            // A recharge is recorded only when both dates are present and phoneApp.isRechargeDue
            // accepts them. The flag is saved under _iccid_type_ plus the device number and
            // mirrored in the session.
            if (!TextUtils.isEmpty(aDate) && !TextUtils.isEmpty(invDate) && phoneApp.isRechargeDue(aDate, invDate)) {
                phoneApp.getSpHelper().putInt("_iccid_type_" + phoneApp.session.deviceNumber, 1);
                phoneApp.session.iccidType = 1;
            }
            // The session flag is read here rather than the local test, so a car already marked 1
            // dismisses the dialog even when this response lacks dates.
            if (phoneApp.session.iccidType == 1) {
                //关闭本Dialog
                dismiss();
            } else
                ToastUtils.INSTANCE.showLong(hostActivity, "未检测到充值信息!若已充值,处理存在延时,请耐心等待", Gravity.CENTER);
        }
    };

    //检测注册的结果
    private void fetchSimInfo(final int openRecharge) {
        //注册iccid
        ApiClient.getInstance(phoneApp).querySimInfo(null, new HttpResultListener.HttpSimInfoListener() {
            @Override
            public void fail(final String result) {
                loadingView.setVisibility(View.GONE);
                ToastUtils.INSTANCE.showToast(phoneApp, result, Gravity.CENTER);
            }

            @Override
            public void success(final ArrayList<HashMap<String, Object>> result) {
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void success_url(final String result) {
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void success_Siminfo(final HashMap<String, Object> result) {
                // Unlike the button paths, fetchSimInfo queries with a null device number and
                // accepts any non-empty card number, with no length minimum. openRecharge 1 also
                // opens the recharge screen, while any other value only caches the number.
                if (result != null) {
                    JSONObject simInfo = (JSONObject) result.get("dateJS");
                    // 校验IMSINo,若无效则补上后重新提交
                    String imsiNo = simInfo.optString("IMSINo", null);
                    // && binds tighter than ||, so the record is patched when IMSINo is missing,
                    // empty or shorter than 8 characters. A 7-character value is replaced, and an
                    // 8-character one is kept.
                    if (imsiNo != null && imsiNo.length() < 8 || TextUtils.isEmpty(imsiNo)) {
                        try {
                            // The session's device number is written into the same JSONObject that
                            // is then sent to updateSimInfo. put can throw JSONException, which
                            // the outer catch handles.
                            simInfo.put("IMSINo", phoneApp.session.deviceNumber);
                            // Only the list-style success callback goes on to cache the number,
                            // while fail, success_url and success_Siminfo just hide loadingView.
                            ApiClient.getInstance(phoneApp).updateSimInfo(simInfo, new HttpResultListener.HttpSimInfoListener() {
                                @Override
                                public void fail(final String result) {
                                    loadingView.setVisibility(View.GONE);
                                }

                                @Override
                                public void success(final ArrayList<HashMap<String, Object>> result) {
                                    loadingView.setVisibility(View.GONE);
                                    try {
                                        // Reads the card number from the patched record held by
                                        // this closure. getString throws if SimCardNo is absent,
                                        // and the catch shows that message.
                                        String iccid = simInfo.getString("SimCardNo");
                                        if (!TextUtils.isEmpty(iccid)) {
                                            phoneApp.getSpHelper().putString("app_iccid_" + phoneApp.session.deviceNumber, iccid);
                                            if (openRecharge == 1)
                                                hostActivity.startActivity(new Intent(hostActivity, ChongzhiActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("iccid", iccid));
                                        } else {
                                            ToastUtils.INSTANCE.showToast(hostActivity, "卡号不存在", Gravity.CENTER);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        ToastUtils.INSTANCE.showToast(hostActivity, e.getMessage(), Gravity.CENTER);
                                    }

                                }

                                @Override
                                public void success_url(final String result) {
                                    loadingView.setVisibility(View.GONE);
                                }

                                @Override
                                public void success_Siminfo(final HashMap<String, Object> result) {
                                    loadingView.setVisibility(View.GONE);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            loadingView.setVisibility(View.GONE);
                            ToastUtils.INSTANCE.showToast(hostActivity, e.getMessage(), Gravity.CENTER);
                        }
                    } else {
                        // A valid IMSINo needs no resubmit: the card number is used as it stands
                        loadingView.setVisibility(View.GONE);
                        String simCardNo = simInfo.optString("SimCardNo");
                        if (!TextUtils.isEmpty(simCardNo)) {
                            phoneApp.getSpHelper().putString("app_iccid_" + phoneApp.session.deviceNumber, simCardNo);
                            if (openRecharge == 1)
                                hostActivity.startActivity(new Intent(hostActivity, ChongzhiActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("iccid", simCardNo));
                        } else {
                            ToastUtils.INSTANCE.showToast(hostActivity, "卡号不存在", Gravity.CENTER);
                        }
                    }

                } else {
                    loadingView.setVisibility(View.GONE);
                    // With a null result nothing is cached, and the toast says the card is not
                    // bound.
                    ToastUtils.INSTANCE.showToast(hostActivity, "卡号未绑定", Gravity.CENTER);
                }
            }
        });
    }


    public interface OnDialogActionClickListener {
        void updatechekResult(int op, String fromType, String titleBarLeftText, String titleBarRightText);
    }


    public interface OnDialogonBackPressedListener {
        void ononBackPressedListener();
    }

}
