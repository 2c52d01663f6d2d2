/*
 * Activity with a faint, mostly transparent background that runs a background task on creation.
 * The task uses the "email" and "oldUid" intent extras to delete stored records and in-memory
 * cache entries linked to that e-mail or old uid. It then fetches chat invites from the server.
 * The cleanup and refetch run only when the stored "user_email" preference is empty or differs
 * from the new e-mail. While the task runs, a non-cancelable progress dialog is shown if the app
 * is in the foreground. When it ends, the activity either restarts the app at MainScreenActivity
 * in a cleared task or just finishes.
 */
package com.ralvatia.onemessenger;

import DataBase.DBHelper;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import contact.ContactsLoaderDB;
import contact.Email;
import contact.UidDataClass;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import utils.ApplicationLoader;
import utils.Constant;

public class ShowPopupEmailActivity extends AppCompatActivity {
	/**
	 * The progress dialog is created in the task's onPreExecute and dismissed in
	 * launchMainOrFinish, so the outer activity and the inner task share it.
	 */
	private ProgressDialog pDialog;
	private static ShowPopupEmailActivity showPopupEmailActivity = null;

	/**
	 * On first call this builds an instance with new, under a class-level lock. Nothing in this
	 * class sets the static field any other way.
	 */
	public static ShowPopupEmailActivity getInstance() {
		if (showPopupEmailActivity == null) {
			synchronized (ShowPopupEmailActivity.class) {
				if (showPopupEmailActivity == null) {
					showPopupEmailActivity = new ShowPopupEmailActivity();
				}
			}
		}
		return showPopupEmailActivity;
	}

	/**
	 * Blocking GET to the base link plus "user/invites", sent with the appId and uid headers from
	 * prefs and 120-second timeouts. On status 200 the body is parsed as a JSON object and passed
	 * to ProfileScreenActivity.chatInvitesUpdate. An IOException leaves response null, so nothing
	 * is parsed. The method must run off the main thread because execute() waits for the network.
	 */
	private static void getData(SharedPreferences prefs, Context context) {
		final String url = ApplicationLoader.getLink() + "user/invites";
		OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS)
				.writeTimeout(120, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS).build();
		Request request = new Request.Builder().url(url).addHeader("Content-Type", "application/json")
				.addHeader("appId", prefs.getString("appId", "")).addHeader("uid", prefs.getString("uid", "")).get()
				.build();
		Response response = null;
		try {
			response = okHttpClient.newCall(request).execute();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (response != null)
			if (response.code() == 200) {
				try {
					// The body can be read only once, so the string is taken before any parsing.
					String responseobj = response.body().string();
					if (response == null) {
						return;
					}
					JSONObject jresobj = new JSONObject(responseobj);
					ProfileScreenActivity.chatInvitesUpdate(jresobj, context);
				} catch (Exception e) {
					ApplicationLoader.trackException(e);
					e.printStackTrace();
				}
			}
		// Closing releases the connection for every status code, not only 200.
		if (response != null)
			response.close();
	}

