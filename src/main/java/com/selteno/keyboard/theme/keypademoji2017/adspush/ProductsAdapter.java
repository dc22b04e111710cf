/*
 * Shows products as cards in a RecyclerView, each with an image, a description and a button.
 * Binding loads the image with Picasso; when the load succeeds, Palette picks a dominant colour
 * from the loaded bitmap to tint the button. Tapping the image or the button opens the product URL
 * with an ACTION_VIEW intent through the adapter's context.
 */
package com.selteno.keyboard.theme.keypademoji2017.adspush;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewCompat;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selteno.keyboard.theme.keypademoji2017.R;
import com.selteno.keyboard.theme.keypademoji2017.adspush.model.Product;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.ProductHolder> {
    /**
     * Held as passed in; a null list shows no rows because getItemCount returns 0.
     */
    private final List<Product> mList;
    /**
     * Package-private so holders can reach it for Picasso and for starting activities.
     */
    final Context mContext;
    private final LayoutInflater mLayoutInflater;

    public ProductsAdapter(Context context, List<Product> list) {
        mList = list;
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public ProductHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.product_item, parent, false);
        return new ProductHolder(this, view);
    }

    @Override
    public void onBindViewHolder(ProductHolder holder, int position) {
        holder.setProduct(mList.get(position));
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Views are looked up once per inflated row. setProduct swaps the bound product when the row
     * is recycled.
     */
    static final class ProductHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ProductsAdapter adapter;
        private CardView cardView;
        private ImageView productImage;
        private TextView productDescription;
        AppCompatButton productButton;
        /**
         * Replaced on every bind, so a click opens the URL of the product the row currently shows.
         */
        private Product product;


        public ProductHolder(ProductsAdapter adapter, View itemView) {
            super(itemView);

            this.adapter = adapter;
            productImage = (ImageView) itemView.findViewById(R.id.product_image);
            productDescription = (TextView) itemView.findViewById(R.id.product_description);
            productButton = (AppCompatButton) itemView.findViewById(R.id.product_button);
            cardView = (CardView) itemView.findViewById(R.id.product_card_view);


            // One listener serves both views, so both open the product URL; the card and the
            // description get no listener here.
            productButton.setOnClickListener(this);
            productImage.setOnClickListener(this);
        }

        public void setProduct(Product product) {
            this.product = product;

            // load image
            Picasso.with(adapter.mContext)
                    .load(product.getImage())
                    .fit()
                    .centerCrop()
                    .into(productImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            // Runs only after Picasso has set the fitted, center-cropped drawable,
                            // which loadDominantColor reads back from the view.
                            loadDominantColor();
                        }

                        // On failure no colour is derived and the button's tint is left unchanged.
                        @Override
                        public void onError() {
                        }
                    });

            // The texts are set at once, without waiting for the image.
            productDescription.setText(product.getText());
            productButton.setText(product.getButtonText());
        }

        @Override
        public void onClick(View v) {
            // ACTION_VIEW lets the system pick an app that handles the URL, such as a browser for
            // an http link.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(product.getUrl()));
            adapter.mContext.startActivity(intent);
        }

        final void loadDominantColor() {
            // The cast relies on the drawable Picasso sets after a successful load, which extends
            // BitmapDrawable.
            Bitmap bitmap = ((BitmapDrawable) productImage.getDrawable()).getBitmap();
            // generate with a listener works in the background and calls onGenerated on the main
            // thread, so setColors changes the button on the UI thread.
            Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(Palette palette) {
                    Palette.Swatch color = palette.getDominantSwatch();
                    // Palette may find no dominant swatch, for example in an almost blank image;
                    // the button then keeps its current tint.
                    if (color != null) {
                        setColors(color);
                    }
                }
            });
        }

        /**
         * For an enabled button that is not pressed, the enabled entry matches first and gives
         * getRgb(). While pressed, the background takes getBodyTextColor(), the same colour as the
         * text.
         */
        private void setColors(Palette.Swatch color) {
            // State sets are matched in order and the first match wins; three entries share
            // getRgb(), the pressed entry uses getBodyTextColor().
            ColorStateList csl = new ColorStateList(new int[][]{
                    new int[]{android.R.attr.state_pressed}, // pressed
                    new int[]{android.R.attr.state_enabled}, // enabled
                    new int[]{-android.R.attr.state_enabled}, // disabled
                    new int[]{-android.R.attr.state_checked} // unchecked
            }, new int[]{
                    color.getBodyTextColor(),
                    color.getRgb(),
                    color.getRgb(),
                    color.getRgb()
            });

            // ViewCompat also applies the tint below Lollipop, because AppCompatButton supports
            // background tinting there.
            ViewCompat.setBackgroundTintList(productButton, csl);
            productButton.setTextColor(color.getBodyTextColor());
        }
    }
}
