/*
 * Reports lifecycle and role events through ApiClient.reportDataProbe, each with account and uid
 * read from UserPrefs in a key-sorted TreeMap. Role details given to createRole and startGame, and
 * the level given to userUpLevel, are kept in fields. The periodic heartbeat takes no role
 * arguments, so it resends those fields as ext_field1 to ext_field4. startVisitHeartBeat begins a
 * self-reposting 3-second loop on a Handler and stopVisitHeartBeat ends it. Until a create-role or
 * start-game call supplies them, the role fields are null and the heartbeat omits them.
 */
package com.quatatec.enter.provider;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import app.network.ApiClient;
import com.quatatec.enter.Utils.SpUtils;
import com.quatatec.enter.Utils.UserPrefs;
import com.quatatec.enter.XNSDK;
import com.quatatec.enter.http.request.DataProbeEvent;

import java.util.TreeMap;

public class DataProbeProvider {

    /**
     * A single shared instance, so the remembered role fields are shared by every caller.
     */
    private static final DataProbeProvider sInstance = new DataProbeProvider();
    public static DataProbeProvider getInstance() {
        return sInstance;
    }

    /** 角色id */
    private String roleId;
    /** 角色名称 */
    private String roleName;
    /** 角色服务器名称 */
    private String serverName;
    /** 角色等级 */
    private String roleLevel;

    private DataProbeProvider() {

    }

    /**
     * Sends null params, so unlike every other event it carries no account or uid.
     */
    public void splash(Context context) {
        // 上报 splash
        ApiClient.reportDataProbe(context, DataProbeEvent.SPLASH, null);
    }

    public void login(Context context) {
        // 上报 login
        TreeMap<String, String> params = buildBasicsInfoToTreeMap(context);
        ApiClient.reportDataProbe(context, DataProbeEvent.LOGIN, params);
    }

    public void share(Context context) {
        // 上报 share
        TreeMap<String, String> params = buildBasicsInfoToTreeMap(context);
        ApiClient.reportDataProbe(context, DataProbeEvent.SHARE, params);
    }

    /**
     * Account and uid come first; then each non-empty role value is added to the request and also
     * stored for later heartbeats.
     */
    public void createRole(Context context, String roleId, String roleName, String serverName, String roleLevel) {
        // 上报 create_role
        TreeMap<String, String> params = buildBasicsInfoToTreeMap(context);
        insertRoleInfoToTreeMap(params, roleId, roleName, serverName, roleLevel);
        ApiClient.reportDataProbe(context, DataProbeEvent.CREATE_ROLE, params);
    }

    public void startGame(Context context, String roleId, String roleName, String serverName, String roleLevel) {
        // 上报 start_game
        TreeMap<String, String> params = buildBasicsInfoToTreeMap(context);
        insertRoleInfoToTreeMap(params, roleId, roleName, serverName, roleLevel);
        ApiClient.reportDataProbe(context, DataProbeEvent.START_GAME, params);
    }

    public void gameExit(Context context) {
        // 上报 game_exit
        TreeMap<String, String> params = buildBasicsInfoToTreeMap(context);
        ApiClient.reportDataProbe(context, DataProbeEvent.GAME_EXIT, params);
    }

    private void visitHeartBeat(Context context) {
        // 上报心跳 visit_heart_beat
        TreeMap<String, String> params = buildBasicsInfoToTreeMapHeart(context);
        ApiClient.reportDataProbe(context, DataProbeEvent.VISIT_HEART_BEAT, params);
    }

    /**
     * Only the level is remembered here. The roleId, roleName and serverName passed in are
     * reported but not stored, so heartbeats keep any earlier values for those.
     */
    public void userUpLevel(Context context, String roleId, String roleName, String serverName, String roleLevel) {
        // 上报用户升级接口
        TreeMap<String, String> params = buildUserUpLevel(context, roleId, roleName, serverName, roleLevel);
        if (!TextUtils.isEmpty(roleLevel)) this.roleLevel = roleLevel;
        ApiClient.reportDataProbe(context, DataProbeEvent.ROLE_UPLEVER, params);
    }


