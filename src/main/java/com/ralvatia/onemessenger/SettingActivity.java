/*
 * Shows the app's settings screen as a fragment: a list of section headers and entries, where two
 * rows appear only under certain conditions. Taps are routed by list position to one of three
 * things: another screen, a dialog that writes preferences directly (language, media
 * auto-download, font size), or a dialog that sends a privacy change to the server. Each privacy
 * change runs an AsyncTask. The task shows a shared progress dialog, posts all three visibility
 * options as JSON through OkHttp, and saves the new value locally only after an HTTP 200. Settings
 * are read from the "EtherMsgconfiq" preferences, and the fields mostly hold dialog choices
 * between a tap and the Done button.
 */
package com.ralvatia.onemessenger;

import Interfaces.ItemForSettingFragment;

import adapters.AdapterSettinfFragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import datastore.EntryItemSettingFragment;
import datastore.SectionItemSettingfragment;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import utils.ApplicationLoader;
import utils.Constant;

/**
 * The click handler in onCreateView matches raw list positions against constants. Any row added,
 * removed or reordered in setList must be matched by shifting those constants. Both methods test
 * the same two conditions (phone code and hidden-chat flag) to decide which optional rows exist.
 */
@SuppressLint("ValidFragment")
public class SettingActivity extends Fragment {

    /**
     * Assigned in onCreateView before setList runs. Both setList and the font-size dialog use it,
     * the latter to find the tapped row's view.
     */
    private ListView settingListView;
    private View rootView;
    /**
     * Opened in onCreateView from the application context, so it is null until the view has been
     * created. setList and the click handler read the phone code and the hidden-chat flag from it.
     */
    private SharedPreferences pref;
    /**
     * Per-network auto-download toggles for photo, video, audio and file, with 1 for on and 0 for
     * off. They start at 0 and are the fallback when a matching preference key is missing. Each
     * checkbox tap in a media dialog overwrites the matching field before the value is written
     * out.
     */
    private int WIFI_Photo, WIFI_Video, WIFI_Audio, WIFI_File, MOBILEDATA_Photo, MOBILEDATA_Video, MOBILEDATA_Audio, MOBILEDATA_File;
    private int ROAMING_Photo, ROAMING_Video, ROAMING_Audio, ROAMING_File;
    /**
     * Localized label of each enabled media type, or an empty string when that type is off. Each
     * one is stored beside its int toggle under a key ending in "str_" plus the media type.
     */
    private String roamstrvideo = "", roamstrphoto = "", roamstrAudio = "", roamstrFile = "";
    private String wifistrvideo = "", wifistrphoto = "", wifistrAudio = "", wifistrFile = "";
    private String mobiledatastrvideo = "", mobiledatastrphoto = "", mobiledatastrAudio = "", mobiledatastrFile = "";
    /**
     * Language code ("en" or "hi"), display name and choice index picked in the language dialog.
     * They are held here until Done persists them or Cancel resets them from the saved
     * preferences.
     */
    private String currentLanguage, fullLanguage;
    private int currentPosition;
    /**
     * Created once in onCreate. setList clears and refills it every time it runs, then hands it to
     * a new adapter.
     */
    private ArrayList<ItemForSettingFragment> items;
    /**
     * One progress dialog shared by the three privacy tasks. Each task's onPreExecute replaces it,
     * and onPostExecute dismisses whatever it holds at that moment, so overlapping tasks share
     * this one reference.
     */
    private ProgressDialog pDialog;
    /**
     * Index chosen in the open privacy dialog: 0 for "all", 1 for "contacts", 2 for "none". Each
     * dialog seeds it from the stored string and the radio listener updates it. Done converts it
     * back to the string sent to the server.
     */
    private int lastSeenValue =0, profileValue=0, statusValue =0;

