/*
 * Builds each row of a group-member list from a FetchName entry, resolving its label, contact
 * detail and avatar through the shared static maps in ContactsLoaderDB. The signed-in user's row,
 * matched on the uid stored in preferences, is labelled "you" and shows the profile-screen avatar.
 * Other rows look the uid up in uidMap and follow its phone or email id into phoneMap or emailMap
 * and then userDetailsMap. When no avatar bitmap exists, a coloured initials drawable is shown and
 * a low-quality avatar download is queued once per uid. LowAvatar downloads that avatar, writes it
 * to the database and records it in imageMap, where getView looks for photos.
 */
package adapters;

import DataBase.DBHelper;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvatia.onemessenger.ProfileScreenActivity;
import com.ralvatia.onemessenger.R;

import contact.ContactsLoaderDB;
import contact.Email;
import contact.Phone;
import contact.Photo;
import contact.UidDataClass;
import contact.UserDetails;

import datastore.FetchName;

import de.hdodenhof.circleimageview.CircleImageView;

import enums.ContactColor;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import utils.ApplicationLoader;
import utils.CompressedCode;
import utils.Constant;
import utils.TextDrawable;

/**
 * Adapter for group-member rows. getView reads the same list that was handed to super, so rows
 * follow what getCount counts.
 */
public class AdapterMembers extends ArrayAdapter<FetchName> {
	private final Context context;
	private final List<FetchName> menuItems;
	/**
	 * Supplies the signed-in user's uid and phone number for the self row, and the appId and uid
	 * headers sent with avatar requests.
	 */
	private final SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
	private final boolean isHandle;
	/**
	 * Shared builder for round, bold, upper-case initials avatars; each build call supplies only
	 * the text and the colour.
	 */
	private final TextDrawable.IBuilder mDrawableBuilder;
	/**
	 * A single-thread executor, so avatar jobs are submitted one after another in request order;
	 * each job only starts an AsyncTask on the shared thread pool, so the downloads themselves can
	 * overlap.
	 */
	public ExecutorService queueSenderService = Executors.newFixedThreadPool(1);
	/**
	 * Uids whose avatar download this adapter has already queued; nothing removes entries, so each
	 * uid is requested at most once per adapter instance, even when its download fails.
	 */
	private Set<String> uidSet = new HashSet<>();
	/**
	 * Resource id 0 goes to super because getView inflates its own row layout.
	 */
	public AdapterMembers(Context context, List<FetchName> menuItems, boolean ishandle) {
		super(context, 0, menuItems);
		this.menuItems = menuItems;
		this.context = context;
		this.isHandle = ishandle;
		this.mDrawableBuilder = TextDrawable.builder().beginConfig().fontSize(Constant.circleFontSize).bold().toUpperCase().endConfig().round();
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder = null;
		// A new row is inflated and its child views cached in a ViewHolder stored as the row's
		// tag; recycled rows reuse that holder, so findViewById runs only once per row view.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_group_member_detail, parent, false);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.numberView = (TextView) convertView.findViewById(R.id.number);
			holder.profileImage = (CircleImageView)convertView.findViewById(R.id.profilefile);
			holder.profileTextImage = (ImageView)convertView.findViewById(R.id.profilefileText);
			holder.adminImage = (ImageView)convertView.findViewById(R.id.admin);
			convertView.setTag(holder);
			holder.nameView.setTag(menuItems.get(position));
			holder.numberView.setTag(menuItems.get(position));
			holder.profileImage.setTag(menuItems.get(position));
			holder.profileTextImage.setTag(menuItems.get(position));
		} else {
			((ViewHolder) convertView.getTag()).nameView.setTag(menuItems.get(position));
			((ViewHolder) convertView.getTag()).numberView.setTag(menuItems.get(position));
			((ViewHolder) convertView.getTag()).profileImage.setTag(menuItems.get(position));
			((ViewHolder) convertView.getTag()).profileTextImage.setTag(menuItems.get(position));
			holder = (ViewHolder) convertView.getTag();
		}
		holder.adminImage.setTag(menuItems.get(position));
		ViewHolder mHolder = (ViewHolder) convertView.getTag();

