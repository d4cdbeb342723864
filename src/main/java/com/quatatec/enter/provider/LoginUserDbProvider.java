/*
 * Stores logged-in accounts in a SQLite table through OrmCurdImpl, one row per user_name. The row
 * with the highest _id is treated as the most recent login. insert either updates an existing
 * user's row and renumbers it to the top _id, or adds a new row, then copies the credentials into
 * UserPrefs. The query methods read back the newest user or the five newest. init must run first
 * so SqliteHelper is set up before any query.
 */
package com.quatatec.enter.provider;

import android.content.Context;

import com.quatatec.enter.Utils.MyUtil;
import com.quatatec.enter.Utils.ResUtil;
import com.quatatec.enter.Utils.UserPrefs;
import com.quatatec.enter.bean.LoginUserBean;
import com.quatatec.enter.helper.db.IProviderDB;
import com.quatatec.enter.helper.db.SqliteHelper;
import com.quatatec.enter.helper.db.orm.OrmCurdImpl;
import com.quatatec.enter.helper.db.orm.OrmParams;

import java.util.List;

public class LoginUserDbProvider implements IProviderDB {


    private static final LoginUserDbProvider instance = new LoginUserDbProvider();
    public static LoginUserDbProvider getInstance() {
        return instance;
    }

    private LoginUserDbProvider() {

    }

    @Override
    public void init(Context context) {
        // DB_NAME and DB_VERSION come from IProviderDB; the schema script is the raw resource
        // named dbscript.
        SqliteHelper.setup(context.getApplicationContext(), DB_NAME, false, ResUtil.getRawId(context, "dbscript"), DB_VERSION);
    }

    @Override
    public boolean insert(Context context, LoginUserBean bean) {
        if(bean == null) return false;

        // deviceId is always replaced with this device's unique id, and any id the caller set is
        // discarded before the bean becomes OrmParams.
        bean.deviceId = MyUtil.getUniqueId(context);
        bean.id = null;

        OrmParams params = new OrmParams(bean);
        params.distinct = true;

        boolean result = false;
        // Existing users are found by name, not id. Example: with _ids 1 to 3, logging in again as
        // the user at 1 updates that row and moves it to _id 4.
        if (queryByUserName(bean.userName) != null) {
            result = updateByUserName(bean.userName, params);
            // A user who logs in again takes the newest _id, which the queries below list first.
            SqliteHelper.getInstance().executeSql("UPDATE " + params.getTableName()
                    + " SET _id = (SELECT MAX(_id) + 1 FROM " + params.getTableName() + ") WHERE user_name = ?", bean.userName);
        } else {
            // OrmCurdImpl returning -1 counts as a failed insert.
            result = OrmCurdImpl.getInstance().insert(params) != -1;
        }

        if (result) {
            // Credentials are saved to UserPrefs only after the database write succeeds.
            UserPrefs.saveLoginInfo(context, bean.uuid, bean.sessionId, bean.userName, bean.password, bean.accountType, bean.autoCode);
        }

        return result;
    }

    @Override
    public boolean delete(String userName) {
        OrmParams params = new OrmParams(LoginUserBean.class);
        params.whereClause = "user_name = ?";
        params.whereArgs = new String[]{userName};

        // Returns true only if at least one row matched userName.
        return OrmCurdImpl.getInstance().delete(params) > 0;
    }

    /**
     * Overwrites any where clause already set on params.
     */
    public boolean updateByUserName(String userName, OrmParams params) {
        params.whereClause = "user_name = ?";
        params.whereArgs = new String[] {userName};

        return OrmCurdImpl.getInstance().update(params) > 0;
    }

    @Override
    public LoginUserBean queryByUserName(String userName) {
        OrmParams params = new OrmParams(LoginUserBean.class);
        params.selection = "user_name = ?";
        params.selectionArgs = new String[]{userName};

        // insert treats a non-null result here as an existing user.
        return OrmCurdImpl.getInstance().query(params, LoginUserBean.class);
    }

    @Override
    public LoginUserBean queryCurrentLoginUser() {
        OrmParams params = new OrmParams(LoginUserBean.class);
        params.distinct = true;
        params.orderBy = "_id desc";

        // Reads every row newest first and keeps the first; the result is null when the list is
        // null or empty.
        List<LoginUserBean> list = OrmCurdImpl.getInstance().queryList(params, LoginUserBean.class);

        LoginUserBean bean = null;
        if (list != null && list.size() > 0) {
            bean = list.get(0);
        }

        return bean;
    }

    // 最近五个登录过的用户
    @Override
    public List<LoginUserBean> queryRecentCacheUsers() {
        // The newest-first order depends on insert renumbering re-logins, so a returning user
        // moves to the front instead of staying at their first position.
        OrmParams params = new OrmParams(LoginUserBean.class);
        params.distinct = true;
        params.orderBy = "_id desc";
        params.limit = "5";

        return OrmCurdImpl.getInstance().queryList(params, LoginUserBean.class);
    }
}
