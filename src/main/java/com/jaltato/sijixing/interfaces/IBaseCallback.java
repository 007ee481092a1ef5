/*
 * Callback pair reporting a request's success, or failure with an error message.
 */
package com.jaltato.sijixing.interfaces;

public interface IBaseCallback {
    void onReqSuccess();
    void onReqFailed(String errMsg);
}
