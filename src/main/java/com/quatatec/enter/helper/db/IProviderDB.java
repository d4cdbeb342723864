/*
 * Contract for storing login users: insert, delete by user name, and lookups of one user, the
 * current user or recent users. DB_NAME is computed when first read, so XNConstant.sAppName must
 * be non-null by then; a hash of 12345 gives "12345_xn-sdk.db3".
 */
package com.quatatec.enter.helper.db;

import android.content.Context;

import com.quatatec.enter.BuildConfig;
import com.quatatec.enter.bean.LoginUserBean;
import com.quatatec.enter.bean.XNConstant;

import java.util.List;

public interface IProviderDB {
    String DB_NAME = XNConstant.sAppName.hashCode() + "_xn-sdk.db3";
    int DB_VERSION = BuildConfig.DB_VERSION;

    void init(Context context);

    boolean insert(Context context, LoginUserBean loginUserBean);

    boolean delete(String userName);

    List<LoginUserBean> queryRecentCacheUsers();

    LoginUserBean queryCurrentLoginUser();

    LoginUserBean queryByUserName(String userName);
}
