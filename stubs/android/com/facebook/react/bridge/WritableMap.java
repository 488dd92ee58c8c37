// Stand-in for React Native's WritableMap: a map handed to JS.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface WritableMap {
    HashMap<String, Object> toHashMap();
}
