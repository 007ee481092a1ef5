/*
 * Presenter contract starting a password login with an account and password.
 */
package com.jaltato.sijixing.interfaces;

public interface ILoginPagerPresenter {
    //密码登录
    void loginPassword(String account, String password);
}