    /**
     * Runs on a background thread from ChangeLastSeen. It sends all three visibility settings, not
     * only the changed one. The other two are read from preferences, defaulting to "all", and only
     * showOnline takes the new value. On HTTP 200 the string and its index are saved; any other
     * status leaves local state as it was. Exceptions, including timeouts and JSON errors, are
     * passed to trackException. The method returns an empty string whether or not the request
     * succeeded, and null only when execute yields no response.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private String postLastSeen(String url, String value, int position, boolean confirm, SharedPreferences prefrences) {


        try {
            JSONObject json = new JSONObject();
            // The caller reads the "autoConfirm" preference, defaulting to true, so every privacy
            // update also resends that setting.
            json.put("autoConfirm",confirm);

            String profileShowStr = prefrences.getString("profileValue", "all");
            String statusStr = prefrences.getString("statusShownValue", "all");

            json.put("showProfilePic", profileShowStr);
            json.put("showStatus", statusStr);
            json.put("showOnline", value);


            String jsonString = json.toString();

            // A new client is built for each request, with separate 120-second limits for
            // connecting, writing and reading. A stalled server can therefore keep the progress
            // dialog on screen for several minutes.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString);

            // The appId and uid headers come from the same preferences object. When either key is
            // missing, the header is still sent, with an empty value.
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("appId", prefrences.getString("appId",""))
                    .addHeader("uid", prefrences.getString("uid",""))
                    .post(body)
                    .build();

            // A blocking network call. It has to run off the main thread, which is why it is
            // reached only from the AsyncTask's doInBackground.
            final Response response = okHttpClient.newCall(request).execute();

            if (response == null)
                return null;
            // Only an exact 200 counts as success. For example, a 201 or a 500 leaves both stored
            // keys unchanged, while the progress dialog is still dismissed afterwards.
            if (response != null && response.code() == 200) {
                // Stores both the index (0 all, 1 contacts, 2 none) and the string. The last-seen
                // dialog in this class recomputes its checked item from the string only.
                ApplicationLoader.editSharedInt("lastSeenShown", position);
                ApplicationLoader.editSharedString("lastSeenValue", value);


            }
            // Closing the response releases the connection held by this client.
            if (response != null)
                response.close();


        } catch (Exception ex) {
            ApplicationLoader.trackException(ex);


        }
        return "";
    }

    /**
     * Same flow as postLastSeen, but the chosen value goes into showProfilePic. showStatus and
     * showOnline are filled from the stored "statusShownValue" and "lastSeenValue".
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private String postProfile(String url, String value, int position, boolean confirm, SharedPreferences prefrences) {


        try {
            JSONObject json = new JSONObject();
            json.put("autoConfirm",confirm);

            String statusStr = prefrences.getString("statusShownValue", "all");
            String lastSeenStr = prefrences.getString("lastSeenValue", "all");

            json.put("showStatus", statusStr);
            json.put("showOnline", lastSeenStr);
            json.put("showProfilePic", value);


            String jsonString = json.toString();

            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString);

            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("appId", prefrences.getString("appId",""))
                    .addHeader("uid", prefrences.getString("uid",""))
                    .post(body)
                    .build();

            final Response response = okHttpClient.newCall(request).execute();

            if (response == null)
                return null;
            // For example, if "none" is chosen for the profile photo and the server answers 200,
            // "profileValue" becomes "none". Later last-seen and status requests then send
            // showProfilePic "none" instead of the default "all".
            if (response != null && response.code() == 200) {
                ApplicationLoader.editSharedInt("profileShown", position);
                ApplicationLoader.editSharedString("profileValue", value);


            }
            if (response != null)
                response.close();


        } catch (Exception ex) {
            ApplicationLoader.trackException(ex);


        }
        return "";
    }

    /**
     * Same flow as postLastSeen, but the chosen value goes into showStatus. The profile-photo and
     * last-seen fields are filled from their stored preferences.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private String postStatusShown(String url, String value, int position, boolean confirm, SharedPreferences prefrences) {


        try {
            JSONObject json = new JSONObject();
            json.put("autoConfirm",confirm);


            String profileShowStr = prefrences.getString("profileValue", "all");
            String lastSeenStr = prefrences.getString("lastSeenValue", "all");

            json.put("showProfilePic", profileShowStr);
            json.put("showOnline", lastSeenStr);
            json.put("showStatus", value);


            String jsonString = json.toString();

            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString);

            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("appId", prefrences.getString("appId",""))
                    .addHeader("uid", prefrences.getString("uid",""))
                    .post(body)
                    .build();

            final Response response = okHttpClient.newCall(request).execute();

            if (response == null)
                return null;
            // Writes "statusShownValue", which postLastSeen and postProfile read for their own
            // showStatus field. This keeps the three requests consistent with one another.
            if (response != null && response.code() == 200) {
                ApplicationLoader.editSharedInt("statusShown", position);
                ApplicationLoader.editSharedString("statusShownValue", value);


            }
            if (response != null)
                response.close();


        } catch (Exception ex) {
            ApplicationLoader.trackException(ex);


        }
        return "";
    }

    /**
     * Rebuilds the rows in a fixed order. Section headers carry only a title; entries carry a
     * title and an icon resource looked up by index in R.array.setting_icon, with -1 when that
     * slot has no resource. Two rows are optional: credit balance, and the hidden-chat row after
     * Block list. Each missing optional row moves every later row up by one, and the click handler
     * has to allow for this.
     */
    private void setList(){
        items.clear();

        // A TypedArray has to be recycled after use. Here it is released at the end, only after
        // every getResourceId call has been made.
        TypedArray icons = getResources().obtainTypedArray(R.array.setting_icon);

        items.add(new SectionItemSettingfragment(getString(R.string.preferences)));
        // With both optional rows present, the indices are: 0 Preferences header, 1 My account, 2
        // Credit balance, 3 Auto confirm, 4 Notifications, 5 Passcode, 6 Language, 7 Chat
        // background, 8 Privacy header, 9 Last seen, 10 Profile photo, 11 Status, 12 Block list,
        // 13 Hidden, 14 Media header, 15 Mobile data, 16 Wi-Fi, 17 Roaming, 18 Gallery, 19
        // Messages header, 20 Text size, 21 Send by Enter, 22 Support header, 23 Credit, 24 Ask,
        // 25 FAQ, 26 FAQ again.
        items.add(new EntryItemSettingFragment(getString(R.string.myAccount), icons.getResourceId(2, -1),false));

        // A compareTo result of 0 means the strings are equal. This is the same test as isIndia in
        // the click handler; if the two tests ever differed, taps would open the wrong screens.
        if (pref.getString("ONLYPHONECODE", "").compareTo(ApplicationLoader.indiaCode)==0) {
            items.add(new EntryItemSettingFragment(getString(R.string.creditBalance), icons.getResourceId(3, -1),false));
        }
        items.add(new EntryItemSettingFragment(getString(R.string.autoConfirmChatRequest), icons.getResourceId(13, -1),false));
        items.add(new EntryItemSettingFragment(getString(R.string.notifications), icons.getResourceId(0, -1),false));
        items.add(new EntryItemSettingFragment(getString(R.string.passCode), icons.getResourceId(1, -1),false));
        items.add(new EntryItemSettingFragment(getString(R.string.lanuage), icons.getResourceId(14, -1),false));
        items.add(new EntryItemSettingFragment(getString(R.string.chatBackground), icons.getResourceId(12, -1),false));
        items.add(new SectionItemSettingfragment(getString(R.string.privacyMsg)));
        items.add(new EntryItemSettingFragment(getString(R.string.lastSeen), icons.getResourceId(16, -1),false));
        items.add(new EntryItemSettingFragment(getString(R.string.profilePhoto), icons.getResourceId(17, -1),false));
        items.add(new EntryItemSettingFragment(getString(R.string.status), icons.getResourceId(18, -1),false));
        items.add(new EntryItemSettingFragment(getString(R.string.blockList), icons.getResourceId(19, -1),false));
        // The same condition as withHidden in the click handler, so the two must stay identical.
        if(pref.getBoolean("hideChatPasswordSet",false)) {
            items.add(new EntryItemSettingFragment(getString(R.string.hiddenBlock), icons.getResourceId(20, -1),false));
        }
        items.add(new SectionItemSettingfragment(getString(R.string.automaticMediaDownload)));
        items.add(new EntryItemSettingFragment(getString(R.string.whenUsingMobileData), icons.getResourceId(4, -1),false));
        items.add(new EntryItemSettingFragment(getString(R.string.whenConnectedWiFi), icons.getResourceId(5, -1),false));
        items.add(new EntryItemSettingFragment(getString(R.string.roaming), icons.getResourceId(6, -1),false));
        items.add(new EntryItemSettingFragment(getString(R.string.saveGallery), icons.getResourceId(7, -1),false));
        items.add(new SectionItemSettingfragment(getString(R.string.messages)));
        items.add(new EntryItemSettingFragment(getString(R.string.messageTextSize), icons.getResourceId(8, -1),false));
        items.add(new EntryItemSettingFragment(getString(R.string.sendEnter), icons.getResourceId(9, -1),false));
        items.add(new SectionItemSettingfragment(getString(R.string.support)));
        items.add(new EntryItemSettingFragment(getString(R.string.credit), icons.getResourceId(15, -1),false));
        items.add(new EntryItemSettingFragment(getString(R.string.askQuestion), icons.getResourceId(10, -1),false));
        items.add(new EntryItemSettingFragment(getString(R.string.oneMessengerFAQ), icons.getResourceId(11, -1),false));
        // Repeats the FAQ title and icon of the row before it, differing only in the boolean
        // passed to the constructor. As the last index, it lies beyond every position the click
        // handler matches.
        items.add(new EntryItemSettingFragment(getString(R.string.oneMessengerFAQ), icons.getResourceId(11, -1),true));

        // A new adapter is built on every call, and setAdapter replaces whatever adapter the list
        // view held before.
        AdapterSettinfFragment adapter = new AdapterSettinfFragment(getActivity(), items);
        settingListView.setAdapter(adapter);
        icons.recycle();
    }

