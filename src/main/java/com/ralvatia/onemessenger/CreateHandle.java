/*
 * Lets the user pick a handle, check with the server whether it is free, and then confirm it. The
 * search key on the keyboard and the confirm button both trim and lowercase the text, check it,
 * store it in searchHandleName and start CreateHandleRequest. That task shows a blocking progress
 * dialog, calls makeHttpGetRequest on a pool thread, and dismisses the dialog when the call
 * returns. A 200 reply shows and blinks the toolbar's done view, and a 409 reply shows a taken
 * message. Tapping done only goes on if the text still equals the last checked name, and it then
 * opens MainScreenActivity with the handle.
 */
package com.ralvatia.onemessenger;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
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
import android.view.View.OnClickListener;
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

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import utils.ApplicationLoader;
import utils.CompressedCode;
import utils.ConnectionDetector;

@SuppressLint("ValidFragment")
public class CreateHandle extends Fragment {
	private View rootView;

	private EditText searchBox;
	private TextView msgText;
	private TextView done;
	/**
	 * The last name sent for checking. The done handler compares the current text with it, so the
	 * user can only confirm exactly the name the server approved.
	 */
	private String searchHandleName="";
	/**
	 * Shared between onPreExecute and dismissProgress. Each new request replaces the previous
	 * dialog.
	 */
	private ProgressDialog progressDialog;
	private SharedPreferences preferences;
	/**
	 * Set by both search paths just before a request is built, then passed to
	 * CreateHandleRequest's constructor.
	 */
	private String url;
	private TextView textLimit;
	@SuppressLint("ValidFragment")
	public CreateHandle() {


	}
	
