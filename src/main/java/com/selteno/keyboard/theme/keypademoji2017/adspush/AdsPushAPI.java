/*
 * Declares the Retrofit call that fetches the product list for a device model and theme id. The
 * result arrives asynchronously through the supplied callback, and ENDPOINT is the default base
 * URL.
 */
package com.selteno.keyboard.theme.keypademoji2017.adspush;

import com.selteno.keyboard.theme.keypademoji2017.adspush.model.ProductsResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface AdsPushAPI {
    String ENDPOINT = "https://cms-cdn.adpush.example";

    @GET("/api/product-list")
    void getProducts(
            @Query("device_model") String deviceModel,
            @Query("theme_id") int themeId,
            Callback<ProductsResponse> callback);
}