    /**
     * A Handler built with no Looper binds to the constructing thread's Looper. That thread must
     * have one, or constructing this singleton throws.
     */
    private Handler heartBeatHandler = new Handler();
    /**
     * Sends one heartbeat, then reposts itself after 3000 ms. Nothing here clears
     * heartBeatContext, so only removeCallbacks stops the chain.
     */
    private Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            if(heartBeatContext != null) {
                visitHeartBeat(heartBeatContext);
                heartBeatHandler.postDelayed(this, 3 * 1000);
            }
        }
    };
    /**
     * Holds the application context rather than the caller's context, so the endless loop never
     * keeps an Activity alive.
     */
    private Context heartBeatContext;

    public void startVisitHeartBeat(Context context) {
        try {
            if(context == null) return;
            heartBeatContext = context.getApplicationContext();
            // Removing before posting leaves exactly one chain running if start is called twice;
            // otherwise each call would add another 3-second loop. The first heartbeat is posted
            // immediately, not after a delay.
            heartBeatHandler.removeCallbacks(heartBeatRunnable);
            heartBeatHandler.post(heartBeatRunnable);
        } catch (Exception e) {
        }
    }

    /**
     * Cancels the pending repost only. heartBeatContext stays set, so a later start resumes at
     * once.
     */
    public void stopVisitHeartBeat() {
        try {
            heartBeatHandler.removeCallbacks(heartBeatRunnable);
        } catch (Exception e) {
        }
    }

    /**
     * 构建与登陆相关的参数：account, uid
     */
    private TreeMap<String, String> buildBasicsInfoToTreeMap(Context context) {
        // Null or empty values are left out, not sent blank; if neither account nor uid is stored,
        // the map is empty.
        TreeMap<String, String> params = new TreeMap<>();

        String account = UserPrefs.getUserName(context);
        String uid = UserPrefs.getUserId(context);

        if (!TextUtils.isEmpty(account)) params.put("account", account);
        if (!TextUtils.isEmpty(uid)) params.put("uid", uid);

        return params;
    }

    /**
     * 构建心跳参数：account, uid，角色信息放入 ext_field1 至 ext_field4
     */
    private TreeMap<String, String> buildBasicsInfoToTreeMapHeart(Context context) {
        // Role keys are absent until a role value has been stored; ext_field5 is always present
        // and empty.
        TreeMap<String, String> params = new TreeMap<>();

        String account = UserPrefs.getUserName(context);
        String uid = UserPrefs.getUserId(context);

        if (!TextUtils.isEmpty(account)) params.put("account", account);
        if (!TextUtils.isEmpty(uid)) params.put("uid", uid);
        if (!TextUtils.isEmpty(roleId)) params.put("ext_field1", roleId);
        if (!TextUtils.isEmpty(roleName)) params.put("ext_field2", roleName);
        if (!TextUtils.isEmpty(roleLevel)) params.put("ext_field3", roleLevel);
        if (!TextUtils.isEmpty(serverName)) params.put("ext_field4", serverName);
        params.put("ext_field5", "");

        return params;
    }

    /**
     * 上报用户升级接口
     */
    private TreeMap<String, String> buildUserUpLevel(Context context, String roleId, String roleName, String serverName, String roleLevel) {
        // Some keys are always present even when blank. bx_ad_id carries the stored jxw_key only
        // when XNSDK reports it is needed, and ext_field1 to ext_field5 are blank. Example: a call
        // with no roleName has no role_name key, but still sends ext_field2 as "".
        TreeMap<String, String> params = new TreeMap<>();

        String account = UserPrefs.getUserName(context);
        String uid = UserPrefs.getUserId(context);
        String jxwKey = SpUtils.getString(context, "jxw_key", "");

        if (!TextUtils.isEmpty(account)) params.put("account", account);
        if (!TextUtils.isEmpty(uid)) params.put("uid", uid);
        if (!TextUtils.isEmpty(roleId)) params.put("role_id", roleId);
        if (!TextUtils.isEmpty(roleName)) params.put("role_name", roleName);
        if (!TextUtils.isEmpty(roleLevel)) params.put("role_level", roleLevel);
        if (!TextUtils.isEmpty(serverName)) params.put("server_name", serverName);
        if(XNSDK.getInstance().isJXWKEYNeed()) {
            params.put("bx_ad_id", jxwKey);
        } else {
            params.put("bx_ad_id", "");
        }
        params.put("ext_field1", "");
        params.put("ext_field2", "");
        params.put("ext_field3", "");
        params.put("ext_field4", "");
        params.put("ext_field5", "");
        return params;
    }

    /**
     * 插入角色信息到treemap中
     * @param params
     * @param roleId
     * @param roleName
     * @param serverName
     * @param roleLevel
     */
    private void insertRoleInfoToTreeMap(TreeMap<String, String> params, String roleId, String roleName, String serverName, String roleLevel) {
        // Empty arguments neither reach params nor overwrite the stored fields. A later call with
        // a blank level therefore keeps the previous level for heartbeats.
        if (!TextUtils.isEmpty(roleId)) {
            params.put("role_id",roleId);
            this.roleId = roleId;
        }
        if (!TextUtils.isEmpty(roleName)) {
            params.put("role_name",roleName);
            this.roleName = roleName;
        }
        if (!TextUtils.isEmpty(serverName)) {
            params.put("server_name",serverName);
            this.serverName = serverName;
        }
        if (!TextUtils.isEmpty(roleLevel)) {
            params.put("role_level",roleLevel);
            this.roleLevel = roleLevel;
        }
    }

}
