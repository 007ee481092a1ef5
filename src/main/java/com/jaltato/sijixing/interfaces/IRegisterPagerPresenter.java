/*
 * Presenter contract for registering an account with a password.
 */
package com.jaltato.sijixing.interfaces;

public interface IRegisterPagerPresenter {
    void registerAccount(String account, String password);
}
