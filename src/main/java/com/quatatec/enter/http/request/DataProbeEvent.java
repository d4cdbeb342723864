/*
 * Catalogue of tracked analytics events. Each entry pairs the event code sent to the server with a
 * display name and a scene code, and DataProbeRequest copies all three into its body.
 */
package com.quatatec.enter.http.request;

/**
 * 描述：事件标识定义
 */

public enum DataProbeEvent {
    SPLASH("start_up","游戏启动","startup_001"),
    LOGIN("login","游戏登录","login_001"),
    SHARE("share","游戏分享","share_001"),
    CREATE_ROLE("create_role","创建角色","createrole_001"),
    START_GAME("game_start","开始游戏","game_start"),
    GAME_EXIT("exit","跳出/退出","exit_001"),
    VISIT_HEART_BEAT("visit_time","访问时长心跳","visit_time_001"),
    ROLE_UPLEVER("role_upgrade","角色升级","role_upgrade_001"),
    UN_KNOWN("99999","未知","un_known");

    public String event;
    public String eventName;
    public String scene;

    DataProbeEvent(String event,String eventName,String scene) {
        this.event = event;
        this.eventName=eventName;
        this.scene=scene;
    }

    /**
     * Searches the values one by one for a matching event code and returns UN_KNOWN, never null,
     * when nothing matches. item.event is the receiver of equals, so a null argument simply fails
     * to match.
     */
    public static DataProbeEvent getEnum(String event) {
        for (DataProbeEvent item : DataProbeEvent.values()) {
            if (item.event.equals(event)) {
                return item;
            }
        }
        return UN_KNOWN;
    }
}
