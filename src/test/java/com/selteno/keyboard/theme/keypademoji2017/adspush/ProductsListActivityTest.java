/*
 * Opens ProductsListActivity on the catalog cached at app start and checks the header, the product
 * cards, the URL a card's button opens and the button tint taken from the product image. Each test
 * goes through open(), which waits for the cache, builds the activity to the resumed state and
 * waits until the list shows two cards; the h1000dp screen from @Config gives room for both.
 */
package com.selteno.keyboard.theme.keypademoji2017.adspush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.selteno.keyboard.theme.keypademoji2017.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ProductsListActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by open(); the tests look up views and started activities through it.
     */
    private ProductsListActivity activity;

    @BeforeClass
    public static void startCms() throws Exception {
        StubCms.start();
    }

    private RecyclerView open() throws Exception {
        StubCms.await(10, () -> AdsPushUtils.getCachedRequest(app) != null);
        activity = Robolectric.buildActivity(ProductsListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.card_recycler_view);
        // Two children match the two products the cached catalog holds; fewer would mean the cards
        // are not laid out yet.
        StubCms.await(10, () -> list.getChildCount() == 2);
        return list;
    }

    @Test
    public void showsTheCachedTitleAndOneCardPerProduct() throws Exception {
        RecyclerView list = open();
        TextView title = activity.findViewById(R.id.header_library_list_principal_title);
        assertEquals("Themes you may like", title.getText().toString());
        TextView description = list.getChildAt(1).findViewById(R.id.product_description);
        TextView button = list.getChildAt(1).findViewById(R.id.product_button);
        assertEquals("Forest keys in calm greens", description.getText().toString());
        assertEquals("Get Forest", button.getText().toString());
        // Opening the list marks the notification as clicked, after which the service's tick posts
        // nothing.
        assertTrue(AdsPushUtils.hasClickedNotif(app));
    }

    @Test
    public void buttonOpensTheProductUrl() throws Exception {
        open().getChildAt(0).findViewById(R.id.product_button).performClick();
        // The click starts a view intent, recorded on the activity's shadow instead of opening a
        // browser.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://store.example/themes/neon", intent.getDataString());
    }

    /**
     * Native graphics mode decodes real bitmap pixels, which the colour taken from the image
     * needs; the stub serves solid-colour images, so the expected colour is fixed.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void buttonTakesTheImagesDominantColour() throws Exception {
        TextView button = open().getChildAt(0).findViewById(R.id.product_button);
        // The tint appears only after the image has loaded, which can be later than the cards.
        StubCms.await(10, () -> ViewCompat.getBackgroundTintList(button) != null);
        // getColorForState gives 0 when no state of the tint list matches.
        assertEquals(0xfff05020, ViewCompat.getBackgroundTintList(button)
                .getColorForState(button.getDrawableState(), 0));
    }
}
