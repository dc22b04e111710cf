/*
 * One advertised product: the list card shows its text and button text, and the card's button
 * opens its url with a view intent.
 */
package com.selteno.keyboard.theme.keypademoji2017.adspush.model;

public class Product {
    private String image;
    private String text;
    private String buttonText;
    private String url;

    public String getImage() {
        return image;
    }

    public String getText() {
        return text;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getUrl() {
        return url;
    }
}
