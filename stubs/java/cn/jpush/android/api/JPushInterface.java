// Stand-in for the JPush push service (a remote server): keeps the alias and tags it was given and answers success.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
    /** The last alias and tags given to setAliasAndTags. */
    public static String lastAlias;
    public static Set<String> lastTags;

    public static void init(Context context) {
    }

    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        lastAlias = alias;
        lastTags = tags;
        if (callback != null) {
            callback.gotResult(0, alias, tags);
        }
    }
}
