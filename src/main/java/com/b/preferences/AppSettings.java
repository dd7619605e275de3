/*
 * A lazily created single instance that supplies the JSON serializer used when log payloads are
 * not strings.
 */
package com.b.preferences;

import com.b.base.json.JsonSerializer;

public class AppSettings extends JsonSerializer {
    private static AppSettings instance;

    public static AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }

        return instance;
    }
}
