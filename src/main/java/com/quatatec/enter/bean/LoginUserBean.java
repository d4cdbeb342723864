/*
 * Row type for the user_info table: each DbFieldInfo names the column SqliteHelper fills the field
 * from, e.g. uuid from user_id and id from _id. All fields are String or Integer, so a NULL column
 * leaves the field null.
 */
package com.quatatec.enter.bean;

import com.quatatec.enter.helper.db.DbClassInfo;
import com.quatatec.enter.helper.db.DbFieldInfo;
import com.quatatec.enter.http.response.BaseResponseModel;

@DbClassInfo(tableName = "user_info")
public class LoginUserBean extends BaseResponseModel {
    @DbFieldInfo(columnName = "_id")
    public Integer id;

    @DbFieldInfo(columnName = "user_name")
    public String userName;

    @DbFieldInfo(columnName = "account_type")
    public String accountType;

    @DbFieldInfo(columnName = "password")
    public String password;

    @DbFieldInfo(columnName = "session_id")
    public String sessionId;

    @DbFieldInfo(columnName = "user_id")
    public String uuid;

    @DbFieldInfo(columnName = "device_id")
    public String deviceId;

    @DbFieldInfo(columnName = "auto_code")
    public String autoCode;
}
