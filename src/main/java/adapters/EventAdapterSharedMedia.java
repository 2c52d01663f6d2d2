/*
 * Shows event messages from a shared-media map in a list grouped under sticky date headers, each
 * row giving the event's title, address, start day and month, plus a control that opens the chat
 * at that message. The constructor copies the map's values into mList once; counts, items, headers
 * and rows all read mList, and mMap is kept so remove can locate a message by key. Selection is a
 * position-keyed SparseBooleanArray changed through toggleSelection and removeSelection and
 * exposed by getSelectedIds.
 */
package adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvatia.onemessenger.ChatScreenActivity;
import com.ralvatia.onemessenger.R;

import datastore.SharedData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.joda.time.DateTime;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import utils.CompressedCode;
import utils.Constant;

public class EventAdapterSharedMedia extends BaseAdapter implements StickyListHeadersAdapter {

	/**
	 * Inflates the event rows, while inflater below inflates the header views.
	 */
	private final LayoutInflater mInflater;
	private LayoutInflater inflater;
	private final Map<String, SharedData> mMap;
	private final ArrayList<SharedData> mList;
	/**
	 * Positions currently selected; a position not present reads as false.
	 */
	private SparseBooleanArray mSelectedItemsIds;
	private SimpleDateFormat formatRec = new SimpleDateFormat("dd-MM-yyyy");
	Context context;
	String chatId;
	String type;

	public EventAdapterSharedMedia(Context context, Map<String, SharedData> map, String type, String chatId) {
		mInflater = LayoutInflater.from(context);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A snapshot of the map's values in its iteration order; entries added to the map
		// afterwards do not appear in the list.
		mList = new ArrayList<>(Arrays.asList(map.values().toArray(new SharedData[map.values().size()])));
		this.mMap = map;
		this.chatId = chatId;
		this.type = type;
		this.context = context;
		mSelectedItemsIds = new SparseBooleanArray();
	}

	/**
	 * Selecting only records the position, while deselecting deletes it and refreshes the list.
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
		// Items with time 0 all share header id 0, and getHeaderView hides the label for them.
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
			// The header label comes from CompressedCode.getDateStatus, trimmed of surrounding
			// whitespace.
			String bs = CompressedCode.getDateStatus(mChat.getTime());
			holder.txtShowTime.setVisibility(View.VISIBLE);
			holder.txtShowTime.setText(bs.trim());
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
		// Ids are plain positions, so an item's id shifts when an earlier item is removed.
		return position;
	}

	public SparseBooleanArray getSelectedIds() {
		return mSelectedItemsIds;
	}

	@SuppressLint("SetTextI18n")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TextView date;
		TextView Month;
		TextView title;
		TextView address;
		TextView messages;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_event_item, parent, false);
			date = convertView.findViewById(R.id.date);
			Month = convertView.findViewById(R.id.month);
			title = convertView.findViewById(R.id.title);
			address = convertView.findViewById(R.id.address);
			messages = convertView.findViewById(R.id.messages);

			ViewHolder viewHolder = new ViewHolder(date, Month, title, address, messages);
			convertView.setTag(viewHolder);
		} else {
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();

			date = viewHolder.getDate();
			Month = viewHolder.getMonth();
			title = viewHolder.getTitle();
			address = viewHolder.getAddress();
			messages = viewHolder.getMessages();
		}

		title.setText(mList.get(position).getMsg());
		address.setText(mList.get(position).getEventAddress());

		// The start date is text holding epoch milliseconds; it is formatted as day-month-year and
		// split on '-', so index 0 is the day and index 1 the month, and parseInt drops a leading
		// zero, turning "05" into 5.
		String[] splited = formatRec.format(Long.valueOf(mList.get(position).getEventStartDate())).split("-");
		int day = Integer.parseInt(splited[0]);
		int month = Integer.parseInt(splited[1]);

		date.setText("" + day);

		// Only the month of this DateTime is used, printed as its short name, so the current year
		// and day have no effect on the text.
		DateTime eventMonth = DateTime.now().withMonthOfYear(month);
		Month.setText("" + eventMonth.toString("MMM"));

		// A new listener is set on each bind, so a recycled row opens the message at its current
		// position.
		messages.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Static state in Constant is set before the chat screen starts; the extras pass
				// the chat type and id plus the message's time and uuid.
				Constant.setFlagChangeChat(true);
				Constant.timeStamp = 1;

				Intent intent = new Intent(context, ChatScreenActivity.class);
				// NEW_TASK allows the start from a context that is not an Activity, and CLEAR_TOP
				// reuses a chat screen already in the task, finishing the activities above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("isShare", false);
				intent.putExtra("type", type);
				intent.putExtra("chatId", chatId);
				intent.putExtra("timeStamp", mList.get(position).getTime());
				intent.putExtra("comeFrom", true);
				intent.putExtra("msgUuid", mList.get(position).getUuid());
				context.startActivity(intent);

			}
		});

		return convertView;
	}

	public void remove(String msgUDId){

		// Relies on the map's key and value views iterating in the same order, as when mList was
		// built, so a key's index in keySet is its item's index in mList; removing from both keeps
		// that true. The key must be present, since indexOf yields -1 otherwise.
		mList.remove(new ArrayList<String>(mMap.keySet()).indexOf(msgUDId));
		mMap.remove(msgUDId);
		notifyDataSetChanged();
	}

	public void removeSelection() {
		mSelectedItemsIds = new SparseBooleanArray();
		notifyDataSetChanged();
	}

	public void toggleSelection(int position) {
		// SparseBooleanArray.get gives false for an absent position, so the first toggle selects a
		// row and the next deselects it.
		selectView(position, !mSelectedItemsIds.get(position));
	}

	class HeaderViewHolder {
		TextView txtShowTime;
	}

	/**
	 * Keeps the five text views of one inflated row so recycled rows are rebound without lookups.
	 */
	public class ViewHolder {
		TextView date;
		TextView month;
		TextView title;
		TextView address;
		TextView messages;

		public ViewHolder(TextView date, TextView month, TextView title, TextView address, TextView messages) {
			this.date = date;
			this.month = month;
			this.title = title;
			this.address = address;
			this.messages = messages;
		}

		public TextView getAddress() {
			return address;
		}

		public TextView getDate() {
			return date;
		}

		public TextView getMessages() {
			return messages;
		}

		public TextView getMonth() {
			return month;
		}

		public TextView getTitle() {
			return title;
		}
	}
}
