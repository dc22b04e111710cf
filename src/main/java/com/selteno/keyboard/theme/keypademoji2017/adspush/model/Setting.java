package com.selteno.keyboard.theme.keypademoji2017.adspush.model;

/**
 * Delays in milliseconds: before the first notification, and between later ones.
 */
public class Setting {
    private long first;
    private long timer;

    public long getFirst() {
        return first;
    }

    public long getTimer() {
        return timer;
    }
}
