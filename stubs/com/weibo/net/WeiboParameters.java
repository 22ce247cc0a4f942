// Stand-in for the Sina weibo SDK: request parameters, kept in insertion order.
package com.weibo.net;

import java.util.ArrayList;
import java.util.List;

public class WeiboParameters {
    private final List<String> keys = new ArrayList<String>();
    private final List<String> values = new ArrayList<String>();

    /** Adds a parameter; a key that is already present gets the new value in its old place. Null values are allowed. */
    public void add(String key, String value) {
        int i = keys.indexOf(key);
        if (i >= 0) {
            values.set(i, value);
        } else {
            keys.add(key);
            values.add(value);
        }
    }

    public void remove(String key) {
        int i = keys.indexOf(key);
        if (i >= 0) {
            keys.remove(i);
            values.remove(i);
        }
    }

    public int size() {
        return keys.size();
    }

    public String getKey(int index) {
        return keys.get(index);
    }

    public String getValue(int index) {
        return values.get(index);
    }

    /** The value of the key, or null when it is absent. */
    public String getValue(String key) {
        int i = keys.indexOf(key);
        return i >= 0 ? values.get(i) : null;
    }
}
