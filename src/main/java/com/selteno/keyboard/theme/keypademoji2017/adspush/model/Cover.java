/*
 * One cover entry of the product-list answer, holding its image string.
 */
package com.selteno.keyboard.theme.keypademoji2017.adspush.model;

public class Cover {
    private String image;

    public String getImage() {
        return image;
    }
}
