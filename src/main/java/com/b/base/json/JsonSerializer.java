/*
 * Base for types that turn objects into JSON text with Gson, writing any Date fields as
 * year-month-day hours:minutes:seconds.
 */
package com.b.base.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public abstract class JsonSerializer {
    private final Gson formatter;

    public JsonSerializer() {
        this.formatter = (new GsonBuilder()).setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    }

    public String toJson(Object obj) {
        return formatter.toJson(obj);
    }
}