		// The empty defaults mean that when no contact data is found, the name falls back to
		// user.getName() and the detail line to the "none" string.
		FetchName user = menuItems.get(position);
		String name = "", number = "", colorCode = "";
		Photo photo = null;
		// photo stays null when imageMap has no photo for this uid, which leads to the initials
		// branch below.
		if(ContactsLoaderDB.imageMap.containsKey(user.getUid())) {
			photo = ContactsLoaderDB.imageMap.get(user.getUid());
		}
		// The signed-in user's own row returns early from both branches, so the contact lookups
		// and the avatar download below never run for it.
		if(0 == user.getUid().compareTo(preferences.getString("uid", ""))) {
			mHolder.nameView.setText(context.getString(R.string.you));
			mHolder.numberView.setText(preferences.getString("user_phoneNum", ""));
			// Without a profile-screen bitmap, initials are built from the "you" text in the
			// ContactColor constant at index 1.
			if(null == ProfileScreenActivity.avatarBitmap) {
				String str = ApplicationLoader.getSplitStringForImage(context.getResources().getString(R.string.you));
				TextDrawable drawable = mDrawableBuilder.build(str, Color.parseColor("#" + ContactColor.values()[1].toString()));
				mHolder.profileTextImage.setImageDrawable(drawable);
				mHolder.profileTextImage.setVisibility(View.VISIBLE);
				mHolder.profileImage.setVisibility(View.GONE);
				return convertView;
			}
			else {
				mHolder.profileImage.setImageBitmap(ProfileScreenActivity.avatarBitmap);
				mHolder.profileImage.setVisibility(View.VISIBLE);
				mHolder.profileTextImage.setVisibility(View.GONE);
				return convertView;
			}
		}
		else if(ContactsLoaderDB.uidMap.containsKey(user.getUid())){
			UidDataClass uidObj = ContactsLoaderDB.uidMap.get(user.getUid());
			if(uidObj.getPhoneId() != 0) {
				if(ContactsLoaderDB.phoneMap.containsKey(String.valueOf(uidObj.getPhoneId()))) {
					Phone phoneObj = ContactsLoaderDB.phoneMap.get(String.valueOf(uidObj.getPhoneId()));
					number = phoneObj.getPhone();
					UserDetails user1;
					user1 = ContactsLoaderDB.userDetailsMap.get(phoneObj.getUserId());
					// The display name from userDetailsMap wins; otherwise the first and last
					// names are joined with a space, so "Ann" and "Lee" give "Ann Lee".
					colorCode = user1.getColorCode();
					if((user1.getDisplayName()==null) || (user1.getDisplayName().isEmpty()))
						name = phoneObj.getFirstName() + " " + phoneObj.getLastName();
					else
						name = user1.getDisplayName();
				}
			}
			else if(uidObj.getEmailId() != 0){
				if(ContactsLoaderDB.emailMap.containsKey(String.valueOf(uidObj.getEmailId()))) {
					Email emailObj = ContactsLoaderDB.emailMap.get(String.valueOf(uidObj.getEmailId()));
					number = emailObj.getEmail();
					UserDetails user1;
					user1 = ContactsLoaderDB.userDetailsMap.get(emailObj.getUserId());
					colorCode = user1.getColorCode();
					if((user1.getDisplayName()==null) || (user1.getDisplayName().isEmpty()))
						name = emailObj.getFirstName() + " " + emailObj.getLastName();
					else
						name = user1.getDisplayName();
				}
			}
			else {
				// A uid with neither a phone nor an email id uses the uid record's own name and
				// the ContactColor constant at index 4.
				colorCode = ContactColor.values()[4].toString();
				name = uidObj.getFirstName() + " " + uidObj.getLastName();
			}
		}
		if( (number != null) && !number.isEmpty())
			mHolder.numberView.setText(number);
		else
			mHolder.numberView.setText(context.getString(R.string.none));
		// Covers a uid missing from uidMap and an id missing from phoneMap or emailMap, since both
		// leave the name empty.
		if((name == null) || name.isEmpty())
			name = user.getName();
		mHolder.nameView.setText(name);
		// Initials are used when imageMap holds no Photo for the uid or its bitmap is null; the
		// colour falls back to a fixed default when the contact gave none.
		if (photo == null  || photo.getAvatarBitMap() == null) {
			String str = ApplicationLoader.getSplitStringForImage(name);
			if( (colorCode == null) || colorCode.isEmpty()) colorCode = "5fbed5";
			TextDrawable drawable = mDrawableBuilder.build(str, Color.parseColor("#"+ colorCode));
			mHolder.profileTextImage.setImageDrawable(drawable);
			mHolder.profileTextImage.setVisibility(View.VISIBLE);
			mHolder.profileImage.setVisibility(View.GONE);
			// The uid is added to uidSet before the job is submitted, so repeated getView calls
			// while scrolling cannot queue a second download for it.
			if((user.getUid() != null) && !user.getUid().isEmpty()) {
				if(!uidSet.contains(user.getUid())) {
					uidSet.add(user.getUid());
					queueSenderService.submit(new Runnable() {
						@Override
						public void run() {
							new LowAvatar(user.getUid()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					});
				}
			}
			return convertView;
		}
		else {
			// A stored bitmap replaces the initials drawable, and the two image views swap
			// visibility.
			mHolder.profileImage.setImageBitmap(photo.getAvatarBitMap());
			mHolder.profileImage.setVisibility(View.VISIBLE);
			mHolder.profileTextImage.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView nameView = null;
		TextView numberView = null;
		CircleImageView profileImage = null;
		ImageView profileTextImage = null;
		ImageView adminImage = null;
	}

	/**
	 * Downloads one uid's low-quality avatar; the uid comes from the constructor, and execute is
	 * called with no arguments.
	 */
	private class LowAvatar extends AsyncTask<String, Void, String> {
		String avatarUid;
		public LowAvatar(String uid) {
			this.avatarUid = uid;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... command) {
			return fetchAvatar(command);
		}

		protected String fetchAvatar(String... command) {
			// The request is built from the server base link plus user/<uid>/avatar?quality=low,
			// with 120-second connect, write and read timeouts and the appId and uid headers from
			// preferences.
			String fetchUrl = ApplicationLoader.getLink() + "user/" + avatarUid + "/avatar?quality=low";
			OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS).writeTimeout(120, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS).build();
			Request request = new Request.Builder().url(fetchUrl)
					.addHeader("Content-Type", "application/json")
					.addHeader("appId", preferences.getString("appId", ""))
					.addHeader("uid", preferences.getString("uid", ""))
					.get()
					.build();
			Response response = null;
			// A network failure leaves response null, so nothing is parsed, stored or closed, and
			// null is returned.
			try {
				response = client.newCall(request).execute();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if(response != null){
				int responseCode  = response.code();
				if (responseCode == 200){
					try {
						InputStream in = null;
						String contentEncoding = response.header("Content-Encoding");
						// The body is wrapped in a GZIPInputStream only when the server declares
						// gzip Content-Encoding.
						if (contentEncoding != null && contentEncoding.equals("gzip")){
							in = new GZIPInputStream(response.body().byteStream());
						} else {
							in = response.body().byteStream();
						}
						String convertedString	= CompressedCode.convertInputStreamToString(in);
						JSONObject obj = new JSONObject(convertedString);
						// getString throws when avatarLowRes is absent, which lands in the catch
						// and skips both the database write and deletePhotoLoad.
						String lowRes = obj.getString("avatarLowRes");
						if (lowRes != null && !lowRes.isEmpty()) {
							DBHelper dbHelper = DBHelper.getInstance(getContext());
							Cursor cursorPhotoDetail = dbHelper.getPhotoDetailsByPhotoId(avatarUid);
							// An existing photo row for the uid is updated; otherwise a new one is
							// inserted with an empty third argument.
							if(cursorPhotoDetail.getCount() > 0) {
								cursorPhotoDetail.moveToFirst();
								cursorPhotoDetail.close();
								dbHelper.updateUserPhoto(avatarUid, lowRes);
							} else {
								cursorPhotoDetail.close();
								dbHelper.insertPhotoDetails(avatarUid, lowRes, "");
							}
							// imageMap is kept in step with the database: an existing Photo gets
							// the new avatar, or a new Photo keyed and tagged with the uid is
							// added; imgFlag is set false in both cases.
							if (ContactsLoaderDB.imageMap.containsKey(avatarUid)) {
								Photo addPic = ContactsLoaderDB.imageMap.get(avatarUid);
								addPic.setAvatar(lowRes);
								addPic.setImgFlag(false);
							} else {
								Photo addPic = new Photo();
								addPic.setAvatar(lowRes);
								addPic.setImgFlag(false);
								addPic.setServerUid(avatarUid);
								ContactsLoaderDB.imageMap.put(avatarUid, addPic);
							}
						}
						// Runs after any 200 that parses, even when avatarLowRes is empty; a 400
						// also calls deletePhotoLoad(uid, 0), while other status codes do not.
						DBHelper.getInstance(getContext()).deletePhotoLoad(avatarUid, 0);
					} catch (Exception e) {
						ApplicationLoader.trackException(e);
						e.printStackTrace();
					}
				} else if (responseCode == 400){
					DBHelper.getInstance(getContext()).deletePhotoLoad(avatarUid, 0);
				}
			}
			// Every non-null response is closed here, including non-200 codes.
			if(response != null)
				response.close();
			// Always returns null, which onPostExecute forwards to onAvatarResult.
			return null;
		}

		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		@Override
		protected void onPostExecute(String result) {
			onAvatarResult(result);
		}

		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		protected void onAvatarResult(String result) {
		}
	}
}
