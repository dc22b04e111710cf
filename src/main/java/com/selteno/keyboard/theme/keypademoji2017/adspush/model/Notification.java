/*
 * One notification entry of the product-list answer; Gson fills the image, text and button text by
 * field name, as there are no setters.
 */
package com.selteno.keyboard.theme.keypademoji2017.adspush.model;

public class Notification {
    private String image;
    private String text;
    private String buttonText;

    public String getImage() {
        return image;
    }

    public String getText() {
        return text;
    }

    public String getButtonText() {
        return buttonText;
    }
}