	private void userEmailUpdated(Context context, String email, SharedPreferences prefs, String oldUid) {
		UserEmailUpdated userEmailUpdated = new UserEmailUpdated(context, email, prefs, oldUid);
		// The thread-pool executor lets this task run alongside other AsyncTasks instead of
		// queueing behind them on the default serial executor.
		userEmailUpdated.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_activity_popup);
		RelativeLayout r1 = (RelativeLayout) (findViewById(R.id.rl));
		// An alpha of 40 out of 255 leaves the background about 16% opaque.
		r1.getBackground().setAlpha(40);
		// This is the same preference file the task reads "user_email" from.
		SharedPreferences prefs = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", MODE_PRIVATE);
		Intent intent = getIntent();
		if (intent != null) {
			String userEmail = intent.getStringExtra("email");
			String oldUid = intent.getStringExtra("oldUid");
			// If the "email" extra is missing, userEmail is null. The task's first string
			// operation on it then throws, its catch records the error, and "user_email" is not
			// rewritten.
			userEmailUpdated(this, userEmail, prefs, oldUid);
		}
	}

	/**
	 * This is an inner, non-static class so it can reach pDialog, finish() and isDestroyed() of
	 * the enclosing activity.
	 */
	public class UserEmailUpdated extends AsyncTask<String, Integer, Void> {
		final Context context;
		final SharedPreferences prefs;
		final DBHelper dbHelper;
		String userEmail = "";
		String oldUid = "";

		public UserEmailUpdated(Context context, String userEmail, SharedPreferences prefs, String oldUid) {
			this.context = context;
			this.dbHelper = DBHelper.getInstance(context);
			this.userEmail = userEmail;
			this.prefs = prefs;
			this.oldUid = oldUid;
		}

		// Clears the stored data tied to the new e-mail or the old uid, then reloads the chat invites.
		@Override
		protected Void doInBackground(String... params) {
			try {
				String user_email = prefs.getString("user_email", "");
				if (user_email.isEmpty() || (!user_email.isEmpty() && user_email.compareTo(userEmail) != 0)) {
					// This branch handles the case where a local e-mail row exists for the trimmed
					// new address. The else branch at the matching close cleans up by old uid
					// instead.
					Cursor cursor = dbHelper.getEmailDetaisByEmail(userEmail.trim());
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						// All three columns are read before the cursor is closed, because they
						// drive every deletion below.
						int email_id = cursor.getInt(cursor.getColumnIndex("email_id"));
						String emailUid = cursor.getString(cursor.getColumnIndex("uidserver"));
						int emailUserId = cursor.getInt(cursor.getColumnIndex("id"));
						cursor.close();
						{
							// The user details row is deleted only when no phone row references
							// the same user id, so a contact that still has a phone number
							// survives.
							Cursor cursor1 = dbHelper.getPhoneDetaisByUserId(String.valueOf(emailUserId));
							if (cursor1.getCount() > 0) {
								cursor1.moveToFirst();
								cursor1.close();
							} else {
								cursor1.close();
								dbHelper.deleteUserDetailsRowById(String.valueOf(emailUserId));
							}
						}
						{
							// Server info for the old uid is dropped only if no phone row still
							// uses that uid.
							if (oldUid != null && !oldUid.isEmpty()) {
								final Cursor cursor2 = dbHelper.getPhoneDetailByUid(oldUid);
								if (cursor2.getCount() > 0) {
									cursor2.moveToFirst();
									cursor2.close();
								} else {
									cursor2.close();
									dbHelper.deleteUserServerInfoByUid(oldUid);
								}
							}
						}

						// The e-mail row with email_id 1 is never deleted or unlinked from the
						// caches here.
						if (email_id != 1) {
							dbHelper.deleteEmailRowByEmailId(email_id);
							// The Email object is fetched before its map entry is removed, because
							// its user id is needed to detach it from userDetailsMap.
							Email emailObj = ContactsLoaderDB.emailMap.get(String.valueOf(email_id));
							ContactsLoaderDB.emailMap.remove(String.valueOf(email_id));
							ContactsLoaderDB.mapByEmail.remove(userEmail);
							if (emailObj != null) {
								if(ContactsLoaderDB.userDetailsMap.containsKey(emailObj.getUserId())){
									ContactsLoaderDB.userDetailsMap.get(emailObj.getUserId()).emails.remove(String.valueOf(email_id));
								}
							}
						}


						if (oldUid != null && !oldUid.isEmpty()) {
							dbHelper.deleteGroupMemberDataByUid(oldUid);
							dbHelper.deleteWorkspaceMsgByTypeId(oldUid);
						}

						// Group membership and workspace messages are keyed by e-mail id with the
						// "emailTable" tag. They are removed whatever the uid is.
						dbHelper.deleteGroupMemberDataByTag(email_id, "emailTable");
						dbHelper.deleteWorkspaceMsgByChatMode(String.valueOf(email_id), "emailTable");

						if (emailUid != null && !emailUid.isEmpty()) {
							dbHelper.deletePrivateTableUid(emailUid);
							dbHelper.deleteShareContactByChatId(emailUid);
							dbHelper.deletePrivateTableUidSender(emailUid);
							dbHelper.deleteGrpMsgTableUid(emailUid);

							// A uidMap entry with phone id 0 has no other link and is removed.
							// Otherwise only its e-mail id is zeroed, so the phone link stays.
							if (ContactsLoaderDB.uidMap.containsKey(emailUid)) {
								UidDataClass uidDataClass = ContactsLoaderDB.uidMap.get(emailUid);
								if (uidDataClass.getPhoneId() == 0) {
									ContactsLoaderDB.uidMap.remove(emailUid);
								} else {
									uidDataClass.setEmailId(0);
								}
							}
							dbHelper.deleteWorkspaceMsgByUid("EtherPrivate", emailUid);
							dbHelper.deletePrivateTableUid(emailUid);
							dbHelper.deleteShareContactByChatId(emailUid);
							dbHelper.deletePrivateTableUidSender(emailUid);
							dbHelper.deleteChatInviteUid(emailUid);
							dbHelper.deleteGrpQueueDataByUid(emailUid);
						}

						if (ContactsLoaderDB.emailMap.containsKey(String.valueOf(email_id))) {
							ContactsLoaderDB.emailMap.remove(String.valueOf(email_id));
						}


						if (ContactsLoaderDB.mapByEmail.containsKey(userEmail.trim())) {
							ContactsLoaderDB.mapByEmail.remove(userEmail.trim());
						}

						if (ContactsLoaderDB.uidMap.containsKey(emailUid)) {
							UidDataClass uidDataClass = ContactsLoaderDB.uidMap.get(emailUid);
							if (uidDataClass.getPhoneId() == 0) {
								ContactsLoaderDB.uidMap.remove(emailUid);
							} else {
								uidDataClass.setEmailId(0);
							}
						}

						// msgKeyMap maps a composite key to a workspaceMsgMap key, and both
						// entries are dropped together. Only one form is tried: if emailUid is
						// "u5" and "EtherPrivateu5" exists, that key is removed and any
						// "emailTable" key for the same e-mail id is left.
						if (emailUid != null && !emailUid.isEmpty() && Constant.msgKeyMap.containsKey("EtherPrivate" + emailUid)) {
							Integer key = Constant.msgKeyMap.get("EtherPrivate" + emailUid);
							Constant.msgKeyMap.remove("EtherPrivate" + emailUid);
							Constant.workspaceMsgMap.remove(key);
						} else if (Constant.msgKeyMap.containsKey("emailTable" + String.valueOf(email_id))) {
							Integer key = Constant.msgKeyMap.get("emailTable" + String.valueOf(email_id));
							Constant.msgKeyMap.remove("emailTable" + String.valueOf(email_id));
							Constant.workspaceMsgMap.remove(key);
						}
					} else {
						// With no e-mail row, cleanup is keyed only by oldUid. When oldUid is null
						// or empty, this branch removes nothing.
						cursor.close();
						if (oldUid != null && !oldUid.isEmpty()) {
							dbHelper.deleteGroupMemberDataByUid(oldUid);
							dbHelper.deleteWorkspaceMsgByTypeId(oldUid);
							{
								final Cursor cursor2 = dbHelper.getPhoneDetailByUid(oldUid);
								if (cursor2.getCount() > 0) {
									cursor2.moveToFirst();
									cursor2.close();
								} else {
									cursor2.close();
									dbHelper.deleteUserServerInfoByUid(oldUid);
								}
							}
						}
						if (oldUid != null && !oldUid.isEmpty() && ContactsLoaderDB.uidMap.containsKey(oldUid)) {
							UidDataClass uidDataClass = ContactsLoaderDB.uidMap.get(oldUid);
							if (uidDataClass.getPhoneId() == 0) {
								ContactsLoaderDB.uidMap.remove(oldUid);
							} else {
								uidDataClass.setEmailId(0);
							}
						}

						if (oldUid != null && !oldUid.isEmpty() && Constant.msgKeyMap.containsKey("EtherPrivate" + oldUid)) {
							Integer key = Constant.msgKeyMap.get("EtherPrivate" + oldUid);
							Constant.msgKeyMap.remove("EtherPrivate" + oldUid);
							Constant.workspaceMsgMap.remove(key);
						}
						if (oldUid != null && !oldUid.isEmpty()) {
							dbHelper.deletePrivateTableUid(oldUid);
							dbHelper.deleteShareContactByChatId(oldUid);
							dbHelper.deletePrivateTableUidSender(oldUid);
							dbHelper.deleteGrpMsgTableUid(oldUid);

							if (ContactsLoaderDB.uidMap.containsKey(oldUid)) {
								UidDataClass uidDataClass = ContactsLoaderDB.uidMap.get(oldUid);
								if (uidDataClass.getPhoneId() == 0) {
									ContactsLoaderDB.uidMap.remove(oldUid);
								} else {
									uidDataClass.setEmailId(0);
								}
							}
							dbHelper.deleteWorkspaceMsgByUid("EtherPrivate", oldUid);
							dbHelper.deletePrivateTableUid(oldUid);
							dbHelper.deleteShareContactByChatId(oldUid);
							dbHelper.deletePrivateTableUidSender(oldUid);
							dbHelper.deleteChatInviteUid(oldUid);
							dbHelper.deleteGrpQueueDataByUid(oldUid);
							{
								// Any e-mail row still bound to the old uid is removed the same
								// way as above. Its user details row is kept if a phone row
								// references it, and e-mail id 1 is never deleted.
								final Cursor cursor2 = dbHelper.getEmailDetailByUid(oldUid);
								if (cursor2.getCount() > 0) {
									cursor2.moveToFirst();
									int email_id = cursor2.getInt(cursor2.getColumnIndex("email_id"));
									int emailUserId = cursor2.getInt(cursor2.getColumnIndex("id"));
									String email = cursor2.getString(cursor2.getColumnIndex("email"));
									cursor2.close();
									{
										Cursor cursor1 = dbHelper.getPhoneDetaisByUserId(String.valueOf(emailUserId));
										if (cursor1.getCount() > 0) {
											cursor1.moveToFirst();
											cursor1.close();
										} else {
											cursor1.close();
											dbHelper.deleteUserDetailsRowById(String.valueOf(emailUserId));
										}
									}
									if (email_id != 1) {
										dbHelper.deleteEmailRowByEmail(email.trim());
									}
									if (ContactsLoaderDB.emailMap.containsKey(String.valueOf(email_id))) {
										ContactsLoaderDB.emailMap.remove(String.valueOf(email_id));
									}
									if (ContactsLoaderDB.mapByEmail.containsKey(email.trim())) {
										ContactsLoaderDB.mapByEmail.remove(email.trim());
									}
								} else {
									cursor2.close();
								}
							}
						}
					}
					// The invite refetch happens only after cleanup. It runs on this background
					// thread, which getData's blocking call requires.
					getData(prefs, context);
				}
				// The new e-mail is stored whether or not cleanup ran. This step is skipped if
				// anything above threw.
				ApplicationLoader.editSharedString("user_email", userEmail);
			} catch (Exception ex) {
				ApplicationLoader.trackException(ex);
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			// API 19 and below use the default dialog theme; newer versions use
			// R.style.MyAppDialog.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
				pDialog = new ProgressDialog(ShowPopupEmailActivity.this);
			} else {
				pDialog = new ProgressDialog(ShowPopupEmailActivity.this, R.style.MyAppDialog);
			}
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.setMessage(getString(R.string.dataUpdate));
			// The dialog is always created but only shown in the foreground, so launchMainOrFinish
			// checks isShowing before dismissing.
			if (Constant.ForeGround) {
				pDialog.show();
			}
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			launchMainOrFinish(aVoid);
		}

		/**
		 * In the foreground this dismisses the dialog and restarts the app at MainScreenActivity.
		 * In the background it dismisses the dialog and finishes. It returns without finishing if the activity is
		 * already destroyed.
		 */
		protected void launchMainOrFinish(Void aVoid) {
			// context is the activity itself, passed from onCreate.
			if (Constant.ForeGround) {
				if (context != null) {
					try {
						// isDestroyed() exists only from API 17. Below that the check is skipped,
						// and any exception in this block is swallowed.
						if (Build.VERSION.SDK_INT >= 17 && isDestroyed()) {
							return;
						}
						if (pDialog != null) {
							if (pDialog.isShowing()) {
								pDialog.dismiss();
							}
						}
						Constant.wsMsgEntryFlag = true;
						Intent i = new Intent();
						i.setAction(Intent.ACTION_MAIN);
						i.addCategory(Intent.CATEGORY_LAUNCHER);
						// These flags clear the existing task, so MainScreenActivity starts as the
						// only activity in a new task.
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						i.setComponent(new ComponentName(context, MainScreenActivity.class));
						context.startActivity(i);
						finish();

					} catch (Exception ex) {
					}
				}
			} else {
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				finish();
			}
		}

	}
}
