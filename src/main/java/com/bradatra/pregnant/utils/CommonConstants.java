package com.bradatra.pregnant.utils;

/**
 * The identity of this client, sent with login, registration and code requests.
 */
public class CommonConstants {
    public static final String client_id = "pregnant_android";
    public static final String client_secret = "pregnant_android_secret";
    public static final String app_key = "pregnant";
}
