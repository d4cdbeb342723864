/*
 * Account and payment operations: tourist, account and phone login, registration, session check,
 * logout, phone codes, password reset, tourist account activation, phone binding, user zone, coin
 * charging and records, device account lookup, payment and order status. Every method returns void
 * and reports its outcome through a callback. Every method except touristLogin takes an
 * ICommentCallBack and answers through its success or faile message. touristLogin takes an
 * ICallBackPassWord and so receives a user name and password.
 */
package com.quatatec.enter.im;

import android.content.Context;

import com.quatatec.enter.bean.PayParams;

public interface IUserLoginService {

    void touristLogin(final ICallBackPassWord callBack);

    void accountLogin(String userName, String pwd, ICommentCallBack loginCallBack);

    void registerAccount(String userName, String pwd, ICommentCallBack registerCallBack);

    void phoneLogin(String phoneNum, String pwd, ICommentCallBack loginCallBack);

    void sessionCheck(ICommentCallBack checkCallBack);

    void loginOut(ICommentCallBack loginOutCallBack);

    void phoneCodeLogin(String phoneNumber, ICommentCallBack phoneCodeCallBack);

    void phoneCodeByUserName(String userName, ICommentCallBack phoneCodeByNameCallback);

    void forgetPwd01(String userName, ICommentCallBack forgetPwd01CallBack);

    void forgetPwdReset(String userName, String phone, String code, ICommentCallBack forgetPwdResetCallBack);

    /**
     * pwdLength is passed as a String, not a number.
     */
    void handlePwdReset(String userName, String codePwd, String newPwd, String pwdLength, ICommentCallBack handlePwdResetCallBack);

    void actTourAccount(String userName, String userPwd, String phoneNum, String gZtCode, ICommentCallBack actTourCallBack);

    void actTourAccPhone(String userName, String userPwd, String phoneNum, String phoneCode, String token, ICommentCallBack actTourPhoneCallBack);

    void bindPhoneNum(String phoneNum, String phoneCode, String userName, String userPwd, ICommentCallBack commentCallBack);


    void checkPhoneCode(String userName, String userPwd, int type, ICommentCallBack checkPhoneCallBack);

    void getUserZone(ICommentCallBack getUserZoneCallBack);

    void chargeGB(String gbNum, String paymentAmt, ICommentCallBack chargeGBCallBack);

    /**
     * year and payType are strings, while month and recordType are ints.
     */
    void queryGCoinRecord(String userId, String year, int month, int recordType, String payType, ICommentCallBack queryCoinCallBack);

    void queryDeviceIsHaveAccount(ICommentCallBack queryDeviceCallBack);

    /**
     * The only method that takes an Android Context, alongside PayParams and the channel and
     * amount as strings.
     */
    void pay(Context context, PayParams payParams, String paymentChannel, String amt, ICommentCallBack callBack);
    //修改订单状态
    void payOrderStatus(String token, String orderId, String status, ICommentCallBack callBack);

}
