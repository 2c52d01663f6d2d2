/*
 * Shows one event message (title, description, start and end times, address, map link) from values
 * passed in the launching intent, and lets the user add it to a calendar or acknowledge it.
 * Acknowledgement state comes from the shared Constant.mapChat entry keyed by uuid when one
 * exists, and from the intent extras otherwise. Acknowledging queues a JSON "read" record in
 * DBHelper and marks the message as acknowledged locally. While resumed, the activity binds to
 * EtherReceiveMsgServiceClass and registers itself through setServiceShowEvent, so the service can
 * push acknowledgement changes through refreshAckShow and refreshAckSelfShow; onStop unbinds and
 * clears that registration.
 */
package com.ralvatia.onemessenger;

import DataBase.DBHelper;

import Interfaces.ServiceCallbacksShowEvent;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import emoji.EmojiconTextView;

import extra.ChatDetails;
import extra.Foreground;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import services.Connector;
import services.EtherReceiveMsgServiceClass;

import utils.ApplicationLoader;
import utils.CompressedCode;
import utils.ConnectionDetector;
import utils.Constant;

public class ShowEventActivity extends AppCompatActivity implements ServiceCallbacksShowEvent {
    private TextView title, endDate, startDate, endTime, startTime;
    private EmojiconTextView tv_decr;
    private String msgType, eventAddress, eventDate, eventTime, eventLatitude, eventLongitude;
    private TextView tv_locationDet, ack_count;
    private String text = "", eventDesc = "";
    private RelativeLayout Details;
    private RelativeLayout location, locationDetails;
    private ImageView ack, golocation;
    private boolean isHandle = false;
    /**
     * chatId is passed on to the acknowledgement detail screen; uuid is the key used to look up
     * this message in Constant.mapChat throughout the activity.
     */
    private String chatId = "", uuid = "";
    private DBHelper mydb;
    /**
     * bound is true between onServiceConnected and onServiceDisconnected or onStop; bindRequested
     * records whether bindService accepted the request, so onStop unbinds only a connection that
     * was actually requested.
     */
    private boolean bound = false;
    private boolean bindRequested = false;
    private EtherReceiveMsgServiceClass etherReceiveMsgServiceClass;
    private SharedPreferences preferences;
    private AssetManager am;
    private static ShowEventActivity showEventActivity;
    /**
     * These start as the intent extras; in a group chat with a mapChat entry, onCreate replaces
     * them with the entry's values.
     */
    int memberCount = 0, ackMsgCount = 0, ackStatus = 0;
    String userUid = "";
    long msgId = 0;
    long msgTime = 0;
    /**
     * Opened once in onCreate from the bundled asset and reused for each acknowledgement tone;
     * onDestroy closes it.
     */
    AssetFileDescriptor sentSoundFd = null;

