package adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvatia.onemessenger.R;

import datastore.SharedData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import utils.CompressedCode;

/**
 * List of shared link messages, grouped under sticky date headers.
 */
public class LinksAdapterSharedMedia extends BaseAdapter implements StickyListHeadersAdapter {
	@SuppressWarnings("FieldCanBeLocal")
	private final LayoutInflater mInflater;
	private final ArrayList<SharedData> mList;
	private final Map<String, SharedData> mp;
	private SparseBooleanArray mSelectedItemsIds;
	Context context;
	/**
	 * This inflater builds header views; mInflater builds rows.
	 */
	private final LayoutInflater inflater;


	public LinksAdapterSharedMedia(Context context, Map<String, SharedData> mp) {
		// Cache the LayoutInflate to avoid asking for a new one each time.
		mInflater = LayoutInflater.from(context);
		SharedData[] localSharedData= new SharedData[mp.values().size()];
		mList = new ArrayList<>(Arrays.asList(mp.values().toArray(localSharedData)));
		this.mp = mp;
		this.context = context;
		mSelectedItemsIds = new SparseBooleanArray();
		inflater = (LayoutInflater) this.context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}


	/**
	 * Remove an item from the adapter
	 * @param id The key of the item to remove
	 */
	public void remove(String id) {
		// The position is the id's index in the map's key order, which lines up with mList only
		// while both are built and changed together. An absent id gives -1, and mList.remove(-1)
		// throws.
		int idex = new ArrayList<>(mp.keySet()).indexOf(id);
		mList.remove(idex);
		mp.remove(id);
		notifyDataSetChanged();
	}

	/**
	 * Remove selection
	 */
	public void removeSelection() {
		mSelectedItemsIds = new SparseBooleanArray();
		notifyDataSetChanged();
	}

	/**
	 * Put or delete selected position into SparseBooleanArray
	 * @param position position
	 */
	public void toggleSelection(int position) {

		selectView(position, !mSelectedItemsIds.get(position));

	}

	/**
	 * Return selected ids
	 * @return SparseBooleanArray() Selected Positions
	 */
	public SparseBooleanArray getSelectedIds() {
		return mSelectedItemsIds;
	}

	private void selectView(int position, boolean value) {
		// Deselecting refreshes the list; selecting does not.
		if(value){mSelectedItemsIds.put(position, value); }
		else{mSelectedItemsIds.delete(position);
			notifyDataSetChanged();
		}
	}

	/**
	 * The number of items is the number of entries in the list.
	 *
	 * @see android.widget.ListAdapter#getCount()
	 */
	public int getCount() {
		return mList.size();
	}

	/**
	 * Since the data comes from a list, the index is sufficient to get at
	 * the data.
	 *
	 * @see android.widget.ListAdapter#getItem(int)
	 */
	public Object getItem(int position) {
		return mList.get(position);
	}

	/**
	 * Use the array index as a unique id.
	 *
	 * @see android.widget.ListAdapter#getItemId(int)
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Make a view to hold each row.
	 *
	 * @see android.widget.ListAdapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	@SuppressLint("SetTextI18n")
	public View getView(int position, View convertView, ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid unnecessary
		// calls to findViewById() on each row.
		ViewHolder holder;

		// When convertView is not null, we can reuse it directly, there is no
		// need to reinflate it. We only inflate a new View when the convertView
		// supplied by ListView is null.
		final TextView linkMsg;
		final TextView msgTime;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_links_item_sharemedia, parent, false);
			// Creates a ViewHolder and store references to the two children
			// views
			// we want to bind data to.
			linkMsg =  convertView.findViewById(R.id.fileName);
			msgTime =  convertView.findViewById(R.id.time);
			holder = new ViewHolder(linkMsg,msgTime);
			convertView.setTag(holder);
		} else {
			// Get the ViewHolder back to get fast access to the TextViews.
			holder = (ViewHolder) convertView.getTag();
			linkMsg = holder.getLinkMsg();
			msgTime = holder.getMsgTime();
		}
		linkMsg.setText(mList.get(position).getMsg());

		SimpleDateFormat m;

		// The pattern gives a 12-hour time with an AM/PM marker, then the weekday, day, month and
		// year in the default locale. A new formatter is created on every bind.
		m = new SimpleDateFormat("hh:mm a, E, dd MMM yyyy");

		// The time is used as milliseconds since the epoch, as Date expects.
		long timestamp = mList.get(position).getTime();


		msgTime.setText(""+m.format(new Date(timestamp)));

		return convertView;

	}


	/**
	 * Consecutive rows with the same id share one header. Rows should therefore be ordered by time
	 * so each date appears under a single header.
	 */
	@Override
	public long getHeaderId(int position) {
		// items are grouped under headers by their date

		long time=0;
		SharedData row = mList.get(position);

		// Rows with time 0 all get header id 0.
		if(row.getTime() !=0){
			time = CompressedCode.getDateHeader(row.getTime());
		}

		return time;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		SharedData row = mList.get(position);
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.header_for_chat, parent, false);
			holder.timeText = (TextView) convertView.findViewById(R.id.showTime);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}

		// Visibility is set in both branches because header views are recycled.
		if(row.getTime() !=0){
			String dateStatus = CompressedCode.getDateStatus(row.getTime());
			holder.timeText.setVisibility(View.VISIBLE);
			// Surrounding whitespace from the date status is trimmed before display.
			String date =dateStatus.trim();
			holder.timeText.setText(date);
		}else{
			holder.timeText.setVisibility(View.GONE);
		}

		return convertView;
	}

	class HeaderViewHolder {
		TextView timeText;
	}
	/**
	 * Holds child views for one row.
	 *
	 */
	public class ViewHolder {
		final TextView linkMsg;
		final TextView msgTime;

		public ViewHolder(TextView linkMsg,TextView msgTime) {
			this.linkMsg = linkMsg;
			this.msgTime = msgTime;
		}
		public TextView getLinkMsg() {
			return linkMsg;
		}
		public TextView getMsgTime() {
			return msgTime;
		}
	}
}
