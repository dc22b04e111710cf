/*
 * Each list stays null when its key is missing from the JSON or the object is built empty, which
 * AdsPushUtilsTest relies on to wait until getProducts() turns non-null again after a fresh fetch.
 */
package com.selteno.keyboard.theme.keypademoji2017.adspush.model;

import java.util.List;

/**
 * The ads CMS answer to /api/product-list, cached as JSON under the same field names.
 */
public class ProductsResponse {
    private List<Setting> settings;
    private List<Notification> notification;
    private List<Cover> cover;
    private List<Product> products;
    private List<ListTitle> listTitle;

    public List<Setting> getSettings() {
        return settings;
    }

    public List<Notification> getNotification() {
        return notification;
    }

    public List<Cover> getCover() {
        return cover;
    }

    public List<Product> getProducts() {
        return products;
    }

    public List<ListTitle> getListTitle() {
        return listTitle;
    }
}
