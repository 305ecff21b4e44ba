/*
 * View contract told when the SMS code has been sent and when login has succeeded.
 */
package com.fenlatro.hochat.view;

import com.fenlatro.hochat.ui.base.BaseView;

public interface PhoneLoginView extends BaseView {

    public void sendSMS_Success();


    public void login_Success();
}
