/*
 * Pairs two strings that are set once by the public constructor; with no setters, they stay
 * unchanged afterwards.
 */
package com.galsania.avlib.model;

/**
 * 名称匹配
 */
public class NamePair {

    private String first;

    private String second;

    private NamePair() {
    }

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }

    public NamePair(String first, String second) {
        this.first = first;
        this.second = second;
    }

}
