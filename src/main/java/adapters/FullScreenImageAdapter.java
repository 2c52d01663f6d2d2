/*
 * Shows a swipeable, full-screen gallery of shared images, one page per SharedData value taken
 * from the map given to the constructor. Each page inflates the full-screen layout and has Glide
 * decode the image asynchronously into its ImageView. Product images come from a local file, or
 * from a remote path when that file is absent; other images come from each item's file path. Taps
 * on any page call back into SharedHighImageActivity through one counter that all pages share.
 */
package adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ralvatia.onemessenger.R;
import com.ralvatia.onemessenger.SharedHighImageActivity;

import datastore.SharedData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import utils.ApplicationLoader;

public class FullScreenImageAdapter extends PagerAdapter {

	private final SharedHighImageActivity _activity;
	private final ArrayList<SharedData> _imagePaths;
	private final LayoutInflater inflater;
	private final boolean isProduct;
	private String pid,chatId;
	/**
	 * Shared by every page's click listener, so taps on different pages still alternate the header
	 * state.
	 */
	private int counter = 0;

	String productImageDir = Environment.getExternalStorageDirectory().getAbsolutePath() +"/OneMessenger/Product/Images";

	// constructor
	public FullScreenImageAdapter(SharedHighImageActivity activity,
								  Map<String, SharedData> imagePaths, boolean isProduct, String pid,String chatId) {
		this._activity = activity;
		// The list keeps the map's value iteration order, and ViewPager positions index directly
		// into it.
		SharedData []localSharedData = new SharedData[imagePaths.values().size()];
		this._imagePaths = new ArrayList<>(Arrays.asList(imagePaths.values().toArray(localSharedData)));
		this.isProduct = isProduct;
		this.pid = pid;
		this.chatId = chatId;
		inflater = (LayoutInflater) _activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return this._imagePaths.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		final View viewLayout = inflater.inflate(R.layout.layout_fullscreen_image, container,
				false);

		final ImageView imgDisplay = viewLayout.findViewById(R.id.imgDisplay);
		// Product pages look for the local copy first, so a downloaded image is shown without a
		// network load.
		if(this.isProduct){

			// Example: uuid "a1" resolves to productImageDir + "/a1.nomedia".
			String fname = productImageDir+"/"+ this._imagePaths.get(position).getUuid() +".nomedia";
			try{
				File imgFile = new  File(fname);
				if(imgFile.exists()){
					try {
						// Both disk and memory caching are off, so each page load decodes again,
						// and the bitmap arrives in onResourceReady after instantiateItem has
						// already returned.
						Glide.with(_activity).load("file://"+fname).asBitmap().fitCenter().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(new SimpleTarget<Bitmap>() {
							@Override
							public void onResourceReady(Bitmap bmp, GlideAnimation glideAnimation) {
								imgDisplay.setImageBitmap(bmp);
							}
						});
					}
					catch (Exception e){
						ApplicationLoader.trackException(e);
						e.printStackTrace();
					}
				}else{
					try {
						// With no local file, the URL is ApplicationLoader.getLowAvatr() followed
						// by chatId, pid and the uuid, joined with "/".
						Glide.with(_activity).load(ApplicationLoader.getLowAvatr() + chatId + "/" + pid + "/" + this._imagePaths.get(position).getUuid()).asBitmap().fitCenter().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(new SimpleTarget<Bitmap>() {
							@Override
							public void onResourceReady(Bitmap bmp, GlideAnimation glideAnimation) {
								imgDisplay.setImageBitmap(bmp);
							}
						});

					}
					catch (Exception e){
						ApplicationLoader.trackException(e);
						e.printStackTrace();
					}
				}
			}
			catch (Exception e){
			}

		}
		else {
			try {
				Glide.with(_activity).load("file://" + this._imagePaths.get(position).getFilePath()).asBitmap().fitCenter().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap bmp, GlideAnimation glideAnimation) {
						imgDisplay.setImageBitmap(bmp);
					}
				});
			}
			catch (Exception e){
				ApplicationLoader.trackException(e);
				e.printStackTrace();
			}
		}

		// each tap on the image toggles the activity's header
		imgDisplay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// First tap: 0 becomes 1 and changeHeder(true) is called; second tap: 1 becomes 2,
				// changeHeder(false) is called and the counter resets to 0.
				counter = counter + 1 ;

				if(counter == 1 ){
					_activity.changeHeder(true);
				}else{
					_activity.changeHeder(false);
					counter = 0;
				}
			}
		});

		container.addView(viewLayout);

		return viewLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The cast requires the root of layout_fullscreen_image to be a RelativeLayout, or this
		// throws ClassCastException.
		container.removeView((RelativeLayout) object);
	}

	/**
	 * Detaching and reattaching the adapter makes the pager rebuild every page after the removal;
	 * an index outside the list throws IndexOutOfBoundsException, and the same index is returned.
	 */
	public int removeView(ViewPager pager, int index){
		pager.setAdapter(null);
		this._imagePaths.remove(index);
		pager.setAdapter(this);
		return index;
	}

}
