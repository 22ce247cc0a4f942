// Stand-in for the Tencent weibo SDK: one request parameter (name and value).
package com.tencent.weibo.beans;

public class QParameter implements Comparable<QParameter> {

    private final String name;
    private final String value;

    public QParameter(String name, String value) {
        this.name = name;
        this.value = value == null ? "" : value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    // OAuth 1.0 orders parameters by name, then by value.
    @Override
    public int compareTo(QParameter other) {
        int c = name.compareTo(other.name);
        return c != 0 ? c : value.compareTo(other.value);
    }
}
