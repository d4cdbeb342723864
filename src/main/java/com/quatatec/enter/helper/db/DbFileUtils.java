/*
 * Single helper that renames a database file aside under a time-stamped name.
 */
package com.quatatec.enter.helper.db;

import com.quatatec.enter.XNSDK;

import java.io.File;

public class DbFileUtils {

    /**
     * Moves a database file that cannot be opened aside, so that the next open creates it anew.
     * A bare name is taken from the app's database folder.
     */
    public static void repair(String path) {
        File file = new File(path);
        if (!file.isAbsolute()) {
            file = XNSDK.getInstance().getActivity().getDatabasePath(path);
        }
        // For "user.db" at millisecond 1000, the new name is "user.db.damaged-1000" in the same
        // folder. The time stamp keeps earlier moved copies from being overwritten.
        file.renameTo(new File(file.getPath() + ".damaged-" + System.currentTimeMillis()));
    }
}
