package com.quatatec.enter.ativity.fragment;

import com.quatatec.enter.im.ICallBackUserDone;

public class UserAccountFragment extends BaseFragment implements ICallBackUserDone {

    @Override
    public void userBdPhoneDone() {
    }

    @Override
    public void userAuthDone() {
    }

    @Override
    public void userResetPwdDone() {
    }
}