    private void doBindService() {
        Intent intent = new Intent(getApplicationContext(), EtherReceiveMsgServiceClass.class);
        // bindService returns false when the service cannot be bound, and in that case onStop
        // skips unbindService.
        bindRequested = getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public static ShowEventActivity getInstance() {
        // Double-checked creation under the class lock; onDestroy sets the field back to null, so
        // the next call builds a new object.
        if (showEventActivity == null) {
            synchronized (ShowEventActivity.class) {
                if (showEventActivity == null)
                    showEventActivity = new ShowEventActivity();
            }
        }
        return showEventActivity;
    }

    /**
     * set image resource and set its clickable type and visibility status
     **/
    private void setAckImage(int ackState, ImageView ackImage) {
        // State 1 gives the plain icon and a clickable view, so the user can acknowledge; state 2
        // gives the "on" icon and blocks clicks; any other value, including 0, hides the icon
        // while it still takes up its layout space.
        switch (ackState) {
            case 1:
                ackImage.setBackgroundResource(R.drawable.acknowledge);
                ackImage.setClickable(true);
                ackImage.setVisibility(View.VISIBLE);
                break;
            case 2:
                ackImage.setClickable(false);
                ackImage.setVisibility(View.VISIBLE);
                ackImage.setBackgroundResource(R.drawable.acknowledge_on);
                break;
            default:
                ackImage.setClickable(false);
                ackImage.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * for set image resource
     **/
    private void setAckImageMap(ChatDetails chatdetails, ImageView ackImage) {
        // Same mapping as setAckImage, but the state is read from the chat entry's group
        // acknowledgement value instead of being passed in.
        switch (chatdetails.getGroupMsgAck()) {
            case 1:
                ackImage.setBackgroundResource(R.drawable.acknowledge);
                ackImage.setClickable(true);
                ackImage.setVisibility(View.VISIBLE);
                break;
            case 2:
                ackImage.setClickable(false);
                ackImage.setVisibility(View.VISIBLE);
                ackImage.setBackgroundResource(R.drawable.acknowledge_on);
                break;
            default:
                ackImage.setClickable(false);
                ackImage.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // Set on both exits from this screen (back key and toolbar home) before finishing, for
        // code elsewhere to read.
        Constant.timeStamp = 1;
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Foreground.setLocale();

        setContentView(R.layout.activity_show_event);


        // Every extra is read in onCreate, before any handler runs; the listeners below read these
        // fields when they fire.
        chatId = this.getIntent().getStringExtra("chatId");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_transparent);

        toolbar.setTitle(getString(R.string.eventDetails));
        toolbar.setLogo(R.drawable.topbar_icon);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back_btn);
        mydb = DBHelper.getInstance(this);
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", MODE_PRIVATE);
        // On API 21 and above the layout extends under the status bar while keeping stable insets.
        if (Build.VERSION.SDK_INT >= 21) {
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }

        title = (TextView) findViewById(R.id.Title);
        startDate = (TextView) findViewById(R.id.StartDate);
        startTime = (TextView) findViewById(R.id.startTime);
        endDate = (TextView) findViewById(R.id.endDate);
        endTime = (TextView) findViewById(R.id.endTime);
        tv_locationDet = (TextView) findViewById(R.id.tv_locationDet);
        ack = (ImageView) findViewById(R.id.ack);
        Details = (RelativeLayout) findViewById(R.id.Details);
        tv_decr = (EmojiconTextView) findViewById(R.id.tv_decr);
        Button addCal = (Button) findViewById(R.id.calender);
        golocation = (ImageView) findViewById(R.id.golocation);
        ack_count = (TextView) findViewById(R.id.ack_count);
        location = (RelativeLayout) findViewById(R.id.location);
        locationDetails = (RelativeLayout) findViewById(R.id.locationDetails);

        text = this.getIntent().getStringExtra("text");
        eventDesc = this.getIntent().getStringExtra("eventDesc");
        eventAddress = this.getIntent().getStringExtra("eventAddress");
        eventDate = this.getIntent().getStringExtra("eventDate");
        eventTime = this.getIntent().getStringExtra("eventTime");
        eventLatitude = this.getIntent().getStringExtra("eventLatitude");
        eventLongitude = this.getIntent().getStringExtra("eventLongitude");
        isHandle = this.getIntent().getBooleanExtra("isHandle", false);
        msgType = this.getIntent().getStringExtra("msgType");
        uuid = this.getIntent().getStringExtra("uuid");
        ackMsgCount = this.getIntent().getIntExtra("ackMsgCount", 0);
        ackStatus = this.getIntent().getIntExtra("ack", 0);
        memberCount = this.getIntent().getIntExtra("memberCount", 0);
        userUid = this.getIntent().getStringExtra("userUid");
        msgId = this.getIntent().getLongExtra("msgId", 0);
        msgTime = this.getIntent().getLongExtra("msgTime", 0);

        am = this.getAssets();

        try {
            // A failure to open the asset leaves sentSoundFd null, and the acknowledge handler
            // then skips the tone.
            sentSoundFd = am.openFd("msgsent.wav");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Four cases. For a private chat the count is hidden and the icon follows ackStatus. For a
        // group chat the count and icon change only when the ack value is above 0; otherwise they
        // stay as the layout defines them.
        if (Constant.mapChat.containsKey(uuid)) {
            ChatDetails chatObj = Constant.mapChat.get(uuid);
            if (!Constant.groupChatBoolean) {
                ack_count.setVisibility(View.INVISIBLE);
                setAckImage(ackStatus, ack);
            } else {
                if (chatObj.getGroupMsgAck() > 0) {
                    // A mapChat entry takes priority over the intent extras, so the screen shows
                    // the latest counts kept in memory.
                    ackMsgCount = chatObj.getGroupMsgAckCount();
                    memberCount = chatObj.getMemberCount();
                    ackStatus = chatObj.getGroupMsgAck();
                    // The sender is left out of the total: with memberCount 5 and 3
                    // acknowledgements the label reads "3/4".
                    ack_count.setText(String.valueOf(ackMsgCount) + "/" + String.valueOf(memberCount - 1));
                    // The recipient of a message never sees the count, only the icon.
                    if (msgType.compareTo("receivedMsg") == 0) {
                        ack_count.setVisibility(View.INVISIBLE);
                    } else {
                        ack_count.setVisibility(View.VISIBLE);
                    }
                    setAckImage(ackStatus, ack);
                }
            }
        } else {

            if (!Constant.groupChatBoolean) {
                ack_count.setVisibility(View.INVISIBLE);
                setAckImage(ackStatus, ack);
            } else {
                if (ackStatus > 0) {
                    ack_count.setText(String.valueOf(ackMsgCount) + "/" + String.valueOf(memberCount - 1));
                    if (msgType.compareTo("receivedMsg") == 0) {
                        ack_count.setVisibility(View.INVISIBLE);
                    } else {
                        ack_count.setVisibility(View.VISIBLE);
                    }
                    setAckImage(ackStatus, ack);
                }
            }
        }
        // Applies the setAckImage mapping once more to the final ackStatus, so the icon is also
        // set in the group case where the branches above skipped it because the value was 0, which
        // hides it.
        switch (ackStatus) {
            case 1:

                ack.setBackgroundResource(R.drawable.acknowledge);
                ack.setClickable(true);
                ack.setVisibility(View.VISIBLE);
                break;
            case 2:
                ack.setClickable(false);
                ack.setVisibility(View.VISIBLE);
                ack.setBackgroundResource(R.drawable.acknowledge_on);
                break;
            default:
                ack.setClickable(false);
                ack.setVisibility(View.INVISIBLE);
                break;
        }

        // Tapping the title opens the acknowledgement detail screen, but only for a group message
        // that this user sent and that asks for acknowledgement; in any other case the tap does
        // nothing.
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long forackCheckmsgId = 0;
                String senderUid = "";
                int linkAck = 0;
                String chatType = "";
                String msgtxt = "";
                long forackCheckmsgTime = 0;
                // Message id, sender, ack state, type, time and text come from the mapChat entry
                // when present; otherwise they come from the extras, with the type fixed as
                // "eventMsg".
                if (Constant.mapChat.containsKey(uuid)) {
                    ChatDetails chatObj = Constant.mapChat.get(uuid);
                    forackCheckmsgId = chatObj.getGroupMsgResId();
                    senderUid = chatObj.getUserUid();
                    linkAck = chatObj.getGroupMsgAck();
                    chatType = chatObj.getCast();
                    forackCheckmsgTime = chatObj.getGroupMsgDateTime();
                    msgtxt = chatObj.getGroupMsgText();
                } else {
                    forackCheckmsgId = msgId;
                    senderUid = userUid;
                    linkAck = ackStatus;
                    chatType = "eventMsg";
                    forackCheckmsgTime = msgTime;
                    msgtxt = text;
                }

                // A message id of 0 means there is no stored message to show acknowledgements for.
                if (Constant.groupChatBoolean && forackCheckmsgId != 0) {

                    // The sender is matched, ignoring case, against the "uid" saved in the
                    // EtherMsgconfiq preferences.
                    if (senderUid.compareToIgnoreCase(preferences.getString("uid", "")) == 0 && linkAck > 0) {
                        Intent acknowledgeActi = new Intent(ShowEventActivity.this, AcknowlegdeDetailActivity.class);
                        acknowledgeActi.putExtra("chatId", chatId);

                        // Text-like types pass their own text, audio passes the fixed label
                        // "Audio", and any other type adds no msgText extra.
                        if (chatType.compareTo("textMsg") == 0
                                || chatType.compareTo("linkMsg") == 0
                                || chatType.compareTo("handleLinkMsg") == 0
                                || chatType.compareTo("emojiMsg") == 0
                                || chatType.compareTo("editMsg") == 0) {
                            acknowledgeActi.putExtra("msgText", msgtxt);

                        } else if (chatType.compareTo("audioMsg") == 0) {
                            acknowledgeActi.putExtra("msgText", "Audio");

                        } else if (chatType.compareTo("eventMsg") == 0) {
                            acknowledgeActi.putExtra("msgText", msgtxt);
                        }
                        acknowledgeActi.putExtra("msgDateTime", forackCheckmsgTime);
                        acknowledgeActi.putExtra("msgId", forackCheckmsgId);
                        acknowledgeActi.putExtra("userName", "You");
                        startActivity(acknowledgeActi);
                    }

                }

            }

        });

        // Two outcomes. If the message is already acknowledged (state 2 or more) or this user sent
        // it, the tap acts like a title tap. Otherwise the tap sends an acknowledgement.
        ack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                long forackCheckmsgId = 0;
                String senderUid = "";
                int linkAck = 0;
                String chatType = "";
                String msgtxt = "";
                long forackCheckmsgTime = 0;
                if (Constant.mapChat.containsKey(uuid)) {
                    ChatDetails chatObj = Constant.mapChat.get(uuid);
                    forackCheckmsgId = chatObj.getGroupMsgResId();
                    senderUid = chatObj.getUserUid();
                    linkAck = chatObj.getGroupMsgAck();
                    chatType = chatObj.getCast();
                    forackCheckmsgTime = chatObj.getGroupMsgDateTime();
                    msgtxt = chatObj.getGroupMsgText();
                } else {
                    forackCheckmsgId = msgId;
                    senderUid = userUid;
                    linkAck = ackStatus;
                    chatType = "eventMsg";
                    forackCheckmsgTime = msgTime;
                    msgtxt = text;
                }

                // For the sender or an already acknowledged message, the branch ends here without
                // sending anything, whether or not the detail screen opens.
                if (linkAck >= 2 || senderUid.compareToIgnoreCase(preferences.getString("uid", "")) == 0) {

                    if (Constant.groupChatBoolean && forackCheckmsgId != 0) {

                        if (senderUid.compareToIgnoreCase(preferences.getString("uid", "")) == 0 && linkAck > 0) {
                            Intent acknowledgeActi = new Intent(ShowEventActivity.this, AcknowlegdeDetailActivity.class);
                            acknowledgeActi.putExtra("chatId", chatId);

                            if (chatType.compareTo("textMsg") == 0
                                    || chatType.compareTo("linkMsg") == 0
                                    || chatType.compareTo("handleLinkMsg") == 0
                                    || chatType.compareTo("emojiMsg") == 0
                                    || chatType.compareTo("editMsg") == 0) {
                                acknowledgeActi.putExtra("msgText", msgtxt);

                            } else if (chatType.compareTo("audioMsg") == 0) {
                                acknowledgeActi.putExtra("msgText", "Audio");

                            } else if (chatType.compareTo("eventMsg") == 0) {
                                acknowledgeActi.putExtra("msgText", msgtxt);
                            }
                            acknowledgeActi.putExtra("msgDateTime", forackCheckmsgTime);
                            acknowledgeActi.putExtra("msgId", forackCheckmsgId);
                            acknowledgeActi.putExtra("userName", "You");
                            startActivity(acknowledgeActi);
                        }
                        return;

                    }
                } else {
                    // The toast, tone and animation run before the connectivity checks below, so
                    // they show even when the acknowledgement ends up not being queued.
                    Toast.makeText(ShowEventActivity.this, getString(R.string.ackGiven), Toast.LENGTH_SHORT).show();

                    try {
                        if (sentSoundFd != null) {
                            // Each tap builds a new player on the shared descriptor's offset and
                            // length, and the completion listener releases it once the tone ends.
                            MediaPlayer MessageSendtone = new MediaPlayer();
                            MessageSendtone.setDataSource(sentSoundFd.getFileDescriptor(), sentSoundFd.getStartOffset(), sentSoundFd.getLength());
                            MessageSendtone.setVolume(100, 100);

                            MessageSendtone.prepare();
                            MessageSendtone.start();
                            MessageSendtone.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                }
                            });

                            MessageSendtone.setLooping(false);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                    // Pulse effect: the icon grows to 1.6 times its size in 200 ms, and
                    // onAnimationEnd then shrinks it back to normal size in another 200 ms.
                    ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(ack,
                            PropertyValuesHolder.ofFloat("scaleX", 1.6f),
                            PropertyValuesHolder.ofFloat("scaleY", 1.6f));
                    scaleDown.setDuration(200);

                    scaleDown.start();

                    scaleDown.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                            ObjectAnimator scaleUp = ObjectAnimator.ofPropertyValuesHolder(ack,
                                    PropertyValuesHolder.ofFloat("scaleX", 1f),
                                    PropertyValuesHolder.ofFloat("scaleY", 1f));
                            scaleUp.setDuration(200);
                            scaleUp.start();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });

                    // On a new object accumulate behaves like put, so the result is one flat
                    // record such as
                    // {"type":"read","msgId":42,"time":1700000000000,"forGroup":true}.
                    JSONObject object = new JSONObject();
                    try {
                        object.accumulate("type", "read");
                        object.accumulate("msgId", forackCheckmsgId);
                        object.accumulate("time", forackCheckmsgTime);
                        if (Constant.groupChatBoolean) {
                            object.accumulate("forGroup", true);

                        } else {
                            object.put("forGroup", false);

                        }

                    } catch (JSONException e) {
                        ApplicationLoader.trackException(e);
                        e.printStackTrace();
                    }
                    try {

                        // Both the network check and the Connector.connected flag must pass; if
                        // either fails, a popup is shown and the method returns before the icon or
                        // any stored state changes, so the user can tap again later.
                        Boolean inernetcheck = ConnectionDetector.isOnline(ShowEventActivity.this);
                        if (inernetcheck) {
                            if (Connector.connected) {
                                long timeStamp = System.currentTimeMillis();

                                // The record is stored in the outgoing queue table under the
                                // message id with type "read" and the current time; every other
                                // column is left empty or 0.
                                mydb.insertgroupmsgQueuetable_data(String.valueOf(forackCheckmsgId), 0, object.toString(), "", "read", "", "", 0, 0, 0, 0, "", "", "", "", "", "", timeStamp, "", "", "", "", "", 0);

                                // A "queueValue" preference of 1 or more makes the service start
                                // its resend task right away.
                                int queueCheck = preferences.getInt("queueValue", 0);
                                if (queueCheck >= 1) {

                                    EtherReceiveMsgServiceClass.startAysncTaskResendMsg();
                                }
                            } else {
                                CompressedCode.popup(ShowEventActivity.this, getString(R.string.pleaseCheckConnectivity));
                                return;
                            }
                        } else {
                            CompressedCode.popup(ShowEventActivity.this, getString(R.string.no_internet));
                            return;

                        }

                        // Only reached after the record has been queued: the icon switches to
                        // acknowledged and is no longer clickable.
                        ack.setClickable(false);
                        ack.setVisibility(View.VISIBLE);
                        ack.setBackgroundResource(R.drawable.acknowledge_on);

                        if (Constant.mapChat.containsKey(uuid)) {

                            ChatDetails chatObj = Constant.mapChat.get(uuid);
                            // Updating the shared entry keeps onResume and later screens in step
                            // with the new state 2.
                            chatObj.setGroupMsgAck(2);
                        }

                        // Group and private messages live in different tables, so the stored ack
                        // state is set to 2 through the matching DBHelper update.
                        if (Constant.groupChatBoolean) {
                            mydb.updategroupmsgAckCount(String.valueOf(forackCheckmsgId), "receivedMsg", 2, 0);

                        } else {
                            mydb.updatePrivateByMsgId(String.valueOf(forackCheckmsgId), "receivedMsg", 2);
                            object.put("forGroup", false);
                        }

                        // A flag on Constant for other screens to read, marking that an
                        // acknowledgement was changed from this screen.
                        Constant.ackChangeFromEvent = true;

                    } catch (Exception e) {
                        ApplicationLoader.trackException(e);
                        Log.i("exception46", e.getMessage());
                    }
                }
            }
        });

        title.setText(text);
        // A null or empty description shows the localized "none" string instead.
        if (eventDesc != null && !eventDesc.isEmpty()) {
            tv_decr.setText(eventDesc);
        } else {
            tv_decr.setText(getString(R.string.none));
        }

        tv_locationDet.setText(eventAddress);
        // eventTime holds the start and eventDate the end, both as epoch milliseconds in decimal
        // text; each is shown when set. "hh:mm a" gives 12-hour time, so 14:05 shows as "02:05 PM",
        // and "E, dd MMM yyyy" the short day name, day, short month name and year.
        DateFormat df = new SimpleDateFormat("hh:mm a");
        // SimpleDateFormat.format accepts a Number and treats it as epoch milliseconds, so the
        // Long can be passed without wrapping it in a Date.
        SimpleDateFormat sdf = new SimpleDateFormat("E, dd MMM yyyy");
        if (eventTime != null && !eventTime.isEmpty()) {
            startTime.setText(df.format(new Date(Long.valueOf(eventTime))));
            startDate.setText(sdf.format(Long.valueOf(eventTime)));
        } else {
            startTime.setText(getString(R.string.none));
            startDate.setText(getString(R.string.none));
        }
        if (eventDate != null && !eventDate.isEmpty()) {
            endTime.setText(df.format(new Date(Long.valueOf(eventDate))));
            endDate.setText(sdf.format(Long.valueOf(eventDate)));
        } else {
            endTime.setText(getString(R.string.none));
            endDate.setText(getString(R.string.none));
        }
        // A latitude that is missing, empty or exactly the text "0.0" counts as having no
        // location; the map button is then hidden, but it still takes up its space.
        if (eventLatitude != null && !eventLatitude.isEmpty() && eventLatitude.compareTo("0.0") != 0) {
            golocation.setVisibility(View.VISIBLE);
        } else {
            golocation.setVisibility(View.INVISIBLE);
        }
        // The map button, the location row and the details row share the same handler: each
        // repeats the latitude check and opens a maps query for the coordinates with the event
        // title as the label.
        golocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventLatitude != null && !eventLatitude.isEmpty() && eventLatitude.compareTo("0.0") != 0) {
                    String lable = text;
                    // For example, latitude 12.5, longitude 77.1 and title Meet give
                    // q=loc:12.5,77.1 (Meet).
                    String uriBegin = "http://maps.google.com/maps?q=loc:" + eventLatitude + "," + eventLongitude + " (" + lable + ")";
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriBegin));
                    startActivity(intent);
                }
            }
        });
        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventLatitude != null && !eventLatitude.isEmpty() && eventLatitude.compareTo("0.0") != 0) {
                    String lable = text;
                    String uriBegin = "http://maps.google.com/maps?q=loc:" + eventLatitude + "," + eventLongitude + " (" + lable + ")";
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriBegin));
                    startActivity(intent);
                }
            }
        });
        locationDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventLatitude != null && !eventLatitude.isEmpty() && eventLatitude.compareTo("0.0") != 0) {
                    String lable = text;
                    String uriBegin = "http://maps.google.com/maps?q=loc:" + eventLatitude + "," + eventLongitude + " (" + lable + ")";
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriBegin));
                    startActivity(intent);
                }
            }
        });
        addCal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the calendar's new-event editor with the title, description and location
                // filled in; start and end times are added only when present, so a missing one is
                // left to the calendar app.
                Intent calIntent = new Intent(Intent.ACTION_EDIT);
                calIntent.setType("vnd.android.cursor.item/event");
                calIntent.putExtra("title", text);
                calIntent.putExtra("description", eventDesc);
                calIntent.putExtra("eventLocation", eventAddress);
                if (eventTime != null && !eventTime.isEmpty())
                    calIntent.putExtra("beginTime", Long.parseLong(eventTime));
                if (eventDate != null && !eventDate.isEmpty())
                    calIntent.putExtra("endTime", Long.parseLong(eventDate));
                calIntent.putExtra("allDay", 0);      // 0 for false, 1 for true
                calIntent.putExtra("eventStatus", 1);
                calIntent.putExtra("visibility", 0);
                calIntent.putExtra("transparency", 0);
                calIntent.putExtra("hasAlarm", 1);
                // If no app handles the calendar intent, startActivity throws; the error is
                // reported and a long toast says no compatible calendar is available.
                try {
                    startActivity(calIntent);
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    Toast.makeText(ShowEventActivity.this, getString(R.string.noCcompatibleCalendar), Toast.LENGTH_LONG).show();

                }
            }
        });
    }

    /**
     * Fills the action bar from menu_plane; returning true makes the menu appear.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_plane, menu);

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static instance that getInstance returns and closes the tone descriptor;
        // setting it to null afterwards keeps it from being closed twice.
        showEventActivity = null;
        if (sentSoundFd != null) {
            try {
                sentSoundFd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            sentSoundFd = null;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            // The toolbar's up arrow follows the same exit path as onBackPressed.
            case android.R.id.home:
                Constant.timeStamp = 1;
                finish();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * On connect, the activity registers itself with the service as the receiver of show-event
     * callbacks; on disconnect it drops the service reference and clears bound.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder localBinder) {
            etherReceiveMsgServiceClass = ((EtherReceiveMsgServiceClass.LocalBinder) localBinder).getService();
            bound = true;
            etherReceiveMsgServiceClass.setServiceShowEvent(ShowEventActivity.this);

        }

        public void onServiceDisconnected(ComponentName className) {
            etherReceiveMsgServiceClass = null;
            bound = false;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Binds through the application context, so the unbind in onStop must use the same
        // context. Each onResume binds again, and onStop unbinds whenever a bind was requested.
        doBindService();

        // Reloads the icon and count from the shared entry each time the screen returns, for
        // example after the detail screen. In a group chat whose ack value is 0 it returns early
        // and keeps what onCreate set. Without an entry it changes nothing.
        if (Constant.mapChat.containsKey(uuid)) {

            ChatDetails chatObj = Constant.mapChat.get(uuid);
            if (Constant.groupChatBoolean) {

                if (chatObj.getGroupMsgAck() > 0) {
                    // Same "acks/(members - 1)" format as in onCreate.
                    ack_count.setText((String.valueOf(chatObj.getGroupMsgAckCount())) + "/" + (String.valueOf(chatObj.getMemberCount() - 1)));
                    if (msgType.compareTo("receivedMsg") == 0) {
                        ack_count.setVisibility(View.INVISIBLE);
                    } else {
                        ack_count.setVisibility(View.VISIBLE);
                    }
                    setAckImageMap(chatObj, ack);
                } else {
                    return;
                }
            } else {
                ack_count.setVisibility(View.INVISIBLE);
                setAckImageMap(chatObj, ack);

            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The unbind happens first, and only when bindRequested is set, so a failed bindService is
        // never followed by unbindService. The service reference is cleared only if the connection
        // had completed.
        if (bindRequested) {
            getApplicationContext().unbindService(serviceConnection);
            bindRequested = false;
        }
        if (bound) {
            etherReceiveMsgServiceClass.setServiceShowEvent(null);
            bound = false;
        }
    }

    /**
     * Called from the service, possibly off the main thread, so all view changes are posted with
     * runOnUiThread.
     */
    @Override
    public void refreshAckSelfShow(final String chatUID) {

        ShowEventActivity.this.runOnUiThread(new Runnable() {

            public void run() {

                // The null checks guard against a callback that arrives before onCreate has found
                // the views.
                if (ack != null) {
                    ack.setVisibility(View.VISIBLE);
                    ack.setBackgroundResource(R.drawable.acknowledge_on);
                }

                if (ack_count != null) {

                    if (Constant.mapChat.containsKey(chatUID)) {

                        ChatDetails chatObj = Constant.mapChat.get(chatUID);

                        // In a group chat the count text is brought up to date, but in every case
                        // with an ack value above 0 the count view ends up GONE, so it frees its
                        // layout space.
                        if (chatObj.getGroupMsgAck() > 0) {

                            if (Constant.groupChatBoolean) {
                                ack_count.setText((String.valueOf(chatObj.getGroupMsgAckCount())) + "/" + (String.valueOf(chatObj.getMemberCount() - 1)));
                            }
                            ack_count.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });

    }

    /**
     * Service callback with a new ack value, applied on the UI thread.
     */
    @Override
    public void refreshAckShow(final String chatUID, final int ackvalue) {

        ShowEventActivity.this.runOnUiThread(new Runnable() {

            public void run() {
                if (ack != null) {


                    // A value of 1 shows the plain icon, and 2 shows a toast and the "on" icon;
                    // any other value leaves the icon as it is.
                    if (ackvalue == 1) {
                        ack.setBackgroundResource(R.drawable.acknowledge);

                    } else if (ackvalue == 2) {
                        Toast.makeText(ShowEventActivity.this, getString(R.string.ackRecieved), Toast.LENGTH_SHORT).show();

                        ack.setBackgroundResource(R.drawable.acknowledge_on);

                    }
                }

                // The count is shown only for group chats and only when the shared entry asks for
                // acknowledgement; in a private chat it is hidden.
                if (Constant.mapChat.containsKey(chatUID)) {

                    ChatDetails chatObj = Constant.mapChat.get(chatUID);
                    if (chatObj.getGroupMsgAck() > 0) {


                        if (Constant.groupChatBoolean) {

                            ack_count.setText((String.valueOf(chatObj.getGroupMsgAckCount())) + "/" + (String.valueOf(chatObj.getMemberCount() - 1)));
                            ack_count.setVisibility(View.VISIBLE);
                        } else {
                            ack_count.setVisibility(View.INVISIBLE);

                        }

                    }
                }

            }
        });
    }
}
