/*
 * Drives LoginUserDbProvider through the SDK that SdkTestBase initialises. It inserts six users,
 * inserts one of them again to update it, then checks the recent-user list, the current login and
 * deletion, and finally gives SqliteHelper.readSqlStatements a small script. Each insert must also
 * update UserPrefs, so the stored name and session follow the last insert.
 */
package com.quatatec.enter.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quatatec.enter.SdkTestBase;
import com.quatatec.enter.Utils.UserPrefs;
import com.quatatec.enter.bean.LoginUserBean;
import com.quatatec.enter.helper.db.SqliteHelper;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.util.List;

public class LoginUserDbProviderTest extends SdkTestBase {

    private LoginUserBean user(String name, String password) {
        LoginUserBean bean = new LoginUserBean();
        bean.userName = name;
        bean.password = password;
        // Every user gets accountType "2". The sessionId and uuid are built from the name so the
        // assertions can predict them.
        bean.accountType = "2";
        bean.sessionId = "s-" + name;
        bean.uuid = "u-" + name;
        return bean;
    }

    @Test
    public void usersAreStoredUpdatedListedAndDeleted() {
        initSdk();
        LoginUserDbProvider db = LoginUserDbProvider.getInstance();
        for (int i = 1; i <= 6; i++) {
            assertTrue(db.insert(activity, user("user" + i, "pw" + i)));
        }
        assertEquals("user6", UserPrefs.getUserName(activity));
        assertEquals("s-user6", UserPrefs.getSessionId(activity));

        // Inserting a name that already exists must update the row instead of adding one: the
        // password changes, the uuid stays, and a device id gets filled in.
        assertTrue(db.insert(activity, user("user2", "changed")));
        LoginUserBean updated = db.queryByUserName("user2");
        assertEquals("changed", updated.password);
        assertEquals("u-user2", updated.uuid);
        assertFalse(updated.deviceId.isEmpty());

        // user2 logged in again, so it is the current and most recent user
        List<LoginUserBean> recent = db.queryRecentCacheUsers();
        // Six users were inserted but only five come back. user2 moved to the front, so the order
        // is user2, user6, user5, user4, user3, and user1, the oldest, is left out.
        assertEquals(5, recent.size());
        assertEquals("user2", recent.get(0).userName);
        assertEquals("user3", recent.get(4).userName);
        assertEquals("user2", db.queryCurrentLoginUser().userName);

        assertTrue(db.delete("user2"));
        // Deleting the same name a second time returns false.
        assertFalse(db.delete("user2"));
        assertNull(db.queryByUserName("user2"));
        // Once the current user is deleted, user6, the next in recent order, becomes current.
        assertEquals("user6", db.queryCurrentLoginUser().userName);

        // a statement spread over lines keeps its words apart
        String[] sqls = SqliteHelper.getInstance().readSqlStatements(
                new ByteArrayInputStream("CREATE TABLE\nt (id);\nDROP TABLE t;".getBytes()));
        // The newline inside the first statement becomes a space, giving "CREATE TABLE t (id)".
        // The semicolons split the script into 2 statements.
        assertEquals("CREATE TABLE t (id)", sqls[0].trim());
        assertEquals(2, sqls.length);
    }
}
