/*
 * Binds FetchPro products to RecyclerView cards showing an image, title, discounted price,
 * struck-through original price and discount label. A product whose pid is "Extra" gets a fixed
 * tile instead of product data. Images load from a local file when one exists under
 * imageDirectory. Otherwise they come from a remote path built from
 * ApplicationLoader.getLowAvatr(), chatId and the product's ids. Taps on a card go to the
 * OnItemClickListener registered through SetOnItemClickListener.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ralvatia.onemessenger.R;

import datastore.FetchPro;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

import utils.ApplicationLoader;

public class AdapterFragProducts extends RecyclerView.Adapter<AdapterFragProducts.ViewHolder> {
    private final List<FetchPro> menuItems;
    /**
     * Prints at most two decimals and drops trailing zeros, so 17.0 shows as "17" and 17.991 as
     * "17.99".
     */
    DecimalFormat priceFormat = new DecimalFormat("#.##");
    /**
     * Local image folder on external storage. onBindViewHolder looks there first for the featured
     * image name with ".nomedia" appended.
     */
    String imageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/OneMessenger/Product/Images";
    private String chatId;
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView featureImage;
        final TextView titleView;
        final TextView priceView;
        final TextView cutPriceView;
        final TextView discountView;
        final TextView clickHereView;
        final RelativeLayout dataLayout;


        ViewHolder(View view) {
            super(view);
            featureImage = (ImageView) view.findViewById(R.id.featureImage);
            titleView = (TextView) view.findViewById(R.id.title);
            priceView = (TextView) view.findViewById(R.id.price);
            cutPriceView = (TextView) view.findViewById(R.id.cut_price);
            discountView = (TextView) view.findViewById(R.id.discount);
            clickHereView = (TextView) view.findViewById(R.id.clickHere);
            dataLayout=(RelativeLayout)view.findViewById(R.id.rl_data);
            view.setOnClickListener(this);
        }

        /**
         * With no listener set, taps are ignored; otherwise the listener gets the tapped view and
         * the holder's position.
         */
        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onItemClick(v, getPosition());
            }
        }
    }
    private OnItemClickListener clickListener;
    private Context context;

    public void SetOnItemClickListener(final OnItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public AdapterFragProducts(Context context, List<FetchPro> values, String chatId,String currency) {
        this.menuItems = values;
        this.context = context;
        this.chatId = chatId;
        this.currency = currency;
    }

    @Override
    public int getItemCount() {

        return menuItems.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        String name;
        final FetchPro product = menuItems.get(position);
        // This tile gets the default image, a blue background and the click-here label. The title
        // and price text are cleared in this branch.
        if(product.getPid().equals("Extra"))
        {
            // Cancels any Glide load still running for this recycled image view, so an image
            // requested for an earlier row cannot replace the default drawable.
            Glide.clear(viewHolder.featureImage);
            viewHolder.featureImage.setImageResource(R.drawable.add_product_default);
            viewHolder.titleView.setText("");
            viewHolder.priceView.setText("");
            viewHolder.priceView.setVisibility(View.VISIBLE);
            viewHolder.cutPriceView.setVisibility(View.GONE);
            viewHolder.discountView.setVisibility(View.INVISIBLE);
            viewHolder.clickHereView.setVisibility(View.VISIBLE);
            viewHolder.dataLayout.setBackgroundColor(Color.parseColor("#0277bd"));
        }else {
            // Holders are reused across both kinds of item, so this branch resets the background
            // and hides the click-here label that the Extra branch may have set.
            viewHolder.dataLayout.setBackgroundColor(Color.WHITE);
            viewHolder.clickHereView.setVisibility(View.GONE);
            name = product.getName();
            viewHolder.titleView.setText(name);
            // The discount is a percentage of the price. A price of 20 with a discount of 15 gives
            // 3 off, so the shown price is "17" after the symbol.
            double discount = product.getPrice() * product.getDiscount() / 100;

            // Falls back to "$" unless currency is non-empty and a key of
            // ApplicationLoader.currencyMapCode, in which case that entry's symbol is used.
            String symbol = "$";
            if (currency != null && !currency.isEmpty()) {
                if(ApplicationLoader.currencyMapCode.containsKey(currency)) {
                    symbol = ApplicationLoader.currencyMapCode.get(currency).getCountrySymbol();
                }
            }

            String actValue= symbol + priceFormat.format(product.getPrice() - discount);

            viewHolder.priceView.setText(actValue);
            String filePathPd = imageDirectory + "/"+ product.getFeaturedImage() + ".nomedia";
            try {
                // A local file loads with disk and memory caching both off, so each bind reads the
                // file itself. Without a local file, the remote low-resolution image is fetched,
                // with nophotos shown while it loads.
                if ((new File(filePathPd)).exists()) {
                    Glide.with(context).load("file://" + filePathPd).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(viewHolder.featureImage);
                } else {
                    Glide.with(context).load(ApplicationLoader.getLowAvatr() + chatId + "/" + product.getPid() + "/low/" + product.getFeaturedImage()).placeholder(R.drawable.nophotos).diskCacheStrategy(DiskCacheStrategy.NONE).into(viewHolder.featureImage);
                }
            }catch (Exception e)
            {
                // Any exception from building or starting the load is reported through
                // ApplicationLoader.trackException and printed.
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }
            viewHolder.priceView.setVisibility(View.VISIBLE);
            viewHolder.cutPriceView.setVisibility(View.VISIBLE);
            String strikeOutPrice = symbol + priceFormat.format(product.getPrice());
            viewHolder.cutPriceView.setText(strikeOutPrice);
            // OR-ing the flag into the current paint flags keeps the other flags and changes
            // nothing when a recycled view already has strike-through.
            viewHolder.cutPriceView.setPaintFlags(viewHolder.cutPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            discount = product.getDiscount();
            // discount now holds the percentage, not the amount taken off. When it is zero, the
            // label and the struck price both become INVISIBLE and keep their space, since the
            // struck price would equal the shown price.
            if (discount != 0) {
                viewHolder.discountView.setText(priceFormat.format(discount) + context.getString(R.string.off));
                viewHolder.discountView.setVisibility(View.VISIBLE);
                viewHolder.cutPriceView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.discountView.setVisibility(View.INVISIBLE);
                viewHolder.cutPriceView.setVisibility(View.INVISIBLE);
            }



        }



    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_products, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Currency code from the constructor, used only to look up the price symbol.
     */
    private String currency;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
