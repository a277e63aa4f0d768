package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain stand-in for Google Analytics v3 (com.google.analytics.tracking.android): builds the
 * parameters of one hit.
 */
public class MapBuilder {

    private final Map<String, String> map = new HashMap<String, String>();

    public static MapBuilder createAppView() {
        return new MapBuilder().set("&t", "appview");
    }

    public MapBuilder set(String paramName, String paramValue) {
        map.put(paramName, paramValue);
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(map);
    }
}
