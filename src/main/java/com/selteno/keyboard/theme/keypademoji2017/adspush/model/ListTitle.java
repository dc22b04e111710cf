/*
 * Header text entry; the products list screen shows the first one.
 */
package com.selteno.keyboard.theme.keypademoji2017.adspush.model;

public class ListTitle {
    private String text;

    public String getText() {
        return text;
    }
}