	/**
	 * Uses the window token of whichever view has focus; if nothing has focus the keyboard is left
	 * alone.
	 */
	private void hideKeyboard() {
		View view = getActivity().getCurrentFocus();
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	/**
	 * Blocks until the server replies or a 120-second timeout ends, so it runs only from
	 * doInBackground. The appId and uid headers come from preferences and are empty strings if
	 * those keys are missing.
	 */
	private void makeHttpGetRequest(String url) {
		Response responses = null;
		
		OkHttpClient client = new OkHttpClient.Builder()
				.connectTimeout(120, TimeUnit.SECONDS)
				.writeTimeout(120, TimeUnit.SECONDS)
				.readTimeout(120, TimeUnit.SECONDS).build();

		Request request = new Request.Builder().url(url)
				.addHeader("Content-Type", "application/json")
				.addHeader("appId",preferences.getString("appId", ""))
				.addHeader("uid",preferences.getString("uid", "")).get()
				.build();
		
		// On an IOException responses stays null, so neither branch below runs and the user sees
		// no message; the progress dialog is still dismissed by onPostExecute.
		try {
			responses = client.newCall(request).execute();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Only 200 and 409 change the screen; any other status leaves done and msgText hidden.
		if (responses != null && responses.code() == 200) {
			
				if (responses != null) {
					try {
						// The view changes are posted to the UI thread because this method runs on
						// a worker thread.
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								hideKeyboard();
								done.setVisibility(View.VISIBLE);
								// Fades from opaque to transparent over 500 ms, with reverse mode
								// and two repeats. That gives three passes (out, in, out), about
								// 1.5 s of blinking.
								Animation startAnimation = new AlphaAnimation(
										1, 0);
								startAnimation.setDuration(500);
								startAnimation
										.setInterpolator(new LinearInterpolator());
								startAnimation.setRepeatCount(2);
								startAnimation.setRepeatMode(Animation.REVERSE);
								done.startAnimation(startAnimation);
								msgText.setVisibility(View.VISIBLE);
								msgText.setText(getString(R.string.handleIsAvaliable));

							}
						});
						
						
					} catch (Exception e) {
						ApplicationLoader.trackException(e);
						e.printStackTrace();
					}
					
				}
			} else {
				// The activity is captured once so the runnable can still resolve the string even
				// if getActivity() changes later.
				final Activity activity = getActivity();
				if (responses != null && responses.code() == 409 && activity != null) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							done.setVisibility(View.GONE);
							msgText.setVisibility(View.VISIBLE);
							msgText.setText(activity.getString(R.string.handleIsAlreadyUsedByAnotherUser));
							
						}
					});
				} 
			}
		// Closing frees the connection whatever the status code was.
		if(responses != null)
		responses.close();

		
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loaded here, before any listener set up in onCreateView can start a request that reads
		// appId and uid.
		preferences = ApplicationLoader.applicationContext
				.getSharedPreferences("EtherMsgconfiq", Activity.MODE_PRIVATE);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.fragment_create_handle, container,
				false);


		MainScreenActivity.unShown();
		RelativeLayout rl = (RelativeLayout) rootView.findViewById(R.id.rl);

		// Adding a listener makes the layout clickable, so taps on empty areas are consumed here
		// instead of reaching views underneath.
		rl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
			}
		});
		
		

		searchBox = (EditText) rootView.findViewById(R.id.search);
		msgText = (TextView) rootView.findViewById(R.id.msgText);
		textLimit=(TextView) rootView.findViewById(R.id.textLimit);
		textLimit.setText(getString(R.string.limit)+" 30");
		
		
		Button btn_confirm = (Button) rootView.findViewById(R.id.btn_confirm);

		Toolbar apptoolbar = (Toolbar) rootView.findViewById(R.id.toolbar_transparent);
		apptoolbar.setLogo(R.drawable.topbar_icon);
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
			getActivity().getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		
		
		
		searchBox.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The remaining count is 30 minus the trimmed length. For example, "  abc " has
				// length 3, so the label shows 27.
				String handleText = searchBox.getText()
						.toString().trim().toLowerCase();
				int len=handleText.length();
				
				textLimit.setText(getString(R.string.limit)+" "+(30-len));
				// Any edit hides done and the result text, so a changed name must be checked again
				// before it can be confirmed.
				done.setVisibility(View.GONE);
				msgText.setVisibility(View.GONE);
				
			}
		});
		
		
		// Looked up inside the toolbar and kept hidden until a 200 reply reveals it.
		done = (TextView) apptoolbar.findViewById(R.id.done);
		done.setVisibility(View.GONE);
		done.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String handleText = searchBox
						.getText().toString().trim().toLowerCase();
				// The text is already trimmed, so the whitespace test only catches spaces inside
				// the name.
				if(handleText.length()>0 && !handleText.matches(".*\\s.*")){

				// If "abc_1" was checked and the box now reads "abc_2", the user gets
				// pleaseEnterSameName instead of moving on.
				if (handleText.compareTo(searchHandleName) == 0) {
					
					
					String handleName= "@"+searchBox
							.getText().toString().trim().toLowerCase();
					

					Intent cactivity = new Intent(getActivity(),
							MainScreenActivity.class);
					cactivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Extras that tell MainScreenActivity which screen to open and which handle to
					// use, with "@" added in front.
					cactivity.putExtra("toOpen", "handler");
					cactivity.putExtra("handleName", handleName);
					startActivity(cactivity);
				}
				else{
					done.setVisibility(View.GONE);
					Toast.makeText(getActivity(), getString(R.string.pleaseEnterSameName),
							Toast.LENGTH_SHORT).show();
				}
				} else{
					done.setVisibility(View.GONE);
					Toast.makeText(getActivity(), getString(R.string.valationMsgHandle),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		searchBox.setOnEditorActionListener(new EditText.OnEditorActionListener() {

			public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
				// Only the search action is handled and consumed (true). Other actions return
				// false so the default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					Boolean isInternetPresent = false;
					isInternetPresent = ConnectionDetector.isOnline(getActivity());
					msgText.setVisibility(View.GONE);
					if (isInternetPresent) {

						searchHandleName = searchBox.getText()
								.toString().trim().toLowerCase();
						
						// After lowercasing, the outer test allows only a to z, 0 to 9 and
						// underscore, and the inner test also needs at least one letter. So "123"
						// gives invalidHandleName and "ab-c" gives invalidHandleMsg.
						if(searchHandleName.length()>0 && searchHandleName.matches("^[a-z0-9_]*$")){
						if(searchHandleName.length()>0 && !searchHandleName.matches(".*\\s.*") &&searchHandleName.matches(".*[a-zA-Z]+.*")){
						String nameStrig = searchBox
								.getText().toString().trim().toLowerCase();
						// "%40" is the percent-encoded "@", so the path ends in, for example,
						// "handle/availability/%40abc".
						nameStrig="%40"+nameStrig;
						 url=ApplicationLoader.getLink()+"handle/availability/"+nameStrig;
						new CreateHandleRequest(url).executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR);
						}else if(searchHandleName.length()>0 &&searchHandleName.matches(".*\\s.*")){
							Toast.makeText(getActivity(), getString(R.string.valationMsgHandle),
									Toast.LENGTH_SHORT).show();
						} 
						
						else if(searchHandleName.length()>0 &&!searchHandleName.matches(".*[a-zA-Z]+.*")){
							Toast.makeText(getActivity(), getString(R.string.invalidHandleName),
									Toast.LENGTH_SHORT).show();
						}
						
						else {
							Toast.makeText(getActivity(), getString(R.string.invalidHandleMsg),
									Toast.LENGTH_SHORT).show();
						}
						

					} else {
						Toast.makeText(getActivity(), getString(R.string.invalidHandleMsg),
								Toast.LENGTH_SHORT).show();
					}

				}else{
					CompressedCode.popup(getActivity(), getString(R.string.no_internet));
				}
					return true;
				}
				return false;
				
			}
		});
		// Runs the same checks and request as the keyboard search action.
		btn_confirm.setOnClickListener(new OnClickListener() {
			

			public void onClick(View v) {

				Boolean isInternetPresent = false;
				isInternetPresent = ConnectionDetector.isOnline(getActivity());
				msgText.setVisibility(View.GONE);
				if (isInternetPresent) {

					searchHandleName = searchBox
							.getText().toString().trim().toLowerCase();
					
					if(searchHandleName.length()>0 && searchHandleName.matches("^[a-z0-9_]*$")){
					if(searchHandleName.length()>0 &&!searchHandleName.matches(".*\\s.*") &&searchHandleName.matches(".*[a-zA-Z]+.*")){
					String nameStrig = searchBox
							.getText().toString().trim().toLowerCase();
					nameStrig="%40"+nameStrig;
					 url=ApplicationLoader.getLink()+"handle/availability/"+nameStrig;
					new CreateHandleRequest(url).executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR);
					}else if(searchHandleName.length()>0 &&searchHandleName.matches(".*\\s.*")){
						Toast.makeText(getActivity(), getString(R.string.valationMsgHandle),
								Toast.LENGTH_SHORT).show();
					} 
					
					else if(searchHandleName.length()>0 &&!searchHandleName.matches(".*[a-zA-Z]+.*")){
						Toast.makeText(getActivity(), getString(R.string.invalidHandleName),
								Toast.LENGTH_SHORT).show();
					}
					
					else {
						Toast.makeText(getActivity(), getString(R.string.invalidHandleMsg),
								Toast.LENGTH_SHORT).show();
					}
					

				} else {
					Toast.makeText(getActivity(), getString(R.string.invalidHandleMsg),
							Toast.LENGTH_SHORT).show();
				}

			}else{
				CompressedCode.popup(getActivity(), getString(R.string.no_internet));
			}
				
			}
		});
		
		apptoolbar.setNavigationIcon(R.drawable.back_btn);
		apptoolbar.setTitle(getString(R.string.createHandle));
		apptoolbar.setNavigationOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The keyboard is closed before going back so it does not stay open over the
				// previous screen.
				hideKeyboard();
				getActivity().onBackPressed();
				
			}
		});

		return rootView;
	}

	/**
	 * Ignores its execute parameters and uses the url given to its constructor instead.
	 */
	class CreateHandleRequest extends AsyncTask<String, String, String> {

		private final String url;

		public CreateHandleRequest(String url) {
			this.url = url;
		}

		/**
		 * The result argument is not used. Any exception thrown while dismissing is caught and
		 * dropped.
		 */
		private void dismissProgress(String result) {
			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
			}
		}

		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		private String checkAvailability(String... params) {
			
			makeHttpGetRequest(url);
			
			// Always returns null, so onPostExecute only dismisses the dialog.
			return null;
		}

		@Override
		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		protected String doInBackground(String... params) {

			return checkAvailability(params);
		}
		

		@Override
		protected void onPostExecute(String result) {
			
			dismissProgress(result);
		}

		@Override
		protected void onPreExecute() {
			// On API 19 and below the default dialog theme is used; newer versions use the
			// MyAppDialog style.
			if (Build.VERSION.SDK_INT <= 19){
				progressDialog = new ProgressDialog(getActivity());
				}else{
					progressDialog = new ProgressDialog(
					        getActivity(), R.style.MyAppDialog);
				}
        progressDialog.setIndeterminate(true);
        // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
        // dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.pleaseWait));
        progressDialog.show();
			super.onPreExecute();
		}
	}
	@Override
	public void onDetach() {
		// Sets the shared static drawer back to unlocked when the fragment leaves its activity.
		FragmentDrawer.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED); 
		super.onDetach();
	}
}
