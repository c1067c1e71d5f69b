// Stand-in for Tencent QQ SDK's IUiListener (com.tencent.tauth): the callbacks of a QQ request.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
