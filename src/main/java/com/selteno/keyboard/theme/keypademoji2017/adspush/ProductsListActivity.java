/*
 * Opened from the notification, shows the cached ad-push response as a header image and title
 * above a vertical list of cards. On creation it renders the cache and records that the list was
 * opened, which stops the notification service from showing more. It then asks for a fresh
 * response, which only rewrites the cache for the next opening and does not refresh this screen.
 */
package com.selteno.keyboard.theme.keypademoji2017.adspush;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.selteno.keyboard.theme.keypademoji2017.R;
import com.selteno.keyboard.theme.keypademoji2017.adspush.model.Cover;
import com.selteno.keyboard.theme.keypademoji2017.adspush.model.ListTitle;
import com.selteno.keyboard.theme.keypademoji2017.adspush.model.ProductsResponse;
import com.squareup.picasso.Picasso;

public class ProductsListActivity extends AppCompatActivity {

    private ImageView mHeaderImage;
    private TextView mHeaderTitle;
    private RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.adspush_activity_products);

        mHeaderImage = (ImageView) findViewById(R.id.header_library_list_principal_image);
        mHeaderTitle = (TextView) findViewById(R.id.header_library_list_principal_title);
        mRecyclerView = (RecyclerView) findViewById(R.id.card_recycler_view);

        setSupportActionBar((Toolbar) findViewById(R.id.id_store_toolbar));

        mRecyclerView.setLayoutManager(new LinearLayoutManager(ProductsListActivity.this));

        makeTranslucentStatus();

        // Uses the cache as it is now. setupStuff dereferences the response and takes the first
        // cover and the first list-title entries, so the cache must hold a response with both.
        setupStuff(AdsPushUtils.getCachedRequest(this));

        // Checked by AdsPushNotificationService before showing a notification
        AdsPushUtils.notifClicked(this, true);

        // The cache is already set, so a successful refresh only rewrites it and does not start
        // the notification service again.
        AdsPushUtils.updateCachedRequest(this);
    }

    private void setupStuff(ProductsResponse pr) {
        Picasso.with(ProductsListActivity.this)
                .load(pr.getCover().get(0).getImage())
                .fit().centerCrop()
                .into(mHeaderImage);

        // The adapter keeps the list from this parsed copy; later cache updates do not reach it.
        ProductsAdapter adapter = new ProductsAdapter(this, pr.getProducts());
        mRecyclerView.setAdapter(adapter);

        mHeaderTitle.setText(pr.getListTitle().get(0).getText());
    }

    private void makeTranslucentStatus() {
        // The translucent status bar applies only from Lollipop on; earlier versions keep the
        // default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
