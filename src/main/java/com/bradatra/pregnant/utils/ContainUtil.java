package com.bradatra.pregnant.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import in.srain.cube.request.JsonData;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Reads a reply's values, giving "", 0, false, 0.0 or an empty list for a missing key or reply.
 */
public class ContainUtil {

    /**
     * Shows the reply's error text, if it has one, and tells whether it had.
     */
    public static boolean containError(Context context, JsonData jsonData) {
        String error = getContainedStringValue(jsonData, "error");
        if (TextUtils.isEmpty(error)) {
            return false;
        }
        Toast.makeText(context, error, Toast.LENGTH_LONG).show();
        return true;
    }

    public static String getContainedStringValue(JsonData jsonData, String key) {
        return missing(jsonData, key) ? "" : jsonData.optString(key);
    }

    public static int getContainedIntValue(JsonData jsonData, String key) {
        return missing(jsonData, key) ? 0 : jsonData.optInt(key);
    }

    public static boolean getContainedBooleanValue(JsonData jsonData, String key) {
        return !missing(jsonData, key) && jsonData.optBoolean(key);
    }

    public static double getContainedDoubleValue(JsonData jsonData, String key) {
        return missing(jsonData, key) ? 0.0 : jsonData.optDouble(key);
    }

    /**
     * The raw items of a list (JSONObject for a list of objects), for JsonData.create.
     */
    public static ArrayList<Object> getContainedListValue(JsonData jsonData, String key) {
        ArrayList<Object> list = new ArrayList<Object>();
        if (!missing(jsonData, key)) {
            JSONArray array = jsonData.optJson(key).optArrayOrNew();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.opt(i));
            }
        }
        return list;
    }

    private static boolean missing(JsonData jsonData, String key) {
        return jsonData == null || jsonData.optMapOrNew().isNull(key);
    }
}
