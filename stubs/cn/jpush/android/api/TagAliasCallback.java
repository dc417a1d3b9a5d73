/*
 * Stand-in for JPush's TagAliasCallback (cn.jpush.android.api.TagAliasCallback), the type of the
 * callback JPushInterface.setAlias and setTags take (the app passes null).
 */
package cn.jpush.android.api;

import java.util.Set;

/**
 * Told the result of setting an alias or tags.
 */
public interface TagAliasCallback {

    /**
     * @param responseCode 0 on success
     */
    void gotResult(int responseCode, String alias, Set<String> tags);
}
