/*
 * Holds one public static switch, starting true, that any code can read or reassign.
 */
package app.settings;

public class FeatureFlags {
    public static boolean enabled = true;
}