    /**
     * Creates the row list once for each fragment instance, before onCreateView, so setList can
     * clear it safely even when the view is recreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        items = new ArrayList<>();
    }

    /**
     * Inflates the layout, opens the preferences, sets up the toolbar, fills the list and installs
     * the tap router. pref has to be assigned before setList, which reads it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainScreenActivity.unShown();
        rootView = inflater.inflate(R.layout.activity_setting, container, false);
        pref = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);

        final Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_transparent);
        toolbar.setLogo(R.drawable.topbar_icon);

        toolbar.setNavigationIcon(R.drawable.back_btn);

        toolbar.setTitle(getActivity().getString(R.string.settings));

        // On API 21 and later, the window content is laid out behind the status bar with stable
        // insets, so this toolbar sits under the system bar area.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            View decor = getActivity().getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        // The back arrow hands off to the hosting activity's own back handling instead of removing
        // this fragment directly.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        // setList needs this reference, so the lookup must come before the call that fills the
        // list.
        settingListView = (ListView) rootView.findViewById(R.id.listView_main);
        setList();
        // Each branch either builds an intent, which the single startActivity at the end launches,
        // or shows a dialog and returns early. Positions are compared with constants shifted by
        // the two optional-row offsets. Positions with no match fall to the final else and do
        // nothing; these include the auto-confirm, save-to-gallery and send-by-Enter rows and the
        // trailing FAQ row.
        settingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = null;
                // Rows after the hidden-chat entry shift up by one when that entry is absent
                final int withHidden = pref.getBoolean("hideChatPasswordSet", false) ? 1 : 0;
                // The complement of withHidden, subtracted from positions below the hidden-chat
                // row. For example, with no hidden row and outside India, mobile data sits at 15 -
                // 1 - 1 = 13.
                final int withoutHidden = (withHidden == 1) ? 0 : 1;

                // The credit balance row only exists for India, so later rows shift up by one otherwise
                boolean isIndia = pref.getString("ONLYPHONECODE", "").compareTo(ApplicationLoader.indiaCode)==0 ? true:false;
                // Subtracted from every position after My Account. For example, Notifications is
                // at 4 in India and at 4 - 1 = 3 elsewhere.
                int indiaOptionCode = isIndia?0:1;

                // My Account is at position 1 in every layout, because both optional rows come
                // after it.
                if(position==1){
                    intent = new Intent(getContext(), MyAccountActivity.class);
                }
                else if(isIndia && position==2){
                    intent = new Intent(getContext(), CreditBalanceActivity.class);
                }
                else if (position == 4-indiaOptionCode) {
                    intent = new Intent(getContext(), SettingNotificationActivity.class);
                } else if (position == 5-indiaOptionCode) {
                    intent = new Intent(getContext(), PassCodeActivity.class);
                } else if (position == 6-indiaOptionCode) {
                    // The same preferences file as the pref field, reopened locally for the
                    // listeners below.
                    SharedPreferences prefs = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq",Context.MODE_PRIVATE);

                    // A one-element array lets the anonymous listeners change the flag, since they
                    // can only capture effectively final locals. Done persists and restarts only
                    // if a radio item was actually tapped.
                    final boolean[] languageChanged = {false};

                    AlertDialog.Builder builder;
                    // Devices up to KitKat get the default dialog theme, and later ones use
                    // R.style.MyAppDialog. Every dialog in this class repeats the same split.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        builder = new AlertDialog.Builder(getActivity());
                    } else {
                        builder = new AlertDialog.Builder(getActivity(), R.style.MyAppDialog);
                    }

                    builder.setTitle(getString(R.string.lanuage));
                    // Back and outside touches cannot close the dialog, so the user must choose
                    // Cancel or Done. As a result, a locale preview from the radio listener is
                    // always either reverted or possibly persisted.
                    builder.setCancelable(false);
                    // The stored index (0 English, 1 Hindi) preselects the matching radio item.
                    final int language = prefs.getInt("language", 0);
                    builder.setSingleChoiceItems(new CharSequence[]{getString(R.string.english), getString(R.string.hindi)}, language,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    if (which == 0) {
                                        currentPosition = 0;
                                        currentLanguage = "en";
                                        fullLanguage = getString(R.string.english);

                                    } else if (which == 1) {
                                        currentPosition = 1;
                                        currentLanguage = "hi";
                                        fullLanguage = getString(R.string.hindi);
                                    }

                                    // Marks that a choice was made, so Done knows there is
                                    // something to save.
                                    languageChanged[0] = true;

                                    // Applies the locale at once, both as the JVM default and to
                                    // the activity's resources, so strings loaded afterwards use
                                    // the new language. Nothing is saved to preferences at this
                                    // point.
                                    Locale locale = new Locale(currentLanguage);
                                    Locale.setDefault(locale);
                                    Configuration config = new Configuration();
                                    config.locale = locale;
                                    getActivity().getResources().updateConfiguration(config, getResources().getDisplayMetrics());

                                }
                            });
                    builder.setNeutralButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Cancel rereads the saved language (defaults "en", English,
                                    // 0) and reapplies that locale, which undoes any preview. It
                                    // then resets the three fields to match.
                                    SharedPreferences prefs = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq",Context.MODE_PRIVATE);
                                    String languageName = prefs.getString("languageName","en");
                                    String fullLanguageName = prefs.getString("fullLanName", getString(R.string.english));
                                    int language = prefs.getInt("language", 0);


                                    Locale locale = new Locale(languageName);
                                    Locale.setDefault(locale);
                                    Configuration config = new Configuration();
                                    config.locale = locale;
                                    getActivity().getResources().updateConfiguration(config, getResources().getDisplayMetrics());

                                    currentPosition = language;
                                    currentLanguage = languageName;
                                    fullLanguage = fullLanguageName;
                                }
                            });
                    builder.setPositiveButton(getString(R.string.done),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Done saves the three values only when a radio item was
                                    // tapped. It then relaunches MainScreenActivity in a new task
                                    // with a "toOpen" extra. CLEAR_TASK together with NEW_TASK
                                    // removes the existing activities, so every screen is rebuilt
                                    // in the new locale. The current activity is then finished.
                                    if(languageChanged[0]) {
                                        ApplicationLoader.editSharedInt("language", currentPosition);
                                        ApplicationLoader.editSharedString("languageName", currentLanguage);
                                        ApplicationLoader.editSharedString("fullLanName", fullLanguage);

                                        Intent i = new Intent(getActivity(), MainScreenActivity.class);
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        i.putExtra("toOpen", "MyAccountActivity");
                                        startActivity(i);
                                        getActivity().finish();
                                    }
                                }
                            });
                    builder.show();
                    return;
                }
                else if(position==7-indiaOptionCode){
                    intent = new Intent(getContext(), ChatBackgroundActivity.class);
                }
                else if (position == 9-indiaOptionCode) {
                    SharedPreferences prefs =
                            ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq",
                                    Context.MODE_PRIVATE);
                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        builder = new AlertDialog.Builder(getActivity());
                    } else {
                        builder = new AlertDialog.Builder(getActivity(), R.style.MyAppDialog);
                    }

                    builder.setTitle(getString(R.string.lastSeen));
                    builder.setCancelable(false);
                    // Maps the stored string to a radio index: "all" gives 0, "contacts" gives 1,
                    // and anything else, including "none", gives 2. The field is seeded as well,
                    // so pressing Done without touching the radio resends the current value.
                    int checkedItem = prefs.getString("lastSeenValue","all").compareTo("all")==0?0:prefs.getString("lastSeenValue","all").compareTo("contacts")==0?1:2;
                    lastSeenValue = checkedItem;
                    // The item order here must stay in step with the index-to-string mapping in
                    // the Done handler.
                    builder.setSingleChoiceItems(
                            new CharSequence[]{getString(R.string.everyOne), getString(R.string.all), getString(R.string.noBody)},

                            checkedItem,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    lastSeenValue = which;
                                }

                            });
                    // Cancel only closes the dialog. The stored value stays the same, and the
                    // field is reseeded the next time the dialog opens.
                    builder.setNeutralButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            });
                    builder.setPositiveButton(getString(R.string.done),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Index to string: 0 is "all", 1 is "contacts", 2 is "none".
                                    // For example, choosing the third item gives which = 2 and
                                    // strValue "none". Index 2 is also passed along and becomes
                                    // "lastSeenShown" if the request succeeds.
                                    String strValue = "";
                                    if(lastSeenValue==0)
                                        strValue = "all";
                                    else if(lastSeenValue==1)
                                        strValue = "contacts";
                                    else if(lastSeenValue==2)
                                        strValue = "none";

                                    // Defaults to true when the key has never been written.
                                    boolean confirm = prefs.getBoolean("autoConfirm",true);

                                    // Runs on the thread-pool executor, so it does not queue
                                    // behind other AsyncTasks on the default serial executor. The
                                    // URL is the only parameter. It is passed as a String[]
                                    // because doInBackground casts its parameters to that type.
                                    new ChangeLastSeen(strValue,lastSeenValue, confirm,prefs).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{ApplicationLoader.getLink() + "user/update"});

                                }
                            });
                    builder.show();
                    return;
                }
                else if (position == 10-indiaOptionCode) {
                    SharedPreferences prefs =
                            ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq",
                                    Context.MODE_PRIVATE);
                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        builder = new AlertDialog.Builder(getActivity());
                    } else {
                        builder = new AlertDialog.Builder(getActivity(), R.style.MyAppDialog);
                    }

                    builder.setTitle(getString(R.string.profilePhoto));
                    builder.setCancelable(false);
                    // Same string-to-index mapping as the last-seen dialog, applied to
                    // "profileValue". Seeding the field means Done without a tap resends the
                    // stored choice.
                    int checkedItem = prefs.getString("profileValue","all").compareTo("all")==0?0:prefs.getString("profileValue","all").compareTo("contacts")==0?1:2;
                    profileValue = checkedItem;
                    builder.setSingleChoiceItems(
                            new CharSequence[]{getString(R.string.everyOne), getString(R.string.all), getString(R.string.noBody)},

                            checkedItem,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    profileValue = which;
                                }

                            });
                    builder.setNeutralButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            });
                    builder.setPositiveButton(getString(R.string.done),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The same 0/1/2 to "all"/"contacts"/"none" mapping as the
                                    // other privacy dialogs.
                                    String strValue = "";
                                    if(profileValue==0)
                                        strValue = "all";
                                    else if(profileValue==1)
                                        strValue = "contacts";
                                    else if(profileValue==2)
                                        strValue = "none";
                                    boolean confirm = prefs.getBoolean("autoConfirm",true);

                                    // Same execution pattern as the last-seen update. The index
                                    // passed here becomes "profileShown" if the server answers
                                    // 200.
                                    new ChangeProfile(strValue,profileValue,confirm,prefs).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{ApplicationLoader.getLink() + "user/update"});

                                }
                            });
                    builder.show();
                    return;
                }
                else if (position == 11-indiaOptionCode) {
                    SharedPreferences prefs =
                            ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq",
                                    Context.MODE_PRIVATE);
                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        builder = new AlertDialog.Builder(getActivity());
                    } else {
                        builder = new AlertDialog.Builder(getActivity(), R.style.MyAppDialog);
                    }

                    builder.setTitle(getString(R.string.status));
                    builder.setCancelable(false);
                    // Same mapping again, reading "statusShownValue". A missing key counts as
                    // "all", which is index 0.
                    int checkedItem = prefs.getString("statusShownValue","all").compareTo("all")==0?0:prefs.getString("statusShownValue","all").compareTo("contacts")==0?1:2;
                    statusValue = checkedItem;
                    builder.setSingleChoiceItems(
                            new CharSequence[]{getString(R.string.everyOne), getString(R.string.all), getString(R.string.noBody)},

                            checkedItem,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    statusValue = which;
                                }

                            });
                    builder.setNeutralButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            });
                    builder.setPositiveButton(getString(R.string.done),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    String strValue = "";
                                    if(statusValue==0)
                                        strValue = "all";
                                    else if(statusValue==1)
                                        strValue = "contacts";
                                    else if(statusValue==2)
                                        strValue = "none";

                                    boolean confirm = prefs.getBoolean("autoConfirm",true);

                                    // Same execution pattern. The index becomes "statusShown" if
                                    // the request succeeds.
                                    new ChangeStatusShown(strValue,statusValue,confirm,prefs).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{ApplicationLoader.getLink() + "user/update"});

                                }
                            });
                    builder.show();
                    return;
                }
                else if(position==12-indiaOptionCode){
                    intent = new Intent(getContext(), BlockListActivity.class);
                }
                else if (position == (13 - indiaOptionCode)) {
                    // Checks the hidden-chat flag again. Without that row, this position belongs
                    // to the media-download header, so the tap shows the hideMsgSetting toast and
                    // returns instead of opening HiddenModeActivity.
                    if (!ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE).getBoolean("hideChatPasswordSet", false)) {
                        Toast.makeText(getActivity(), getString(R.string.hideMsgSetting), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    intent = new Intent(getContext(), HiddenModeActivity.class);
                }
                else if (position == (15 - withoutHidden - indiaOptionCode)) {
                    SharedPreferences prefs =
                            ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq",
                                    Context.MODE_PRIVATE);
                    // The checkbox states are seeded from preferences. A missing key falls back to
                    // the matching field, which is 0 on first use, so that type starts unchecked.
                    // Any nonzero value counts as checked.
                    int photo = prefs.getInt("mobiledata_Photo", MOBILEDATA_Photo);
                    int video = prefs.getInt("mobiledata_Video", MOBILEDATA_Video);
                    int file = prefs.getInt("mobiledata_File", MOBILEDATA_File);
                    int audio = prefs.getInt("mobiledata_Audio", MOBILEDATA_Audio);
                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        builder = new AlertDialog.Builder(getActivity());
                    } else {
                        builder = new AlertDialog.Builder(getActivity(), R.style.MyAppDialog);
                    }
                    builder.setTitle(getString(R.string.mobileData));
                    // Items are in the order photo, video, file, audio, and which indexes this
                    // order. So 2 means file and 3 means audio, which differs from the field
                    // declaration order.
                    builder.setMultiChoiceItems(
                            new CharSequence[]{getString(R.string.sentPhoto), getString(R.string.sentVideo), getString(R.string.sentFile), getString(R.string.sentAudio)},
                            new boolean[]{photo == 0 ? false : true, video == 0 ? false : true, file == 0 ? false : true, audio == 0 ? false : true},
                            new DialogInterface.OnMultiChoiceClickListener() {
                                // Every checkbox tap is saved immediately, and the OK button only
                                // closes the dialog. For example, unchecking Video writes 0 to
                                // "mobiledata_Video" and an empty label to "mobilestr_video".
                                public void onClick(DialogInterface dialog, int which,
                                                    boolean isChecked) {
                                    int value;
                                    String strValue = "", labelPref, labelStrPref;
                                    if (isChecked) {
                                        value = 1;
                                    } else {
                                        value = 0;
                                    }
                                    if (which == 0) {
                                        MOBILEDATA_Photo = value;
                                        mobiledatastrphoto = isChecked ? getString(R.string.sentPhoto) : "";

                                        labelPref = "mobiledata_Photo";
                                        labelStrPref = "mobilestr_photo";
                                        value = MOBILEDATA_Photo;
                                        strValue = mobiledatastrphoto;
                                    } else if (which == 1) {
                                        MOBILEDATA_Video = value;
                                        mobiledatastrvideo = isChecked ? getString(R.string.sentVideo) : "";

                                        labelPref = "mobiledata_Video";
                                        labelStrPref = "mobilestr_video";
                                        value = MOBILEDATA_Video;
                                        strValue = mobiledatastrvideo;
                                    } else if (which == 2) {
                                        MOBILEDATA_File = value;
                                        mobiledatastrFile = isChecked ? getString(R.string.sentFile) : "";

                                        labelPref = "mobiledata_File";
                                        labelStrPref = "mobilestr_file";
                                        value = MOBILEDATA_File;
                                        strValue = mobiledatastrFile;
                                    } else if (which == 3) {
                                        MOBILEDATA_Audio = value;
                                        mobiledatastrAudio = isChecked ? getString(R.string.sentAudio) : "";

                                        labelPref = "mobiledata_Audio";
                                        labelStrPref = "mobilestr_audio";
                                        value = MOBILEDATA_Audio;
                                        strValue = mobiledatastrAudio;
                                    } else {
                                        // Makes sure labelPref and labelStrPref are assigned
                                        // before use. The dialog has exactly four items, so which
                                        // never reaches this branch.
                                        return;
                                    }
                                    // Writes the int toggle and its label under two keys in a
                                    // single ApplicationLoader call.
                                    ApplicationLoader.editSharedIntAndString(labelPref, labelStrPref, value, strValue);
                                }
                            });
                    // Closes the dialog only, because each toggle has already been saved by the
                    // listener above.
                    builder.setNegativeButton(getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            });
                    builder.show();
                    return;
                }
                else if (position == (16 - withoutHidden - indiaOptionCode)) {

                    SharedPreferences prefs =
                            ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq",
                                    Context.MODE_PRIVATE);
                    // Same seeding as the mobile-data dialog, using the "wifi_" keys with the
                    // WIFI_ fields as fallbacks.
                    int photo = prefs.getInt("wifi_Photo", WIFI_Photo);
                    int video = prefs.getInt("wifi_Video", WIFI_Video);
                    int file = prefs.getInt("wifi_File", WIFI_File);
                    int audio = prefs.getInt("wifi_Audio", WIFI_Audio);
                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        builder = new AlertDialog.Builder(getActivity());
                    } else {
                        builder = new AlertDialog.Builder(getActivity(), R.style.MyAppDialog);
                    }
                    builder.setTitle(getString(R.string.wifi));
                    builder.setMultiChoiceItems(
                            new CharSequence[]{getString(R.string.sentPhoto), getString(R.string.sentVideo), getString(R.string.sentFile), getString(R.string.sentAudio)},
                            new boolean[]{photo == 0 ? false : true, video == 0 ? false : true, file == 0 ? false : true, audio == 0 ? false : true},
                            new DialogInterface.OnMultiChoiceClickListener() {
                                // Same immediate-save logic as the mobile-data dialog, written to
                                // the "wifi_" and "wifistr_" keys. For example, checking Photo
                                // writes 1 and the sentPhoto label.
                                public void onClick(DialogInterface dialog, int which, boolean isChecked) {

                                    int value;
                                    String strValue = "", labelPref, labelStrPref;
                                    if (isChecked) {
                                        value = 1;
                                    } else {
                                        value = 0;
                                    }
                                    if (which == 0) {
                                        WIFI_Photo = value;
                                        wifistrphoto = isChecked ? getString(R.string.sentPhoto) : "";

                                        labelPref = "wifi_Photo";
                                        labelStrPref = "wifistr_photo";
                                        value = WIFI_Photo;
                                        strValue = wifistrphoto;
                                    } else if (which == 1) {
                                        WIFI_Video = value;
                                        wifistrvideo = isChecked ? getString(R.string.sentVideo) : "";

                                        labelPref = "wifi_Video";
                                        labelStrPref = "wifistr_video";
                                        value = WIFI_Video;
                                        strValue = wifistrvideo;
                                    } else if (which == 2) {
                                        WIFI_File = value;
                                        wifistrFile = isChecked ? getString(R.string.sentFile) : "";

                                        labelPref = "wifi_File";
                                        labelStrPref = "wifistr_file";
                                        value = WIFI_File;
                                        strValue = wifistrFile;
                                    } else if (which == 3) {
                                        WIFI_Audio = value;
                                        wifistrAudio = isChecked ? getString(R.string.sentAudio) : "";

                                        labelPref = "wifi_Audio";
                                        labelStrPref = "wifistr_audio";
                                        value = WIFI_Audio;
                                        strValue = wifistrAudio;
                                    } else {
                                        return;
                                    }
                                    ApplicationLoader.editSharedIntAndString(labelPref, labelStrPref, value, strValue);

                                }
                            });
                    builder.setNegativeButton(getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            });
                    builder.show();
                    return;
                }
                else if (position == (17 - withoutHidden - indiaOptionCode)) {
                    SharedPreferences prefs =
                            ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq",
                                    Context.MODE_PRIVATE);
                    // Same seeding again, using the "roam_" keys with the ROAMING_ fields as
                    // fallbacks.
                    int photo = prefs.getInt("roam_Photo", ROAMING_Photo);
                    int video = prefs.getInt("roam_Video", ROAMING_Video);
                    int file = prefs.getInt("roam_File", ROAMING_File);
                    int audio = prefs.getInt("roam_Audio", ROAMING_Audio);
                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        builder = new AlertDialog.Builder(getActivity());
                    } else {
                        builder = new AlertDialog.Builder(getActivity(), R.style.MyAppDialog);
                    }
                    builder.setTitle(getString(R.string.roaming));
                    builder.setMultiChoiceItems(
                            new CharSequence[]{getString(R.string.sentPhoto), getString(R.string.sentVideo), getString(R.string.sentFile), getString(R.string.sentAudio)},
                            new boolean[]{photo == 0 ? false : true, video == 0 ? false : true, file == 0 ? false : true, audio == 0 ? false : true},
                            new DialogInterface.OnMultiChoiceClickListener() {
                                // Same immediate-save logic, written to the "roam_" and "roamstr_"
                                // keys, with indices 0 to 3 meaning photo, video, file and audio.
                                public void onClick(DialogInterface dialog, int which, boolean isChecked) {

                                    int value;
                                    String strValue = "", labelPref, labelStrPref;
                                    if (isChecked) {
                                        value = 1;
                                    } else {
                                        value = 0;
                                    }

                                    if (which == 0) {
                                        ROAMING_Photo = value;
                                        roamstrphoto = isChecked ? getString(R.string.sentPhoto) : "";

                                        labelPref = "roam_Photo";
                                        labelStrPref = "roamstr_photo";
                                        value = ROAMING_Photo;
                                        strValue = roamstrphoto;
                                    } else if (which == 1) {
                                        ROAMING_Video = value;
                                        roamstrvideo = isChecked ? getString(R.string.sentVideo) : "";

                                        labelPref = "roam_Video";
                                        labelStrPref = "roamstr_video";
                                        value = ROAMING_Video;
                                        strValue = roamstrvideo;
                                    } else if (which == 2) {
                                        ROAMING_File = value;
                                        roamstrFile = isChecked ? getString(R.string.sentFile) : "";

                                        labelPref = "roam_File";
                                        labelStrPref = "roamstr_file";
                                        value = ROAMING_File;
                                        strValue = roamstrFile;
                                    } else if (which == 3) {
                                        ROAMING_Audio = value;
                                        roamstrAudio = isChecked ? getString(R.string.sentAudio) : "";

                                        labelPref = "roam_Audio";
                                        labelStrPref = "roamstr_audio";
                                        value = ROAMING_Audio;
                                        strValue = roamstrAudio;
                                    } else {
                                        return;
                                    }
                                    ApplicationLoader.editSharedIntAndString(labelPref, labelStrPref, value, strValue);

                                }
                            });
                    builder.setNegativeButton(getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            });
                    builder.show();
                    return;
                }
                else if (position == (20 - withoutHidden - indiaOptionCode)) {
                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        builder = new AlertDialog.Builder(getActivity());
                    } else {
                        builder = new AlertDialog.Builder(getActivity(), R.style.MyAppDialog);
                    }
                    builder.setTitle(getString(R.string.messageFontSize));

                    SharedPreferences prefs = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq",Context.MODE_PRIVATE);
                    // The picker allows 14 to 30 and preselects the stored "font", or 16 when the
                    // key has never been written.
                    final NumberPicker fontPicker = new NumberPicker(getActivity());

                    int number = prefs.getInt("font", 16);

                    fontPicker.setMinValue(14);
                    fontPicker.setMaxValue(30);
                    // Stops the picker's inner text field from taking focus, so the value can only
                    // be changed by scrolling, not by typing.
                    fontPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                    fontPicker.setValue(number);
                    builder.setView(fontPicker);
                    builder.setNegativeButton(getString(R.string.done),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    SharedPreferences prefs =
                                            ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq",Context.MODE_PRIVATE);
                                    // apply writes to disk asynchronously but updates the
                                    // in-memory preferences immediately, so the getInt just below
                                    // already returns the new value.
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putInt("font", fontPicker.getValue());
                                    editor.apply();

                                    // Refreshes only the tapped row. The list position minus the
                                    // first visible position gives the child index among the
                                    // visible views; for example, position 20 with first visible
                                    // 12 gives child 8. That child is rebound through the adapter,
                                    // then its subtitle is overwritten with the size, for example
                                    // "18 dp" for 18.
                                    View v1 = settingListView.getChildAt(position -
                                            settingListView.getFirstVisiblePosition());

                                    settingListView.getAdapter().getView(position, v1, settingListView);

                                    int newNumber = prefs.getInt("font", 16);

                                    TextView fontView = (TextView)v1.findViewById(R.id.list_item_entry_subtitle);

                                    String newTitle = String.valueOf(newNumber)+" dp";
                                    fontView.setText(newTitle);

                                }
                            });
                    builder.show();
                    return;
                }
                else if(position==23-withoutHidden-indiaOptionCode){
                    // Credits screen, the first support row. It shifts with both optional-row
                    // offsets.
                    intent = new Intent(getContext(), CreditScreenActivity.class);
                }
                else if (position == 24-withoutHidden-indiaOptionCode) {
                    // Shows a confirmation before sending mail, and returns because no intent is
                    // launched here.
                    popup(getActivity(),getString(R.string.supportMsg));
                    return;
                } else if (position == 25-withoutHidden-indiaOptionCode) {
                    // Opens the faqLink string with ACTION_VIEW and the browsable category, so any
                    // app that can handle that link may open it.
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(Uri.parse(getString(R.string.faqLink)));
                } else {
                    // Catches every position no branch matched, so startActivity is never reached
                    // with a null intent.
                    return;
                }
                // The single launch point for every branch that assigned an intent.
                startActivity(intent);
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Puts the navigation drawer back to unlocked through the static
        // FragmentDrawer.mDrawerLayout when this screen detaches, before the superclass runs.
        FragmentDrawer.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        super.onDetach();
    }

    /**
     * Asks before sending a support email. Send opens an app chooser for an ACTION_SENDTO mailto
     * URI addressed to Constant.supportUrl with the subject "Support query", and Cancel only
     * closes the dialog. The title is read through ctx, while the builder is themed from
     * getActivity(); the only caller passes getActivity() for ctx.
     */
    public void popup(final Context ctx, String str) {

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            builder = new AlertDialog.Builder(getActivity());
        } else {
            builder = new AlertDialog.Builder(getActivity(), R.style.MyAppDialog);
        }
        builder.setTitle(ctx.getString(R.string.app_name));

