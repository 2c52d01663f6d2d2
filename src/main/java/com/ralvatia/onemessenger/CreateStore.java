/*
 * Lets the user choose a store handle: the typed text is trimmed and lower-cased, checked locally,
 * then sent as a GET to an availability endpoint from a background task. A 200 reply shows a
 * blinking done action and an "available" message, and a 409 reply says the handle is taken.
 * Pressing done while the box still holds the last checked name restarts the main screen with the
 * handle prefixed by "@". The listeners, the background task and the request method share the
 * fields searchHandleName, done, msgText and progressDialog.
 */
package com.ralvatia.onemessenger;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import utils.ApplicationLoader;
import utils.CompressedCode;
import utils.ConnectionDetector;

@SuppressLint("ValidFragment")
public class CreateStore extends Fragment {
    private View rootView;
    private EditText searchBox;
    private String url;
    private TextView done;
    private ProgressDialog progressDialog;
    private SharedPreferences preferences;
    /**
     * The last name sent for checking, trimmed and lower-cased. It starts empty, and done needs
     * non-empty text equal to it, so done cannot succeed before a search has run.
     */
    private String searchHandleName = "";
    private TextView msgText, textLimit;

    @SuppressLint("ValidFragment")
    public CreateStore() {

    }

    /**
     * Uses the window token of the focused view. If no view has focus, the keyboard is left as it
     * is.
     */
    private void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This file supplies the appId and uid request headers.
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_create_handle, container, false);
        MainScreenActivity.unShown();

        // An empty click listener makes the header clickable, so taps on it are consumed instead
        // of reaching views underneath.
        RelativeLayout headerLayout = (RelativeLayout) rootView.findViewById(R.id.rl);
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        searchBox = (EditText) rootView.findViewById(R.id.search);
        msgText = (TextView) rootView.findViewById(R.id.msgText);
        textLimit = (TextView) rootView.findViewById(R.id.textLimit);
        textLimit.setText(getString(R.string.limit) + " " + 30);

        Button search = (Button) rootView.findViewById(R.id.btn_confirm);

        Toolbar myToolbar = (Toolbar) rootView.findViewById(R.id.toolbar_transparent);
        myToolbar.setLogo(R.drawable.topbar_icon);

        // On Lollipop and later these flags let the layout extend behind the status bar while
        // keeping stable insets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        searchBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the characters left out of 30 for the trimmed text, e.g. "abc" gives 27.
                // Any edit hides done and the last result, so a changed name must be checked again
                // before it can be confirmed.
                String text = searchBox.getText().toString().trim().toLowerCase();
                int i = 30 - text.length();
                textLimit.setText(getString(R.string.limit) + " " + i);
                done.setVisibility(View.GONE);
                msgText.setVisibility(View.GONE);
            }
        });

        done = (TextView) myToolbar.findViewById(R.id.done);
        done.setVisibility(View.GONE);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name must be non-empty, contain no whitespace and equal the last name sent
                // for checking. For example, searching "Shop1" stores "shop1", and confirming then
                // sends "@shop1" in the intent.
                String text = searchBox.getText().toString().trim().toLowerCase();
                if (text.length() > 0 && !text.matches(".*\\s.*")) {
                    if (text.compareTo(searchHandleName)==0) {
                        String handleName = "@" + searchBox.getText().toString().trim().toLowerCase();
                        Intent intent = new Intent(getActivity(), MainScreenActivity.class);
                        // NEW_TASK with CLEAR_TOP removes any activities stacked above an existing
                        // MainScreenActivity before it receives the extras below.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("toOpen", "makeStore");
                        intent.putExtra("handleName", handleName);
                        intent.putExtra("isMakeStore", true);
                        startActivity(intent);
                    }else {
                        done.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), getString(R.string.pleaseEnterSameName), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    done.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), getString(R.string.valationMsgHandle), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // add a listener to detect search action from the keyboard
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled and consumed here, using the same
                // validation as the search button. Any other action returns false so the default
                // handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Boolean isInternetPresent = ConnectionDetector.isOnline(getActivity());
                    msgText.setVisibility(View.GONE);
                    if (isInternetPresent) {
                        searchHandleName = searchBox.getText().toString().trim().toLowerCase();
                        // Validation order: empty text, or text with any character outside a-z,
                        // 0-9 and underscore, gives invalidHandleMsg. For example "my shop" fails
                        // here. Digits and underscores alone, such as "123", pass this check but
                        // fail the letter check, giving invalidHandleName.
                        if (searchHandleName.length() > 0 && searchHandleName.matches("^[a-z0-9_]*$")) {
                            if (searchHandleName.length() > 0 && !searchHandleName.matches(".*\\s.*") && searchHandleName.matches(".*[a-zA-Z]+.*")) {
                                // "%40" is the percent-encoded "@", so "shop1" becomes the path
                                // handle/availability/%40shop1 appended to the base link.
                                String handleStr = "%40" + searchBox.getText().toString().trim().toLowerCase();
                                url = ApplicationLoader.getLink() + ("handle" + "/availability/" + handleStr);
                                // search button clicked here
                                new CreateHandleRequest(url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                            } else if (searchHandleName.length() > 0 && searchHandleName.matches(".*\\s.*")) {
                                Toast.makeText(getActivity(), getString(R.string.valationMsgHandle), Toast.LENGTH_SHORT).show();
                            } else if (searchHandleName.length() > 0 && !searchHandleName.matches(".*[a-zA-Z]+.*")) {
                                Toast.makeText(getActivity(), getString(R.string.invalidHandleName), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.invalidHandleMsg), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.invalidHandleMsg), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        CompressedCode.popup(getActivity(), getString(R.string.no_internet));

                    }
                    return true;
                }
                return false;
            }
        });

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean isInternetPresent = ConnectionDetector.isOnline(getActivity());
                msgText.setVisibility(View.GONE);
                if (isInternetPresent) {
                    searchHandleName = searchBox.getText().toString().trim().toLowerCase();
                    // Same checks as the keyboard search action. A name that passes both regular
                    // expressions starts a new request, and each press starts another task.
                    if (searchHandleName.length() > 0 && searchHandleName.matches("^[a-z0-9_]*$")) {
                        if (searchHandleName.length() > 0 && !searchHandleName.matches(".*\\s.*") && searchHandleName.matches(".*[a-zA-Z]+.*")) {
                            String handleStr = "%40" + searchBox.getText().toString().trim().toLowerCase();
                            url = ApplicationLoader.getLink() + ("handle" + "/availability/" + handleStr);
                            // search button clicked here
                            new CreateHandleRequest(url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

                        } else if (searchHandleName.length() > 0 && searchHandleName.matches(".*\\s.*")) {
                            Toast.makeText(getActivity(), getString(R.string.valationMsgHandle), Toast.LENGTH_SHORT).show();
                        } else if (searchHandleName.length() > 0 && !searchHandleName.matches(".*[a-zA-Z]+.*")) {
                            Toast.makeText(getActivity(), getString(R.string.invalidHandleName), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.invalidHandleMsg), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.invalidHandleMsg), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    CompressedCode.popup(getActivity(), getString(R.string.no_internet));
                }
            }
        });
        myToolbar.setNavigationIcon(R.drawable.back_btn);
        myToolbar.setTitle(getString(R.string.createStore));
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                getActivity().onBackPressed();
            }
        });
        return rootView;
    }

    /**
     * Runs the availability check off the UI thread between showing and dismissing the shared
     * progress dialog. All UI changes from the reply are posted by makeHttpGetRequest itself.
     */
    class CreateHandleRequest extends AsyncTask {

        private final String url;

        public CreateHandleRequest(String url) {
            this.url = url;
        }

        /**
         * The result argument is not used. Any exception from dismissing, for example when the
         * window is already gone, is swallowed so onPostExecute cannot fail.
         */
        private void dismissProgressDialog(String result) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {

            }
        }


        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected String runHandleCheck(String... arg0) {
            makeHttpGetRequest(url);
            return null;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected Object doInBackground(Object[] objects) {
            return runHandleCheck((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            dismissProgressDialog((String) o);
        }

        @Override
        protected void onPreExecute() {
            // Up to KitKat the dialog uses the default theme, later versions use MyAppDialog. It
            // cannot be cancelled, so the user waits until onPostExecute dismisses it.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                progressDialog = new ProgressDialog(getActivity());
            } else {
                progressDialog = new ProgressDialog(getActivity(), R.style.MyAppDialog);
            }
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.pleaseWait));
            progressDialog.show();
            super.onPreExecute();
        }
    }

    private void makeHttpGetRequest(String url) {
        // Connect, write and read timeouts are each 120 seconds, so a stalled server can keep the
        // dialog up for minutes.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS).writeTimeout(120, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS).build();

        Request request = new Request.Builder()
                .url(url)
                .addHeader("Content-Type", "application/json")
                .addHeader("appId", preferences.getString("appId", ""))
                .addHeader("uid", preferences.getString("uid", ""))
                .get()
                .build();

        Response responses = null;
        try {
            // An IOException is only printed, and responses stays null, so neither branch below
            // changes the UI.
            responses = client.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (responses != null && responses.code() == 200) {
            try {
                // If the fragment is detached, getActivity() returns null here and the resulting
                // exception is caught and reported through trackException.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideKeyboard();
                        done.setVisibility(View.VISIBLE);

                        // Fades from opaque to transparent over 500 ms. A repeat count of 2 with
                        // REVERSE plays three passes (out, in, out), 1500 ms in total, and the
                        // view is drawn normally again afterwards.
                        Animation anim = new AlphaAnimation(1.0f, 0);
                        anim.setDuration(500); //You can manage the blinking time with this parameter
                        anim.setInterpolator(new LinearInterpolator());
                        anim.setRepeatCount(2);
                        anim.setRepeatMode(Animation.REVERSE);
                        done.startAnimation(anim);

                        msgText.setVisibility(View.VISIBLE);
                        msgText.setText(getString(R.string.handleIsAvaliable));
                    }
                });
            } catch (Exception e) {
                ApplicationLoader.trackException(e);
                e.printStackTrace();
            }

        } else if (responses != null && responses.code() == 409) {
            final FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        done.setVisibility(View.GONE);
                        msgText.setVisibility(View.VISIBLE);
                        msgText.setText(activity.getString(R.string.handleIsAlreadyUsedByAnotherUser));
                    }
                });
            }


        }
        // Closed after both branches so the response body is released whatever status code
        // arrived.
        if (responses != null) {
            responses.close();
        }
    }

    @Override
    public void onDetach() {
        // Unlocks the drawer through the static layout in FragmentDrawer when this screen is
        // detached.
        FragmentDrawer.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        super.onDetach();
    }
}
