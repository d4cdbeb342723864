/*
 * Holds one shared list of server config items, which setItems replaces whole and getConfigItem
 * searches by page code.
 */
package com.quatatec.enter.Utils;

import android.text.TextUtils;

import com.quatatec.enter.http.response.ConfigResItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The config resources loaded from the server.
 */
public class ConfigManager {
    private static final ConfigManager instance = new ConfigManager();
    private List<ConfigResItem> items = new ArrayList<>();

    public static ConfigManager getInstance() {
        return instance;
    }

    public void setItems(List<ConfigResItem> items) {
        // Null becomes an empty list, so getConfigItem can always loop. A list that is given is
        // kept as it is, not copied.
        this.items = items == null ? new ArrayList<ConfigResItem>() : items;
    }

    /**
     * Scans in list order and returns the first item with an equal pageCode, or null when none
     * matches. A null pageCode matches an item whose pageCode is null.
     */
    public ConfigResItem getConfigItem(String pageCode) {
        for (ConfigResItem item : items) {
            if (TextUtils.equals(pageCode, item.pageCode)) {
                return item;
            }
        }
        return null;
    }
}