        builder.setMessage(str);
        builder.setPositiveButton(ApplicationLoader.getContext().getString(R.string.send),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto",Constant.supportUrl, null));

                        email.putExtra(Intent.EXTRA_SUBJECT, "Support query");
                        startActivity(Intent.createChooser(email, "Send email..."));

                    }
                });
        builder.setNegativeButton(ApplicationLoader.getContext().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });

        builder.show();
    }

    /**
     * Wraps postLastSeen in the AsyncTask lifecycle. onPreExecute runs on the main thread and
     * shows the progress dialog, doInBackground runs on a pool thread and sends the request, and
     * onPostExecute returns to the main thread to dismiss the dialog. The constructor takes the
     * dialog's choices, so later changes to the outer fields do not affect a request already
     * started.
     */
    private class ChangeLastSeen extends AsyncTask {

        private final String value;
        private final boolean autoConfirm;
        private final SharedPreferences preferences;
        /**
         * Hides the outer field of the same name. The request uses this copy, which is fixed when
         * the task is created.
         */
        private final int lastSeenValue;

        public ChangeLastSeen(String value, int lastSeenValue, boolean confirm, SharedPreferences prefrences) {
            this.value = value;
            this.lastSeenValue = lastSeenValue;
            autoConfirm = confirm;
            preferences = prefrences;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected String requestLastSeen(String... urls) {
            return postLastSeen(urls[0], value, lastSeenValue,autoConfirm,preferences);
        }

        /**
         * Dismisses the shared dialog whatever the result, including a null result. Any exception
         * from dismiss is swallowed, for example when the hosting window is already gone.
         */
        protected void hideProgressDialog(String result) {
            try {
                if (pDialog != null && pDialog.isShowing())
                    pDialog.dismiss();
            } catch (Exception ex) {
            }

        }

        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected Object doInBackground(Object[] params) {
            // The cast works because the caller passes a String[] as the varargs array; any other
            // array type would fail with a ClassCastException here.
            return requestLastSeen((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {

            hideProgressDialog((String) result);
        }

        @Override
        protected void onPreExecute() {
            // Creates a new dialog each time and stores it in pDialog, replacing any earlier one.
            // It runs on the main thread, so getActivity() must not be null when the task starts.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                pDialog = new ProgressDialog(getActivity());
            } else {
                pDialog = new ProgressDialog(getActivity(), R.style.MyAppDialog);
            }
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.setMessage(getActivity().getString(R.string.pleaseWait));
            pDialog.show();
            super.onPreExecute();
        }
    }

    /**
     * Same lifecycle as ChangeLastSeen, but it sends the profile-photo choice through postProfile.
     */
    private class ChangeProfile extends AsyncTask {

        private final String value;
        private final boolean autoConfirm;
        private final SharedPreferences preferences;
        private final int profileValue;

        public ChangeProfile(String value, int profileValue,boolean confirm, SharedPreferences prefrences) {
            this.value = value;
            this.profileValue = profileValue;
            autoConfirm = confirm;
            preferences = prefrences;
        }

        /**
         * The index and value were captured in the constructor, so the request matches the choice
         * made when Done was pressed.
         */
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected String requestProfile(String... urls) {
            return postProfile(urls[0], value, profileValue,autoConfirm,preferences);
        }

        /**
         * Same dismissal as ChangeLastSeen. The result is not consulted, so a failed request
         * closes the dialog without showing any message.
         */
        protected void hideProgressDialog(String result) {
            try {
                if (pDialog != null && pDialog.isShowing())
                    pDialog.dismiss();
            } catch (Exception ex) {
            }

        }

        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected Object doInBackground(Object[] params) {
            // As in ChangeLastSeen, the cast relies on the caller passing a String[] holding the
            // update URL.
            return requestProfile((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {

            hideProgressDialog((String) result);
        }

        @Override
        protected void onPreExecute() {
            // Replaces the shared progress dialog before the background request starts.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                pDialog = new ProgressDialog(getActivity());
            } else {
                pDialog = new ProgressDialog(getActivity(), R.style.MyAppDialog);
            }
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.setMessage(getActivity().getString(R.string.pleaseWait));
            pDialog.show();
            super.onPreExecute();
        }
    }

    /**
     * Same lifecycle as ChangeLastSeen, but it sends the status-visibility choice through
     * postStatusShown.
     */
    private class ChangeStatusShown extends AsyncTask {

        private final String value;
        private final boolean autoConfirm;
        private final SharedPreferences preferences;
        private final int statusValue;

        public ChangeStatusShown(String value, int statusValue,boolean confirm, SharedPreferences prefrences) {
            this.value = value;
            this.statusValue = statusValue;
            autoConfirm = confirm;
            preferences = prefrences;
        }

        /**
         * Passes the captured value and index, so a later change to the outer statusValue does not
         * affect this request.
         */
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected String requestStatusShown(String... urls) {
            return postStatusShown(urls[0], value, statusValue,autoConfirm,preferences);
        }

        /**
         * Same dismissal as the other two tasks, with exceptions from dismiss swallowed.
         */
        protected void hideProgressDialog(String result) {
            try {
                if (pDialog != null && pDialog.isShowing())
                    pDialog.dismiss();
            } catch (Exception ex) {
            }

        }

        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected Object doInBackground(Object[] params) {
            // The cast relies on the single-URL String[] built in the status dialog's Done
            // handler.
            return requestStatusShown((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {

            hideProgressDialog((String) result);
        }

        @Override
        protected void onPreExecute() {
            // Same dialog setup as the other tasks: not cancelable, indeterminate, with the
            // pleaseWait message.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                pDialog = new ProgressDialog(getActivity());
            } else {
                pDialog = new ProgressDialog(getActivity(), R.style.MyAppDialog);
            }
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.setMessage(getActivity().getString(R.string.pleaseWait));
            pDialog.show();
            super.onPreExecute();
        }
    }
}
