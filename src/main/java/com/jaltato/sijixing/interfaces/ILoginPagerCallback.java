/*
 * Callback reporting password login success, or failure with an error message.
 */
package com.jaltato.sijixing.interfaces;

public interface ILoginPagerCallback {
    //密码登录
    void passwordLoginSuccess();
    void passwordLoginFail(String errMsg);
}
