package adapters;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.ralvatia.onemessenger.R;
import com.ralvatia.onemessenger.StoreDetailActivity;

import contact.ContactsLoaderDB;
import contact.Email;
import contact.Phone;
import contact.UidDataClass;
import contact.UserDetails;

import emoji.EmojiconTextView;
import enums.ContactColor;

import extra.ChatDetails;
import extra.RoundedCornersTransformation;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import utils.ApplicationLoader;
import utils.Constant;

public class AdapterChatScreen extends BaseAdapter implements StickyListHeadersAdapter {

	/**
	 * View holder for an address row, stored with setTag so the findViewById lookups run only when
	 * a row is inflated, not on every bind.
	 */
	class ChatAddressRec {
		RelativeLayout layoutRoot;
		RelativeLayout eventLayout;
		TextView eventTitle;
		TextView eventTime;
		ImageView eventSend;
		ImageView eventLocationImage;
		FrameLayout eventImageLayout;
		RelativeLayout layoutAddress;
		TextView replyMsgNameText;
		EmojiconTextView replyMsgText;
		TextView nameText;
	}
	class ChatAutoReplyRec {
		RelativeLayout layoutRoot;
		RelativeLayout eventLayout;
		TextView eventTitle;
		TextView eventTime;
		ImageView eventSend;
		RelativeLayout layoutReply;
		TextView replyMsgNameText;
		EmojiconTextView replyMsgText;
		TextView nameText;
		RelativeLayout layoutFooter;
	}

	private final LayoutInflater inflater;
	private final Context context;

	/**
	 * Bottom bubble gaps in dp: 1dp between rows from the same sender, 6dp where the sender
	 * changes.
	 */
	private int bottomOneValue = 1;
	private int bottomSixValue = 6;

	private final int msg_send_on;
	private final int msg_send;
	private final int clock_send;
	private final int viewed;

	private final SharedPreferences preferences;
	public List<Object> tempList;
	private int bubble_someone1_6;
	private final int font;

	/**
	 * These are static and public, so changing them alters the image transform for every row and
	 * every instance.
	 */
	public static int sCorner = 15;
	public static int sMargin = 2;
	BackgroundColorSpan highlightSpan = new BackgroundColorSpan(Color.parseColor("#ff7f00"));

	/**
	 * Sender uid compared with neighbouring rows to group bubbles and hide repeated names.
	 */
	private String lastChatUid = "";
	/**
	 * SimpleDateFormat is not thread-safe, so this shared instance must stay on the thread that
	 * binds rows.
	 */
	@SuppressLint("SimpleDateFormat")
	private final DateFormat formatter = new SimpleDateFormat("hh:mm a");

	private long integertime = 0l;

	private final String chatId;

