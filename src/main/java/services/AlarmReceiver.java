/*
 * Handles a scheduled birthday alarm for one contact, identified by the uid extra. It builds a
 * greeting from string resources and stores it as a new row in chat 1000000. It updates that
 * workspace's summary and unread count in the database and in the in-memory cache, then re-arms
 * the same alarm for the contact's birthday in the following year. Finally it posts a notification
 * whose tap opens ChatScreenActivity on that chat. Nothing happens for the uid stored in
 * preferences, or for contacts whose name lookup is empty or "Unknown".
 */
package services;

import DataBase.DBHelper;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.ralvatia.onemessenger.ChatScreenActivity;
import com.ralvatia.onemessenger.R;

import extra.WorkspaceMsg;

import java.util.Calendar;
import java.util.UUID;

import org.joda.time.DateTime;

import utils.ApplicationLoader;
import utils.CompressedCode;
import utils.Constant;

public class AlarmReceiver extends BroadcastReceiver{
	
	// Maps a two-digit month string to the zero-based Calendar month
	private int cal(String month){
		   // A string outside "01" to "12", such as "7" or "13", matches no case and yields 0, the
		   // index for January; "07" gives 6.
		   int monthIndex = 0;
		    switch (month){
		        case "01":
		            monthIndex = 0;
		            break;
		        case "02":
		            monthIndex = 1;
		            break;
		        case "03":
		            monthIndex = 2;
		            break;
		        case "04":
		            monthIndex = 3;
		            break;
		        case "05":
		            monthIndex = 4;
		            break;
		        case "06":
		            monthIndex = 5;
		            break;
		        case "07":
		            monthIndex = 6;
		            break;
		        case "08":
		            monthIndex = 7;
		            break;
		        case "09":
		            monthIndex = 8;
		            break;
		        case "10":
		            monthIndex = 9;
		            break;
		        case "11":
		            monthIndex = 10;
		            break;
		        case "12":
		            monthIndex = 11;
		            break;
		    }
		    return monthIndex;
		}
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	
    	long currentTime = new DateTime().getMillis();
    	
        String uid = intent.getStringExtra("uid");
        // Defaults to 0 when absent; it is passed on to the next alarm and reused below as
        // notification id and request code.
        long notiId = intent.getLongExtra("notiId", 0);
        
        String cMessageId = UUID.randomUUID().toString();
        
        int startId = -1;
        SharedPreferences prefs = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
        DBHelper db = DBHelper.getInstance(ApplicationLoader.getContext());

        if(prefs.getString("uid", "").compareTo(uid)==0) return;
        
