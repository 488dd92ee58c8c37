// Stand-in for React Native's Arguments: makes the maps handed to JS, here plain Java maps.
package com.facebook.react.bridge;

import android.os.Bundle;

import java.util.HashMap;

public final class Arguments {
    private Arguments() {
    }

    public static WritableMap createMap() {
        HashMap<String, Object> map = new HashMap<>();
        return () -> map;
    }

    public static WritableMap fromBundle(Bundle bundle) {
        WritableMap map = createMap();
        for (String key : bundle.keySet()) {
            map.toHashMap().put(key, bundle.get(key));
        }
        return map;
    }
}
