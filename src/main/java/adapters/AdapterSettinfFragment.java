/*
 * Builds the settings list from section headers and entries and saves switch changes. getView
 * picks a header row, a flag row, or an entry row with icon, title, optional summary and switch.
 * Send-on-enter and save-to-gallery switches write straight to preferences. The auto-confirm
 * switch starts ChangeConfirm, which shows a blocking progress dialog and posts the privacy
 * settings through postAutoConfirm on a pool thread, storing the new value only on HTTP 200.
 * Entries are recognised by comparing their titles to localized string resources.
 */
package adapters;

import Interfaces.ItemForSettingFragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.ralvatia.onemessenger.R;

import datastore.EntryItemSettingFragment;
import datastore.SectionItemSettingfragment;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import utils.ApplicationLoader;
import utils.ConnectionDetector;

public class AdapterSettinfFragment extends ArrayAdapter<ItemForSettingFragment> {

    private final Context context;
    private final ArrayList<ItemForSettingFragment> items;
    private final SharedPreferences preferences;
    private final LayoutInflater vi;
    /**
     * ChangeConfirm creates this dialog in onPreExecute and dismisses it in onPostExecute, so the
     * field always points at the most recently started task's dialog.
     */
    private ProgressDialog pDialog;

    public AdapterSettinfFragment(Context context, ArrayList<ItemForSettingFragment> data) {
        super(context, 0, data);
        this.items = data;
        this.context = context;
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
        vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Writes with apply, which updates the in-memory values at once and saves to disk
     * asynchronously; it is called both from the switch listener and from the background request.
     */
    private void editSharedPref(String key, Boolean value) {
        SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private String postAutoConfirm(String url, boolean isChecked) {
        try {
            JSONObject params = new JSONObject();
            params.put("autoConfirm", isChecked);
            String profileValue = preferences.getString("profileValue", "all");
            String statusShownValue = preferences.getString("statusShownValue", "all");
            String lastSeenValue = preferences.getString("lastSeenValue", "all");
            params.put("showProfilePic", profileValue);
            params.put("showStatus", statusShownValue);
            params.put("showOnline", lastSeenValue);

            String json = params.toString();

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, json);

            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("appId", preferences.getString("appId", ""))
                    .addHeader("uid", preferences.getString("uid", ""))
                    .post(body)
                    .build();
            Response response = client.newCall(request).execute();
            if (response != null) {
                // Only a 200 response updates the local autoConfirm flag; any other code leaves
                // the stored value as it was.
                if (response.code() == 200) {
                    editSharedPref("autoConfirm", isChecked);
                }
            }
            if (response != null) {
                // Closing releases the response body and its connection.
                response.close();
            }

        } catch (Exception e) {
            ApplicationLoader.trackException(e);
        }
        return "";
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ItemForSettingFragment i = items.get(position);
        if (i != null) {
            // Items report their kind through isSection and are then cast to the matching concrete
            // class, so an item whose flag disagrees with its class throws ClassCastException.
            if (i.isSection()) {
                SectionItemSettingfragment si = (SectionItemSettingfragment) i;
                // convertView is ignored and a fresh row is inflated on every call, so a recycled
                // view of another layout type is never reused.
                convertView = vi.inflate(R.layout.item_section_setting, parent, false);

                // Header rows drop click and long-click handling so they act as plain labels.
                convertView.setOnClickListener(null);
                convertView.setOnLongClickListener(null);
                convertView.setLongClickable(false);

                final TextView sectionView = (TextView) convertView.findViewById(R.id.list_ssection_title);
                sectionView.setText(si.getTitle());

            } else {

                final EntryItemSettingFragment entry = (EntryItemSettingFragment) i;
                if (entry.isFlag) {
                    convertView = vi.inflate(R.layout.setting_below_item, parent, false);
                    TextView flag = (TextView) convertView.findViewById(R.id.flag);
                    // The flag label is shown only when the saved phone code equals
                    // ApplicationLoader.indiaCode.
                    if (preferences.getString("ONLYPHONECODE", "").compareTo(ApplicationLoader.indiaCode) == 0) {
                        flag.setVisibility(View.VISIBLE);
                    } else {
                        flag.setVisibility(View.GONE);
                    }
                } else {
                    convertView = vi.inflate(R.layout.item_entry_setting, parent, false);
                    final SwitchCompat aSwitch = (SwitchCompat) convertView.findViewById(R.id.toggleButton1);
                    final TextView title = (TextView) convertView.findViewById(R.id.list_item_entry_title);
                    final TextView summary = (TextView) convertView.findViewById(R.id.list_item_entry_subtitle);
                    final ImageView img = (ImageView) convertView.findViewById(R.id.img);
                    final ImageView arrow = (ImageView) convertView.findViewById(R.id.arrow);
                    // Each switch gets its checked state before the listener is attached, so these
                    // setChecked calls do not write preferences. Auto-confirm defaults to true and
                    // the other two to false. Titles matching none of the three keep the layout's
                    // own switch visibility.
                    if (entry.title.compareTo(context.getString(R.string.sendEnter)) == 0) {
                        boolean isSend = preferences.getBoolean("Key_send", false);
                        aSwitch.setChecked(isSend);
                        aSwitch.setVisibility(View.VISIBLE);
                        arrow.setVisibility(View.GONE);
                    } else if (entry.title.compareTo(context.getString(R.string.saveGallery)) == 0) {
                        boolean isSave = preferences.getBoolean("Key_save", false);
                        aSwitch.setChecked(isSave);
                        aSwitch.setVisibility(View.VISIBLE);
                        arrow.setVisibility(View.GONE);
                    } else if (entry.title.compareTo(context.getString(R.string.autoConfirmChatRequest)) == 0) {
                        boolean isSwitchOn = preferences.getBoolean("autoConfirm", true);
                        aSwitch.setChecked(isSwitchOn);
                        aSwitch.setVisibility(View.VISIBLE);
                        arrow.setVisibility(View.GONE);
                    }
                    // Works out which setting the row controls from its title each time the switch
                    // is toggled.
                    aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (entry.title.compareTo(context.getString(R.string.sendEnter)) == 0) {
                                editSharedPref("Key_send", isChecked);
                            } else if (entry.title.compareTo(context.getString(R.string.saveGallery)) == 0) {
                                editSharedPref("Key_save", isChecked);
                            } else if (entry.title.compareTo(context.getString(R.string.autoConfirmChatRequest)) == 0) {
                                // When offline, a toast is shown and the switch is set back to the
                                // stored autoConfirm value instead of sending a request.
                                if (ConnectionDetector.isOnline(context)) {
                                    // Runs on the thread-pool executor so it does not queue behind
                                    // other AsyncTasks; the URL is the app link plus
                                    // "user/update".
                                    new ChangeConfirm(isChecked, context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{ApplicationLoader.getLink() + "user/update"});
                                } else {
                                    Toast.makeText(context, context.getString(R.string.pleaseCheckConnectivity), Toast.LENGTH_SHORT).show();
                                    boolean isSwitchOn = preferences.getBoolean("autoConfirm", true);
                                    aSwitch.setChecked(isSwitchOn);
                                }
                            }
                        }
                    });

                    img.setBackgroundResource(entry.icon);
                    title.setText(entry.title);

                    // The language and text-size rows show their current value as a summary: the
                    // stored full language name (default English) or the font size with " dp",
                    // e.g. "16 dp" when unset.
                    if (entry.title.equals(context.getString(R.string.lanuage))) {
                        arrow.setVisibility(View.GONE);
                        summary.setVisibility(View.VISIBLE);
                        summary.setText(preferences.getString("fullLanName", context.getString(R.string.english)));
                    } else if (entry.title.equals(context.getString(R.string.messageTextSize))) {
                        arrow.setVisibility(View.GONE);
                        summary.setVisibility(View.VISIBLE);
                        int f = preferences.getInt("font", 16);
                        summary.setText(f + " dp");
                    } else {
                        summary.setVisibility(View.GONE);
                    }
                }
            }
        }
        return convertView;
    }

    /**
     * Uses a raw AsyncTask: params arrive as Object[] and are cast to String[], and the result is
     * cast back to String in onPostExecute.
     */
    private class ChangeConfirm extends AsyncTask {
        private final boolean isChecked;
        private final Context context;

        public ChangeConfirm(boolean isChecked, Context context) {
            this.isChecked = isChecked;
            this.context = context;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected Object doInBackground(Object[] params) {
            return postConfirmInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            dismissProgress((String) result);
        }

        @Override
        protected void onPreExecute() {
            // API 19 and below use the default dialog theme; newer versions use MyAppDialog.
            if (Build.VERSION.SDK_INT <= 19) {
                pDialog = new ProgressDialog(context);
            } else {
                pDialog = new ProgressDialog(context, R.style.MyAppDialog);
            }

            pDialog.setIndeterminate(true);
            // The dialog cannot be cancelled, so the user waits until the request finishes or
            // times out.
            pDialog.setCancelable(false);
            pDialog.setMessage(context.getString(R.string.pleaseWait));
            pDialog.show();


            super.onPreExecute();
        }

        /**
         * Errors while dismissing, such as a dialog whose window is already gone, are swallowed;
         * the result string is not used.
         */
        protected void dismissProgress(String result) {
            try {
                if (pDialog != null) {
                    if (pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                }
            } catch (Exception e) {
            }

        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected String postConfirmInBackground(String... uri) {
            // Only the first URL passed to execute is used.
            return postAutoConfirm(uri[0], isChecked);
        }
    }


}