	/**
	 * Binds a received address row. isSmall picks the layout only when inflating, so a recycled
	 * view keeps whichever layout it was first inflated with. Every tempList element next to pos
	 * is cast to ChatDetails, so the list must hold only that type.
	 */
	private View showAddressRec(View v, ViewGroup parent,boolean isSmall,ChatDetails chatDetails,int pos) {

		ChatAddressRec holder;
		if (v == null) {
			if(isSmall)
				v = inflater.inflate(R.layout.chat_address_rec_small, parent, false);
			else
				v = inflater.inflate(R.layout.chat_address_rec, parent, false);
			holder = new ChatAddressRec();
			holder.nameText = (TextView) v
					.findViewById(R.id.name);
			holder.layoutRoot = (RelativeLayout) v.findViewById(R.id.main);
			holder.eventLayout = (RelativeLayout) v
					.findViewById(R.id.rl_event);
			holder.eventTitle = (TextView) v
					.findViewById(R.id.event_title);
			holder.eventImageLayout = (FrameLayout) v
					.findViewById(R.id.fl_event_image);
			holder.eventLocationImage = (ImageView) v
					.findViewById(R.id.iv_event_location_image);
			holder.eventTime = (TextView) v
					.findViewById(R.id.eventtime);
			holder.eventSend = (ImageView) v
					.findViewById(R.id.eventsend);

			holder.layoutAddress = (RelativeLayout) v
					.findViewById(R.id.relpy_msg_layout);
			holder.replyMsgNameText = (TextView) v
					.findViewById(R.id.reply_msg_Text_name);
			holder.replyMsgText = (EmojiconTextView) v
					.findViewById(R.id.reply_msg_Text);
			v.setTag(holder);
		} else {
			holder = (ChatAddressRec) v.getTag();
		}

		// The bubble is 257dp wide, with 10dp on the left and 60dp on the right. The bottom gap is
		// 1dp when the next row's sender equals lastChatUid, 6dp when it differs, and 1dp on the
		// last row.
		final android.widget.RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
				convertDpToPx(257), RelativeLayout.LayoutParams.WRAP_CONTENT);
		// tempList.get(pos + 1) is read only when pos is not the last index, so it never runs past
		// the end.
		if (pos != tempList.size() - 1) {
			ChatDetails chatDetails1 = (ChatDetails) tempList.get(pos + 1);
			if (lastChatUid.compareTo(chatDetails1.getUserUid()) == 0) {
				layoutparams.setMargins(convertDpToPx(10), 0,
						convertDpToPx(60), convertDpToPx(bottomOneValue));
			} else {
				layoutparams.setMargins(convertDpToPx(10), 0,
						convertDpToPx(60), convertDpToPx(bottomSixValue));
			}
		} else {
			layoutparams.setMargins(convertDpToPx(10), 0, convertDpToPx(60),
					convertDpToPx(bottomOneValue));
		}
		holder.eventLayout.setBackgroundResource(bubble_someone1_6);
		holder.eventLayout.setLayoutParams(layoutparams);

