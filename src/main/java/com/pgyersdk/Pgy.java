package com.pgyersdk;

import android.content.Context;

import com.pgyersdk.config.AppConfig;
import com.pgyersdk.utils.DebugConfig;
import com.pgyersdk.utils.KeyUtils;

public class Pgy {

    /**
     * 初始化
     * @param context context
     * @param apiKey apiKey
     */
    public static void init(Context context, String apiKey){
        // The key is converted before initialize runs, so configuration set up during
        // initialization already sees it.
        AppConfig.apiKey = KeyUtils.fromString(apiKey);
        AppConfig.initialize(context);
    }

    /**
     * 是否展示log
     * @param debug debug log
     */
    public static void setDebug(boolean debug){
        // Global switch; it affects every later log check.
        DebugConfig.debug = debug;
    }

}
