/*
 * Declares what an implementing item must expose: a title, a description and an integer priority.
 */
package app.settings;

public interface ValueSource {
    String getTitle();

    String getDescription();

    int getPriority();
}
