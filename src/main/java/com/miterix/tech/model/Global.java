package com.miterix.tech.model;

import android.content.SharedPreferences;

/**
 * Values shared by every screen: the stored preferences, which SplashActivity opens, and the
 * server's base URLs, to which each screen appends its script name.
 */
public class Global {

    public static SharedPreferences spGlobal;

    public static SharedPreferences.Editor edGlobal;

    // The signed-in user's password, set by LoginActivity and sent with each request.
    public static String password = "";

    public static String SERVER_URL = "http://localhost:8085/tech/";

    public static String SERVER_URL2 = "http://localhost:8085/dialer/";
}