        String name = EtherReceiveMsgServiceClass.getName(uid, db, "");
        // Only contacts with a resolved name get a greeting; null, empty and the literal "Unknown"
        // all end the method with no database change and no notification.
        if(name != null && !name.isEmpty() && name.compareTo("Unknown")!=0){
        	
		        String currentUserName = prefs.getString("user_firstName", "");
		
		        int countCMsg=0;
		        
		        // Reads the current unread count of the One Messenger workspace; when there is no
		        // row the count stays 0.
		        Cursor cursCount = db.getWorkspaceByOneMessenegr(1, "One Messenger");
		        
		        if(cursCount.getCount()>0){
		        	cursCount.moveToFirst();
		        	countCMsg = cursCount.getInt(cursCount.getColumnIndex("msg_count"));
		        }
		        cursCount.close();
		        
		        String chatId			 = Constant.getChatId();
		        // The count grows only when the chat from Constant.getChatId() is not 1000000.
		        // With 3 stored and chat "42" open it becomes 4; with chat 1000000 open it stays
		        // 3.
		        countCMsg                = ("1000000".compareTo(chatId)!=0) ? ++countCMsg : countCMsg;
		        
		        
		        String message = context.getString(R.string.hi)+" "+currentUserName+"! " +
		    			context.getString(R.string.its)+" "+name + " " +
		    			context.getString(R.string.s)+" "+context.getString(R.string.birthdayWishMsg);
		        
		        // The row goes into chat 1000000, the same id the notification's intent opens,
		        // with a fresh random UUID as its message id.
		        db.insertOneMessengerData("1000000", cMessageId, message, currentTime, "birthMsg",0,"","","","","","", uid);
		        db.updateWorkspaceOneMessenger("One Messenger", 1, message, currentTime,
		        				countCMsg, 0, "");
		        
		        
		        
		        // Stays null when there is no photo row or the low-res avatar is empty; in that
		        // case the app logo replaces it before the notification is built.
		        Bitmap profileBmp = null;
		        Cursor pCurs = db.getPhotoDetailsByPhotoId(uid);
		        if(pCurs.getCount()>0){
		        	pCurs.moveToFirst();
		        	String profilePic = pCurs.getString( pCurs.getColumnIndex("lowresavatar") );
		        	
		        	if(profilePic != null && !profilePic.isEmpty()){
		        		Bitmap tempBMP = CompressedCode.StringToBitMapCircle(profilePic);
		        		profileBmp = CompressedCode.getCircleBitmap(tempBMP);
					}
					
		        }
		        pCurs.close();
		        
		        // The cached entry is updated only when the key "1m" is registered. Its value in
		        // msgKeyMap selects the WorkspaceMsg in workspaceMsgMap, and both msgCount and
		        // messageRead receive the new count before the screen is refreshed.
		        if(Constant.msgKeyMap.containsKey("1m")){
		        	startId = Constant.msgKeyMap.get("1m");
		        	WorkspaceMsg wrkspcMsg = Constant.workspaceMsgMap.get(startId);
		        	
		        	wrkspcMsg.setDateTime(currentTime);
		        	wrkspcMsg.setMessage(message);
		        	wrkspcMsg.setMsgCount(countCMsg);
		        	wrkspcMsg.setMessageRead(countCMsg);
		        	wrkspcMsg.setSenderName("");
		        	wrkspcMsg.setMsgStatus(0);
					EtherReceiveMsgServiceClass.refreshOneMessenger();
		        }
		        
		        Cursor cur = db.getBirthData(uid);
		        if(cur.getCount()>0){
		        	cur.moveToFirst();
		        	String fullDate = cur.getString(cur.getColumnIndex("birth_full_date"));
		        	
		        	// alarmValue is a counter kept in preferences. It is used as the request code
		        	// and then incremented, so each re-armed alarm gets its own PendingIntent
		        	// instead of replacing an earlier one.
		        	int alarmValue = prefs.getInt("alarmValue", 0);
		            AlarmManager m=(AlarmManager)ApplicationLoader.getContext().getSystemService(Context.ALARM_SERVICE);
		            Intent i=new Intent(ApplicationLoader.getContext(), AlarmReceiver.class);
		            i.putExtra("uid", uid);
		    		i.putExtra("notiId", notiId);
		            PendingIntent pi=PendingIntent.getBroadcast(ApplicationLoader.getContext(), alarmValue, i, PendingIntent.FLAG_ONE_SHOT);
		            alarmValue = alarmValue + 1;
		            ApplicationLoader.editSharedInt("alarmValue", alarmValue);
		            Calendar notificationDate = Calendar.getInstance();
		    		// fullDate must hold the day in its first two characters and the month in
		    		// characters 5 and 6, and substring throws if the string is shorter than 7
		    		// characters. For example, "03" in characters 5 and 6 gives month index 2.
		    		String day = fullDate.substring(0, 2).trim();
		    		String mon = fullDate.substring(5, 7).trim();
		    		int month = cal(mon);
		    		
		    		int year = notificationDate.get(Calendar.YEAR);
		    		// The next alarm falls on the same day and month in the year after the current
		    		// one.
		    		year = year + 1;
		    		
		    		notificationDate.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
		    		notificationDate.set(Calendar.MONTH, month);
		    		notificationDate.set(Calendar.YEAR, year);
		    		
		    		// The wish fires at 00:01 on the birthday itself, as the first alarm does.
		    		notificationDate.set(Calendar.MINUTE, 1);
		    		notificationDate.set(Calendar.SECOND, 0);
		    		notificationDate.set(Calendar.HOUR_OF_DAY, 0);
		    		
		    		m.set(AlarmManager.RTC_WAKEUP, notificationDate.getTimeInMillis(), pi);
		        }
		        cur.close();
		        
		    	final String CHANNEL_ID = ApplicationLoader.getContext().getString(R.string.default_notification_channel_id);
		    	
		    	NotificationCompat.Builder mBuilder =
		                new NotificationCompat.Builder(context, CHANNEL_ID);
		        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
		        style.bigText(message);
		        mBuilder.setStyle(style);
		        mBuilder.setSmallIcon(R.drawable.topbar_icon);
		        mBuilder.setContentTitle(context.getString(R.string.app_name));
		        mBuilder.setContentText(message);
		        mBuilder.setColor(0xFF0277BD);
		        
		        if(profileBmp  == null){
		        	profileBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_default);
		        }
		        
		        mBuilder.setLargeIcon(profileBmp);
		        
		        if ( android.os.Build.VERSION.SDK_INT >= 16 ){
		        	mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
		    	}
		        
		        NotificationManager mNotifyMgr =
		                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		        mBuilder.setVibrate(new long[]{500, 500});
		        mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
		        
		        Constant.wsMsgEntryFlag = true;
		        
		        //Start activity on click
		        Intent resultIntent = new Intent(context, ChatScreenActivity.class);
		        resultIntent.setAction(Intent.ACTION_MAIN);
		   		resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		   		resultIntent.putExtra("type", "oneMessenger");
		   		resultIntent.putExtra("chatId", "1000000");
		   		resultIntent.putExtra("showPopup", true);
		   		
		   		resultIntent.putExtra("uid", uid);
		   		
		   		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
		   				| Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION
		   				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		   		
		   		resultIntent.setComponent(new ComponentName(context, ChatScreenActivity.class));
		        
		        // The long notiId is narrowed to int and serves as both request code and
		        // notification id. A repeat alarm with the same notiId therefore replaces the
		        // earlier notification, and FLAG_UPDATE_CURRENT refreshes the extras of its
		        // intent.
		        int notificationId = (int) notiId;
		        PendingIntent resultPendingIntent =
		                PendingIntent.getActivity(
		                context,
		                notificationId,
		                resultIntent,
		                PendingIntent.FLAG_UPDATE_CURRENT
		        );
		        mBuilder.setContentIntent(resultPendingIntent);
		        mBuilder.setAutoCancel(true);
		        if (mNotifyMgr != null) {
		        	// From API 26, a notification posted to a channel that does not exist is not
		        	// shown, so the channel is created first; creating it again with the same id
		        	// on later alarms is allowed.
		        	if ( android.os.Build.VERSION.SDK_INT >= 26 ){
						NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,
								"Channel human readable title",
								NotificationManager.IMPORTANCE_DEFAULT);
						mNotifyMgr.createNotificationChannel(notificationChannel);
					}
	        		mNotifyMgr.notify(notificationId, mBuilder.build());

		        }
        }
    }
}
