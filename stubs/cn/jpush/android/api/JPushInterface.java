/*
 * Stand-in for JPush's JPushInterface (cn.jpush.android.api.JPushInterface). The push service is
 * not rebuilt: alias and tags are only remembered, and the names below are the ones the manifest
 * and JPushReceiver use.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's link to the push service. A push message reaches the app as a broadcast with action
 * {@link #ACTION_MESSAGE_RECEIVED}, category the app's package name, and the extras
 * {@link #EXTRA_TITLE}, {@link #EXTRA_MESSAGE} and {@link #EXTRA_EXTRA} (a JSON string).
 */
public class JPushInterface {

    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static String alias;
    private static Set<String> tags;

    /**
     * Does nothing here. JPush's init starts the push service.
     */
    public static void init(Context context) {
    }

    /**
     * Remembers the alias the pushes would be addressed to.
     *
     * @param callback told the result (0, success) at once, or null
     */
    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        // JPush reports the result later from its server. Here the callback runs at once with 0.
        JPushInterface.alias = alias;
        if (callback != null) {
            callback.gotResult(0, alias, tags);
        }
    }

    /**
     * Remembers the tags, replacing those set before.
     *
     * @param callback told the result (0, success) at once, or null
     */
    public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
        JPushInterface.tags = new HashSet<>(tags);
        if (callback != null) {
            callback.gotResult(0, alias, JPushInterface.tags);
        }
    }

    /**
     * @return the alias last set, or null; the push service is not rebuilt, so this is where it is
     * seen
     */
    public static String getRememberedAlias() {
        return alias;
    }

    /**
     * @return a copy of the tags last set, or null
     */
    public static Set<String> getRememberedTags() {
        return tags == null ? null : new HashSet<>(tags);
    }
}
