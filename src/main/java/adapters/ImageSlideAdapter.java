/*
 * Builds static ViewPager pages from three parallel arrays: an image resource id, a header text
 * and a detail text for each position. Each page inflates vp_image, fills its three views and is
 * removed when the pager destroys it.
 */
package adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.ralvatia.onemessenger.R;

public class ImageSlideAdapter extends PagerAdapter {

    private final int[] mImageIds;
    private final String[] mHeaders;
    private final String[] mDetails;
    private final Context context;
    private final LayoutInflater inflater;

    public ImageSlideAdapter(Context con, int[] img,String[] imgtext,String[] imgdetails) {
        this.context = con;
        mImageIds = img;
        mHeaders = imgtext;
        mDetails = imgdetails;
        inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        // The page count follows mImageIds alone, so the header and detail arrays must be at least
        // as long, or instantiateItem throws ArrayIndexOutOfBoundsException.
        return mImageIds.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = inflater.inflate(R.layout.vp_image, container,
                false);

        ImageView imgDisplay = itemView.findViewById(R.id.image_display);
        TextView header = itemView.findViewById(R.id.header);
        TextView details = itemView.findViewById(R.id.details);
        // Concatenating with "" turns a null array entry into the text "null" instead of throwing.
        header.setText(""+mHeaders[position]);
        details.setText(""+mDetails[position]);
        imgDisplay.setImageResource(mImageIds[position]);

        container.addView(itemView);

        return itemView;
    }

    /**
     * Casting to RelativeLayout requires vp_image to have a RelativeLayout root.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Remove the page view from the ViewPager
        container.removeView((RelativeLayout) object);

    }
}
