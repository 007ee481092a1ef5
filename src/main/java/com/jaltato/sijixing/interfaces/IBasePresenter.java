/*
 * Generic presenter contract letting a view register and unregister a callback of type T.
 */
package com.jaltato.sijixing.interfaces;

public interface IBasePresenter<T> {

    void registerViewCallback(T baseCallback);

    void unRegisterViewCallback(T baseCallback);

}
