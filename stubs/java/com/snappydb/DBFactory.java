// Stand-in for SnappyDB's factory (a native key store): opens the app's key store kept in its data folder.
package com.snappydb;

import android.content.Context;

import java.io.File;

public class DBFactory {
    public static DB open(Context context) throws SnappydbException {
        return new DB(new File(context.getFilesDir(), "snappydb.properties"));
    }
}
