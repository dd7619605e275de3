/*
 * Stand-in for the Pgyer feedback SDK's configuration (not served by any registry): holds the API
 * key and the application context that Pgy.init hands in.
 */
package com.pgyersdk.config;

import android.content.Context;

public class AppConfig {
    public static String apiKey;
    public static Context context;

    public static void initialize(Context context) {
        AppConfig.context = context.getApplicationContext();
    }
}