		// highLightUUid is cleared before the fade starts, so only the first bind flashes.
		// Scrolling the row back into view does not repeat it. The background fades from #b0deef
		// to fully transparent (0x0) over 1000 ms.
		if (Constant.highLightUUid.compareTo(chatDetails.getId()) == 0) {
			Constant.highLightUUid = "";
			ObjectAnimator colorFade = ObjectAnimator.ofObject(
					holder.layoutRoot, "backgroundColor",
					new ArgbEvaluator(), Color.parseColor("#b0deef"),
					0x0);
			colorFade.setDuration(1000);
			colorFade.start();
		}
		if (chatDetails.getOrgMsg() != null
				&& !chatDetails.getOrgMsg().isEmpty()) {
			holder.layoutAddress.setVisibility(View.VISIBLE);
			// orgUid is dereferenced without a null check, so it must be set whenever getOrgMsg is
			// non-empty.
			String orgUid = chatDetails.getOrgMsgRepplyToUid();
			// The comparison ignores case. With no stored "uid" the default is "", which matches
			// only an empty orgUid.
			if (orgUid.compareToIgnoreCase(preferences.getString("uid",
					"")) == 0) {
				holder.layoutAddress.setVisibility(View.VISIBLE);
				holder.replyMsgNameText.setText(context
						.getString(R.string.you));
				holder.replyMsgText.setText(chatDetails.getOrgMsg());
			} else {
				// Name lookup goes phone contact first, then email contact, then the uid record's
				// own first and last names. A display name wins over first plus last. Each map
				// entry reached here must exist, because a missing one throws a
				// NullPointerException.
				if (ContactsLoaderDB.uidMap.containsKey(orgUid.trim())) {
					holder.layoutAddress.setVisibility(View.VISIBLE);
					UidDataClass uidData = ContactsLoaderDB.uidMap.get(orgUid.trim());
					String name = "";
					String color = "";
					if (uidData.getPhoneId() != 0) {
						String Phoneid = String.valueOf(uidData.getPhoneId());

						Phone phoneData = ContactsLoaderDB.phoneMap.get(Phoneid);
						int userid = phoneData.getUserId();
						UserDetails userDetails = ContactsLoaderDB.userDetailsMap.get(userid);
						if (userDetails.getDisplayName() == null
								|| userDetails.getDisplayName().isEmpty()) {
							name = phoneData.getFirstName() + " "
									+ phoneData.getLastName();
						} else {
							name = userDetails.getDisplayName();
						}
						color = userDetails.getColorCode();

					} else {
						if (uidData.getEmailId() == 0) {
							// This picks the colour by enum position, so reordering ContactColor
							// changes it.
							color = ContactColor.values()[4].toString();
							name = uidData.getFirstName() + " " + uidData.getLastName();
						} else {
							String Emailid = String.valueOf(uidData.getEmailId());
							Email emailData = ContactsLoaderDB.emailMap.get(Emailid);
							int userid = emailData.getUserId();
							UserDetails userDetails = ContactsLoaderDB.userDetailsMap.get(userid);
							if (userDetails.getDisplayName() == null
									|| userDetails.getDisplayName().isEmpty()) {
								name = emailData.getFirstName() + " "
										+ emailData.getLastName();

							} else {
								name = userDetails.getDisplayName();

							}
							color = userDetails.getColorCode();

						}
					}
					holder.replyMsgNameText.setText(name);
					holder.replyMsgText.setText(chatDetails.getOrgMsg());
					// color must be bare hex digits, because "#" is prepended. A value parseColor
					// cannot read throws IllegalArgumentException.
					holder.replyMsgNameText.setTextColor(Color
							.parseColor("#" + color));

				} else {
					// The sender is not in uidMap, so the quote is hidden rather than shown
					// without a name.
					holder.layoutAddress.setVisibility(View.GONE);
				}
			}

		} else {
			holder.layoutAddress.setVisibility(View.GONE);
		}
		// The click handler is set on every bind, even when the quote block is hidden.
		clickOnRelpyMsglayout(holder.layoutAddress,
				chatDetails.getOrgMsgUuid(),
				chatDetails.getOrgMsgRepplyToUid());
		// In group chats the sender name is shown on the first row and on any row whose previous
		// row's sender differs from lastChatUid.
		if (Constant.groupChatBoolean) {
			if (pos != 0) {
				ChatDetails chatDetails1 = (ChatDetails) tempList.get(pos - 1);
				if (lastChatUid.compareTo(chatDetails1.getUserUid()) == 0) {

					holder.nameText.setVisibility(View.GONE);
				} else {
					holder.nameText.setVisibility(View.VISIBLE);
				}
			} else {
				holder.nameText.setVisibility(View.VISIBLE);
			}

			String name = chatDetails.getUsersLocalDisplayName();
			// The name click handler is set only when a name is present.
			if (name != null && !name.isEmpty()) {
				holder.nameText.setText(name.trim());
				clickOnName(holder.nameText, chatDetails.getUserUid(), context,
						name.trim());
			}
			if (chatDetails.getUserContactCode() != null
					&& !chatDetails.getUserContactCode().isEmpty()) {
				holder.nameText.setTextColor(Color.parseColor("#"
						+ chatDetails.getUserContactCode()));
			}

		} else {
			holder.nameText.setVisibility(View.GONE);
		}
		holder.eventLayout.setVisibility(View.VISIBLE);
		holder.eventTitle.setVisibility(View.VISIBLE);
		holder.eventTitle.setText(chatDetails.getEventAddress());
		holder.eventTitle.setTextSize(font);
		holder.eventTime.setVisibility(View.VISIBLE);
		// The time is written only when integertime is non-zero. With "hh:mm a", 14:05 becomes
		// "02:05 PM".
		if (integertime != 0L)
			holder.eventTime.setText(formatter.format(new Date(integertime)));

