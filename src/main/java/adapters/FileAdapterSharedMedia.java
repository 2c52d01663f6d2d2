/*
 * Lists shared files from a map in a list grouped under sticky date headers, each row giving the
 * file's name and extension, a size and time line, and a preview image for file messages. The
 * map's values are copied into mList when the adapter is built, and every count, item, header and
 * row reads that list; mMap stays only so remove can find a message's position by key. Selected
 * positions live in a SparseBooleanArray that toggleSelection and removeSelection change and
 * getSelectedIds exposes. Previews load asynchronously through Glide, and a document icon stamped
 * with the extension stands in for files that are not images.
 */
package adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.ralvatia.onemessenger.R;

import datastore.SharedData;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import utils.ApplicationLoader;
import utils.CompressedCode;

public class FileAdapterSharedMedia extends BaseAdapter implements StickyListHeadersAdapter {

	private final LayoutInflater mInflater;
	/**
	 * Used for header views; mInflater inflates the file rows.
	 */
	private LayoutInflater inflater;
	private final Map<String, SharedData> mMap;
	private final ArrayList<SharedData> mList;
	private SparseBooleanArray mSelectedItemsIds;
	Context context;
	/**
	 * Prints a 12-hour time with an AM/PM marker, then short weekday, month, day and four-digit
	 * year.
	 */
	DateFormat dateFormat = new SimpleDateFormat("hh:mm a E, MMM d, yyyy");

	public FileAdapterSharedMedia(Context context, Map<String, SharedData> map) {
		mInflater = LayoutInflater.from(context);
		// Snapshot of the map's values in its iteration order; later additions to the map are not
		// listed.
		mList = new ArrayList<>(Arrays.asList(map.values().toArray(new SharedData[map.values().size()])));
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mMap = map;
		this.context = context;
		mSelectedItemsIds = new SparseBooleanArray();
	}

	/**
	 * Selecting only stores the position; deselecting deletes it and refreshes the list.
	 */
	private void selectView(int position, boolean value) {
		if (value)
			mSelectedItemsIds.put(position, value);
		else {
			mSelectedItemsIds.delete(position);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public long getHeaderId(int position) {

		SharedData mChat = mList.get(position);
		// Items are grouped under a header per date
		long headerId = 0;
		// Every item with time 0 gets header id 0, and its header label is hidden in
		// getHeaderView.
		if (mChat.getTime() != 0)
			headerId = CompressedCode.getDateHeader(mChat.getTime());
		return headerId;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {

		SharedData mChat = mList.get(position);

		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.header_for_chat, parent, false);
			holder.txtShowTime = convertView.findViewById(R.id.showTime);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}//Set text

		if (mList.get(position).getTime() != 0) {
			// Header text comes from CompressedCode.getDateStatus with outer whitespace trimmed.
			String time = CompressedCode.getDateStatus(mChat.getTime());
			holder.txtShowTime.setVisibility(View.VISIBLE);
			holder.txtShowTime.setText(time.trim());
		} else {
			holder.txtShowTime.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever an earlier item is removed.
		return position;
	}

	public SparseBooleanArray getSelectedIds() {
		return mSelectedItemsIds;
	}

	@SuppressLint("SetTextI18n")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		TextView fileName;
		ImageView imageView;
		TextView filesize;
		// New rows are inflated and their views cached in a ViewHolder tag; recycled rows take
		// them back from that tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_sharemedia, parent, false);

			imageView = convertView.findViewById(R.id.imageView1);
			fileName = convertView.findViewById(R.id.fileName);
			filesize = convertView.findViewById(R.id.filesize);


			ViewHolder viewHolder = new ViewHolder(imageView, fileName, filesize);
			convertView.setTag(viewHolder);
		} else {
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();

			imageView = viewHolder.getImageView();
			fileName = viewHolder.getFileName();
			filesize = viewHolder.getFileSize();
		}

		// Name and extension are joined with a dot to form the shown file name.
		fileName.setText(mList.get(position).getFileName() + "." + mList.get(position).getFileExtension());
		// The size and time line appears only when a size string exists; it must be numeric text,
		// since Double.valueOf throws NumberFormatException otherwise, and the item's time follows
		// the size after a comma.
		if (mList.get(position).getFileSize() != null && !mList.get(position).getFileSize().isEmpty()) {
			long myTime = mList.get(position).getTime();

			filesize.setText(CompressedCode.size(Double.valueOf(mList.get(position).getFileSize())) + ", " + dateFormat.format(new Date(myTime)));
		} else {
			filesize.setText("");
		}

		if (mList.get(position).getCast().equals("fileMsg")) {

			try {
				// A final copy lets the anonymous target reach the image view from its callbacks.
				final ImageView finalImageView = imageView;
				Glide.with(context).load("file://" + mList.get(position).getFilePath()).diskCacheStrategy(DiskCacheStrategy.NONE)
						.skipMemoryCache(true).into(new GlideDrawableImageViewTarget(imageView) {
					@Override
					public void onLoadFailed(Exception e, Drawable errorDrawable) {

						// When the file cannot be shown as an image, a document icon looked up by
						// name gets the file extension drawn on it through CompressedCode and is
						// shown instead.
						String extenSion = mList.get(position).getFileExtension();

						int resID = context.getResources().getIdentifier("media_doc_blue", "drawable", context.getPackageName());

						// getIdentifier returns 0 when no drawable has that name, in which case
						// the view is left unchanged.
						if (resID != 0) {
							BitmapDrawable dr = CompressedCode.writeOnDrawableFile(resID, extenSion, context);
							finalImageView.setImageBitmap(CompressedCode.drawableToBitmap(dr));
						}
					}

					@Override
					public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {

						// Passing through to the superclass lets GlideDrawableImageViewTarget
						// place the loaded image into the view.
						super.onResourceReady(resource, animation);
					}
				});
			} catch (Exception e1) {
				// Covers exceptions thrown while setting up the request and reports them; failures
				// during the load itself arrive in onLoadFailed.
				ApplicationLoader.trackException(e1);
			}
		}
		return convertView;
	}


	public void remove(String msgUDId) {
		// The key's index in keySet matches its item's index in mList only because the map's key
		// and value views iterate in the same order and both are trimmed together; the key must
		// exist, or indexOf yields -1.
		mList.remove(new ArrayList<String>(mMap.keySet()).indexOf(msgUDId));
		mMap.remove(msgUDId);
		notifyDataSetChanged();
	}

	public void removeSelection() {
		mSelectedItemsIds = new SparseBooleanArray();
		notifyDataSetChanged();
	}

	public void toggleSelection(int position) {
		// An absent position reads as false, so the first toggle selects the row and a second one
		// deselects it.
		selectView(position, !mSelectedItemsIds.get(position));
	}

	class HeaderViewHolder {
		TextView txtShowTime;
	}

	/**
	 * Holds one row's preview image and two text views, set once at inflation and read back on
	 * each rebind.
	 */
	public class ViewHolder {
		final ImageView imageView;
		final TextView fileName;
		final TextView fileSize;

		public ViewHolder(ImageView imageView, TextView fileName, TextView fileSize) {
			this.imageView = imageView;
			this.fileName = fileName;
			this.fileSize = fileSize;
		}

		public TextView getFileName() {
			return fileName;
		}

		public TextView getFileSize() {
			return fileSize;
		}

		public ImageView getImageView() {
			return imageView;
		}
	}
}