		if (chatDetails.getUserUid().compareToIgnoreCase(
				preferences.getString("uid", "")) == 0) {
			holder.eventSend.setVisibility(View.VISIBLE);
			// Delivery state maps 3 to viewed, 2 to msg_send_on, 1 to msg_send and 0 to
			// clock_send. Other values leave the icon unchanged.
			if (chatDetails.getDeli() == 3)
				holder.eventSend.setBackgroundResource(viewed);
			else if (chatDetails.getDeli() == 2)
				holder.eventSend.setBackgroundResource(msg_send_on);
			else if (chatDetails.getDeli() == 1)
				holder.eventSend.setBackgroundResource(msg_send);
			else if (chatDetails.getDeli() == 0)
				holder.eventSend.setBackgroundResource(clock_send);
		}
		// The map image is shown only for a non-empty file path. Otherwise both image views are
		// hidden.
		if (chatDetails.getFilePath() != null
				&& !chatDetails.getFilePath().isEmpty()) {
			holder.eventImageLayout.setVisibility(View.VISIBLE);
			holder.eventLocationImage.setVisibility(View.VISIBLE);

			try {
				final DrawableRequestBuilder<String> builder;
				GlideDrawableImageViewTarget glideDrawableImageViewTarget;
				final ChatAddressRec finalHolder = holder;
				if (new File(chatDetails.getFilePath()).exists()) {
					builder = Glide
							.with(context)
							.load("file://" + chatDetails.getFilePath())
							.diskCacheStrategy(DiskCacheStrategy.NONE)
							.dontAnimate()
							.listener(new RequestListener<String, GlideDrawable>() {
											  @Override
											  public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
												  Log.d("ReventRec Exception", e.getMessage());
												  // Returning false lets Glide carry on with its own
												  // failure handling, so the target's onLoadFailed
												  // below still runs.
												  return false;
											  }

											  @Override
											  public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
												  return false;
											  }
										  });
					// CenterCrop runs first, then the rounded-corner transform, using the shared
					// sCorner and sMargin values.
					builder.bitmapTransform(new CenterCrop(context),
							new RoundedCornersTransformation(context, sCorner, sMargin));
					glideDrawableImageViewTarget = new GlideDrawableImageViewTarget(
							holder.eventLocationImage) {
						@Override
						public void onLoadFailed(Exception e, Drawable errorDrawable) {
							super.onLoadFailed(e, errorDrawable);
							// fall back to the placeholder image when the map file can't be loaded
							Glide
									.with(context)
									.load("drawable://2131232401")
									.diskCacheStrategy(DiskCacheStrategy.NONE)
									.dontAnimate()
									.bitmapTransform(new CenterCrop(context),
											new RoundedCornersTransformation(
													context, sCorner, sMargin))
									.into(new GlideDrawableImageViewTarget(finalHolder.eventLocationImage) {
										@Override
										public void onResourceReady(final GlideDrawable resource, GlideAnimation<? super GlideDrawable> anim) {
											super.onResourceReady(resource, anim);
										}
									});

						}

						@Override
						public void onResourceReady(final GlideDrawable resource, GlideAnimation<? super GlideDrawable> anim) {
							super.onResourceReady(resource, anim);

						}
					};
				} else {
					// With no file on disk, the fixed drawable is loaded directly, with the same
					// crop and corners.
					builder = Glide
							.with(context)
							.load("drawable://2131232401")
							.diskCacheStrategy(DiskCacheStrategy.NONE)
							.dontAnimate()
							.bitmapTransform(new CenterCrop(context),
									new RoundedCornersTransformation(
											context, sCorner, sMargin));
					glideDrawableImageViewTarget = new GlideDrawableImageViewTarget(
							holder.eventLocationImage){
						@Override
						public void onResourceReady(final GlideDrawable resource,GlideAnimation<? super GlideDrawable> anim){
							super.onResourceReady(resource,anim);
						}
					};

				}
				// The same target wiring serves both branches. Only the builder and its failure
				// path differ.
				builder.into(glideDrawableImageViewTarget);
			}
			catch (Exception e){
				// Any exception while building the request is reported rather than thrown out of
				// the adapter. The row then shows without its image.
				ApplicationLoader.trackException(e);
			}
		}
		else {
			holder.eventImageLayout.setVisibility(View.GONE);
			holder.eventLocationImage.setVisibility(View.GONE);
		}
		return v;
	}

	/**
	 * Binds an auto-reply row. Margin, highlight, quote, name and status rules match
	 * showAddressRec. The text comes from getGroupMsgText, and the footer opens a profile.
	 */
	private View showAutoReplyRec(View v, ViewGroup parent,
			 ChatDetails chatDetails, int pos) {

		ChatAutoReplyRec holder;
		if (v == null) {
			v = inflater
					.inflate(R.layout.chat_auto_reply_rec, parent, false);

			holder = new ChatAutoReplyRec();
			holder.nameText = (TextView) v.findViewById(R.id.name);
			holder.layoutRoot = (RelativeLayout) v.findViewById(R.id.main);
			holder.eventLayout = (RelativeLayout) v
					.findViewById(R.id.rl_event);
			holder.eventTitle = (TextView) v
					.findViewById(R.id.event_title);
			
			holder.layoutFooter = (RelativeLayout) v.findViewById(R.id.rl_vi);
			holder.eventTime = (TextView) v.findViewById(R.id.eventtime);
			holder.eventSend = (ImageView) v.findViewById(R.id.eventsend);
			holder.layoutReply = (RelativeLayout) v.findViewById(R.id.relpy_msg_layout);
			holder.replyMsgNameText = (TextView) v.findViewById(R.id.reply_msg_Text_name);
			holder.replyMsgText = (EmojiconTextView) v.findViewById(R.id.reply_msg_Text);
			v.setTag(holder);
		} else {
			holder = (ChatAutoReplyRec) v.getTag();
		}

		final android.widget.RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
				convertDpToPx(257), RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (pos != tempList.size() - 1) {
			ChatDetails chatDetails1 = (ChatDetails) tempList.get(pos + 1);
			if (lastChatUid.compareTo(chatDetails1.getUserUid()) == 0) {
				layoutparams.setMargins(convertDpToPx(10), 0,
						convertDpToPx(60), convertDpToPx(bottomOneValue));
			} else {
				layoutparams.setMargins(convertDpToPx(10), 0,
						convertDpToPx(60), convertDpToPx(bottomSixValue));
			}
		} else {
			layoutparams.setMargins(convertDpToPx(10), 0, convertDpToPx(60),
					convertDpToPx(bottomOneValue));
		}
		holder.eventLayout.setBackgroundResource(bubble_someone1_6);
		holder.eventLayout.setLayoutParams(layoutparams);

		if (Constant.highLightUUid.compareTo(chatDetails.getId()) == 0) {
			Constant.highLightUUid = "";
			ObjectAnimator colorFade = ObjectAnimator.ofObject(
					holder.layoutRoot, "backgroundColor",
					new ArgbEvaluator(), Color.parseColor("#b0deef"),
					0x0);
			colorFade.setDuration(1000);
			colorFade.start();
		}
		if (chatDetails.getOrgMsg() != null
				&& !chatDetails.getOrgMsg().isEmpty()) {
			holder.layoutReply.setVisibility(View.VISIBLE);
			String orgUid = chatDetails.getOrgMsgRepplyToUid();
			if (orgUid.compareToIgnoreCase(preferences.getString("uid",
					"")) == 0) {
				holder.layoutReply.setVisibility(View.VISIBLE);
				holder.replyMsgNameText.setText(context
						.getString(R.string.you));
				holder.replyMsgText.setText(chatDetails.getOrgMsg());
			} else {
				if (ContactsLoaderDB.uidMap.containsKey(orgUid.trim())) {
					holder.layoutReply.setVisibility(View.VISIBLE);
					UidDataClass uidData = ContactsLoaderDB.uidMap.get(orgUid.trim());
					String name = "";
					String color = "";
					if (uidData.getPhoneId() != 0) {
						String Phoneid = String.valueOf(uidData.getPhoneId());

						Phone phoneData = ContactsLoaderDB.phoneMap.get(Phoneid);
						int userid = phoneData.getUserId();
						UserDetails userDetails = ContactsLoaderDB.userDetailsMap.get(userid);
						if (userDetails.getDisplayName() == null
								|| userDetails.getDisplayName().isEmpty()) {
							name = phoneData.getFirstName() + " "
									+ phoneData.getLastName();
						} else {
							name = userDetails.getDisplayName();
						}
						color = userDetails.getColorCode();

					} else {
						if (uidData.getEmailId() == 0) {
							color = ContactColor.values()[4].toString();
							name = uidData.getFirstName() + " " + uidData.getLastName();
						} else {
							String Emailid = String.valueOf(uidData.getEmailId());
							Email emailData = ContactsLoaderDB.emailMap.get(Emailid);
							int userid = emailData.getUserId();
							UserDetails userDetails = ContactsLoaderDB.userDetailsMap.get(userid);
							if (userDetails.getDisplayName() == null
									|| userDetails.getDisplayName().isEmpty()) {
								name = emailData.getFirstName() + " "
										+ emailData.getLastName();

							} else {
								name = userDetails.getDisplayName();

							}
							color = userDetails.getColorCode();

						}
					}
					holder.replyMsgNameText.setText(name);
					holder.replyMsgText.setText(chatDetails.getOrgMsg());
					holder.replyMsgNameText.setTextColor(Color
							.parseColor("#" + color));

				} else {
					holder.layoutReply.setVisibility(View.GONE);
				}
			}

		} else {
			holder.layoutReply.setVisibility(View.GONE);
		}
		clickOnRelpyMsglayout(holder.layoutReply,
                chatDetails.getOrgMsgUuid(),
                chatDetails.getOrgMsgRepplyToUid());
		if (Constant.groupChatBoolean) {
			if (pos != 0) {
				ChatDetails chatDetails1 = (ChatDetails) tempList.get(pos - 1);
				if (lastChatUid.compareTo(chatDetails1.getUserUid()) == 0) {

					holder.nameText.setVisibility(View.GONE);
				} else {
					holder.nameText.setVisibility(View.VISIBLE);
				}
			} else {
				holder.nameText.setVisibility(View.VISIBLE);
			}

			String name = chatDetails.getUsersLocalDisplayName();
			if (name != null && !name.isEmpty()) {
				holder.nameText.setText(name.trim());
				clickOnName(holder.nameText, chatDetails.getUserUid(), context,
						name.trim());
			}
			if (chatDetails.getUserContactCode() != null
					&& !chatDetails.getUserContactCode().isEmpty()) {
				holder.nameText.setTextColor(Color.parseColor("#"
						+ chatDetails.getUserContactCode()));
			}

		} else {
			holder.nameText.setVisibility(View.GONE);
		}
		holder.eventLayout.setVisibility(View.VISIBLE);
		holder.eventTitle.setVisibility(View.VISIBLE);
		holder.eventTitle.setText(chatDetails.getGroupMsgText());
		holder.eventTitle.setTextSize(font);
		holder.eventTime.setVisibility(View.VISIBLE);
		if (integertime != 0L)
			holder.eventTime.setText(formatter.format(new Date(integertime)));

		if (chatDetails.getUserUid().compareToIgnoreCase(
                preferences.getString("uid", "")) == 0) {
			holder.eventSend.setVisibility(View.VISIBLE);
			if (chatDetails.getDeli() == 3)
				holder.eventSend.setBackgroundResource(viewed);
			else if (chatDetails.getDeli() == 2)
				holder.eventSend.setBackgroundResource(msg_send_on);
			else if (chatDetails.getDeli() == 1)
				holder.eventSend.setBackgroundResource(msg_send);
			else if (chatDetails.getDeli() == 0)
				holder.eventSend.setBackgroundResource(clock_send);
		}

        // The listener is set again on each bind, so a recycled row uses this adapter's chatId.
        // Constant.fetchFeed is cleared before the profile starts.
        holder.layoutFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Constant.fetchFeed = null;
                StoreDetailActivity.startUserProfileFromLocation(context, true, "EtherHandler",
                        chatId, false);
			}
		});
		return v;
	}

}
