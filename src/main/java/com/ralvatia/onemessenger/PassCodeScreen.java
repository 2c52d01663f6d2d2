/*
 * Lets the user set, confirm or replace the app lock's secret, either a four-digit PIN or a
 * free-text password, kept in the "EtherMsgconfiq" shared preferences. onCreate reads
 * "passcode_enabled", "isPin" and "passchange" to pick which one of six panels is visible. It then
 * wires tab buttons, text watchers and toolbar checks that step through the flow: enter, confirm,
 * and on a match store a salted PBKDF2 string and open PassCodeActivity. Replacing a secret first
 * requires the current one, checked by isPasscode, which clears the stored secret and reopens
 * entry. The changingPasscode flag, shared by all listeners, locks the PIN/password tabs until
 * that check passes.
 */
package com.ralvatia.onemessenger;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import extra.Foreground;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import utils.ApplicationLoader;
import utils.CompressedCode;

/**
 * Only one of the six RelativeLayout panels is meant to be visible at a time, and every transition
 * below sets all six visibilities explicitly, so no panel from an earlier step stays on screen.
 */
public class PassCodeScreen extends AppCompatActivity
{
	/**
	 * Takes the first PIN; its watcher fires at four digits and moves on to the confirmation field
	 * et_pin2.
	 */
	private EditText et_pin;
	private EditText et_pin2;
	/**
	 * Takes the current PIN when "passchange" is set; a match clears the stored secret.
	 */
	private EditText et_pin_change;

	private EditText et_password;
	private EditText et_password2;
	private EditText et_changepasswrd;
	/**
	 * First entry of the new secret, filled by the et_pin watcher for a PIN or by the next check
	 * for a password, and compared with pass2 on confirmation.
	 */
	private String pass1;
	private String pass2;
	/**
	 * next accepts the first password, next0 checks the current password, and next1 confirms the
	 * new password; at most one is shown at a time.
	 */
	private TextView next;
	/**
	 * Assigned in onCreate and read by every listener, so listeners always see the latest stored
	 * values.
	 */
	private SharedPreferences preferences;
	private RelativeLayout rl_passcode;
	private RelativeLayout rl_passcode2;
	private RelativeLayout rl_chngepin;
	private RelativeLayout rl_password;
	private RelativeLayout rl_password2;
	private RelativeLayout rl_changepasswd;
	private RelativeLayout rl_tb;
	private TextView next0;
	private AppCompatButton btn_pin;
	private AppCompatButton btn_password;
	private TextView next1;
	// true while the current code must be entered before switching between PIN and password
	boolean changingPasscode = false;

	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null when no screen is
	 * alive.
	 */
	private static PassCodeScreen passCodeScreen;

	public static PassCodeScreen getInstance()
	{
		return passCodeScreen;
	}

	/**
	 * Back does not just pop this screen; it reopens PassCodeActivity with CLEAR_TOP, closing
	 * activities above it in the task, then finishes this one.
	 */
	@Override
	public void onBackPressed()
	{
		Intent i = new Intent(PassCodeScreen.this, PassCodeActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Assigned right after super.onCreate so getInstance works for anything started during the
		// rest of setup.
		passCodeScreen = this;
		Foreground.setLocale();
		setContentView(R.layout.activity_passcode_screen);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_transparent);
		toolbar.setLogo(R.drawable.topbar_icon);

		// The layout-stable and fullscreen flags let the content draw behind the status bar under
		// the transparent toolbar; they are applied only on API 21 and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			getWindow().getDecorView()
					.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
		next = (TextView) toolbar.findViewById(R.id.check);
		next0 = (TextView) toolbar.findViewById(R.id.check0);
		next1 = (TextView) toolbar.findViewById(R.id.check1);
		btn_password = (AppCompatButton) findViewById(R.id.btn_password);
		btn_pin = (AppCompatButton) findViewById(R.id.btn_pin);

		rl_tb = (RelativeLayout) findViewById(R.id.rl_tb);
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.back_btn);

		et_pin = (EditText) findViewById(R.id.passcode_edt1);
		et_pin2 = (EditText) findViewById(R.id.passcode_edt2);
		et_pin_change = (EditText) findViewById(R.id.passcode_change_edt);

		et_password = (EditText) findViewById(R.id.password_edt1);
		et_password2 = (EditText) findViewById(R.id.password_edt2);
		et_changepasswrd = (EditText) findViewById(R.id.password_change_edt);

		et_pin.requestFocus();

		// PIN fields take digits shown masked; the password fields below take masked text. Each
		// setSelection puts the cursor at the end of any existing text.
		et_pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		et_pin.setSelection(et_pin.getText().length());

		et_pin_change.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		et_pin_change.setSelection(et_pin_change.getText().length());

		et_pin2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		et_pin2.setSelection(et_pin2.getText().length());

		et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		et_password.setSelection(et_password.getText().length());

		et_password2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		et_password2.setSelection(et_password2.getText().length());

		et_changepasswrd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		et_changepasswrd.setSelection(et_changepasswrd.getText().length());

		rl_passcode = (RelativeLayout) findViewById(R.id.rl_pin_screen_1);
		rl_passcode2 = (RelativeLayout) findViewById(R.id.rl_pin_screen_2);
		rl_chngepin = (RelativeLayout) findViewById(R.id.rl_changepin);

		rl_password = (RelativeLayout) findViewById(R.id.rl_password_screen_1);
		rl_password2 = (RelativeLayout) findViewById(R.id.rl_password_screen_2);
		rl_changepasswd = (RelativeLayout) findViewById(R.id.rl_changepassword);
		// prefsEditor is shared with the listeners below; each use ends with apply, which updates
		// memory at once and writes to disk later.
		preferences = ApplicationLoader.applicationContext.getSharedPreferences("EtherMsgconfiq", MODE_PRIVATE);
		final SharedPreferences.Editor prefsEditor = preferences.edit();
		// Three starting cases: lock on with a PIN, lock on with a password, or lock off, which
		// always starts at fresh PIN entry.
		Boolean pass_enabled = preferences.getBoolean("passcode_enabled", false);
		if ((Boolean.valueOf(pass_enabled)))
		{
			Boolean chkPass = preferences.getBoolean("isPin", true);
			if ((Boolean.valueOf(chkPass)))
			{
				rl_tb.setBackgroundResource(R.drawable.invite_tab);
				setTitle(getString(R.string.pin));
				// A true "passchange" shows the current-PIN check and locks the tabs; it is reset
				// to false at once, so a later launch starts at plain entry unless the flag is set
				// again.
				Boolean passchange = preferences.getBoolean("passchange", false);
				if ((Boolean.valueOf(passchange)))
				{
					btn_password.setVisibility(View.VISIBLE);
					btn_pin.setVisibility(View.VISIBLE);
					// Prevents the tab buttons from skipping the current-code check.
					changingPasscode = true;
					btn_pin.setTextColor(Color.WHITE);
					btn_password.setTextColor(Color.parseColor("#808080"));
					rl_passcode.setVisibility(View.GONE);
					rl_passcode2.setVisibility(View.GONE);
					rl_chngepin.setVisibility(View.VISIBLE);
					rl_password.setVisibility(View.GONE);
					rl_password2.setVisibility(View.GONE);
					rl_changepasswd.setVisibility(View.GONE);
					next0.setVisibility(View.GONE);
					next.setVisibility(View.GONE);
					next1.setVisibility(View.GONE);
					et_pin_change.requestFocus();
					prefsEditor.putBoolean("passchange", false);
					prefsEditor.apply();
				}
				else
				{
					rl_passcode.setVisibility(View.VISIBLE);
					rl_passcode2.setVisibility(View.GONE);
					rl_chngepin.setVisibility(View.GONE);
					rl_password.setVisibility(View.GONE);
					rl_password2.setVisibility(View.GONE);
					rl_changepasswd.setVisibility(View.GONE);
					next0.setVisibility(View.GONE);
					next.setVisibility(View.GONE);
					next1.setVisibility(View.GONE);
					et_pin.requestFocus();
				}
			}
			else
			{
				// Password mode mirrors the PIN branch but uses the member_tab background and the
				// password panels.
				rl_tb.setBackgroundResource(R.drawable.member_tab);
				setTitle(getString(R.string.password));
				Boolean passchange = preferences.getBoolean("passchange", false);
				if ((Boolean.valueOf(passchange)))
				{
					rl_passcode.setVisibility(View.GONE);
					rl_passcode2.setVisibility(View.GONE);
					rl_chngepin.setVisibility(View.GONE);
					rl_password.setVisibility(View.GONE);
					rl_password2.setVisibility(View.GONE);
					btn_password.setVisibility(View.VISIBLE);
					btn_pin.setVisibility(View.VISIBLE);
					changingPasscode = true;
					btn_pin.setTextColor(Color.parseColor("#808080"));
					btn_password.setTextColor(Color.WHITE);
					rl_changepasswd.setVisibility(View.VISIBLE);
					et_changepasswrd.requestFocus();
					// The password check uses the toolbar's next0 tick, since password entry,
					// unlike a PIN, has no fixed length that could trigger it.
					next0.setVisibility(View.VISIBLE);
					next.setVisibility(View.GONE);
					next1.setVisibility(View.GONE);
					prefsEditor.putBoolean("passchange", false);
					prefsEditor.apply();
				}
				else
				{
					rl_passcode.setVisibility(View.GONE);
					rl_passcode2.setVisibility(View.GONE);
					rl_chngepin.setVisibility(View.GONE);
					rl_password.setVisibility(View.VISIBLE);
					rl_password2.setVisibility(View.GONE);
					rl_changepasswd.setVisibility(View.GONE);
					et_password.requestFocus();
					next0.setVisibility(View.GONE);
					next.setVisibility(View.VISIBLE);
					next1.setVisibility(View.GONE);
				}
			}
		}
		else
		{
			rl_tb.setBackgroundResource(R.drawable.invite_tab);
			btn_pin.setTextColor(Color.WHITE);
			btn_password.setTextColor(Color.parseColor("#808080"));
			setTitle(getString(R.string.pin));
			rl_passcode.setVisibility(View.VISIBLE);
			rl_passcode2.setVisibility(View.GONE);
			rl_chngepin.setVisibility(View.GONE);
			rl_password.setVisibility(View.GONE);
			rl_password2.setVisibility(View.GONE);
			rl_changepasswd.setVisibility(View.GONE);
			next0.setVisibility(View.GONE);
			next.setVisibility(View.GONE);
			next1.setVisibility(View.GONE);
			et_pin.requestFocus();
		}
		// Ignored while changingPasscode is true. Otherwise it shows the PIN panels, and it shows
		// the current-PIN check only if "passchange" is still set, clearing it.
		btn_pin.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (!changingPasscode)
				{
					rl_tb.setBackgroundResource(R.drawable.invite_tab);
					btn_pin.setTextColor(Color.WHITE);
					btn_password.setTextColor(Color.parseColor("#808080"));
					setTitle(getString(R.string.pin));
					Boolean passchange = preferences.getBoolean("passchange", false);
					if ((Boolean.valueOf(passchange)))
					{
						rl_passcode.setVisibility(View.GONE);
						rl_passcode2.setVisibility(View.GONE);
						rl_chngepin.setVisibility(View.VISIBLE);
						rl_password.setVisibility(View.GONE);
						rl_password2.setVisibility(View.GONE);
						rl_changepasswd.setVisibility(View.GONE);
						next0.setVisibility(View.GONE);
						next.setVisibility(View.GONE);
						next1.setVisibility(View.GONE);
						et_pin_change.requestFocus();
						prefsEditor.putBoolean("passchange", false);
						prefsEditor.apply();
					}
					else
					{
						rl_passcode.setVisibility(View.VISIBLE);
						rl_passcode2.setVisibility(View.GONE);
						rl_chngepin.setVisibility(View.GONE);
						rl_password.setVisibility(View.GONE);
						rl_password2.setVisibility(View.GONE);
						rl_changepasswd.setVisibility(View.GONE);
						next0.setVisibility(View.GONE);
						next.setVisibility(View.GONE);
						next1.setVisibility(View.GONE);
						et_pin.requestFocus();
					}
				}
			}
		});
		// Same as the PIN tab for the password panels, with next0 or next shown as the step's
		// confirm action.
		btn_password.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (!changingPasscode)
				{
					setTitle(getString(R.string.password));
					btn_pin.setTextColor(Color.parseColor("#808080"));
					btn_password.setTextColor(Color.WHITE);
					rl_tb.setBackgroundResource(R.drawable.member_tab);
					Boolean passchange = preferences.getBoolean("passchange", false);
					if ((Boolean.valueOf(passchange)))
					{
						rl_passcode.setVisibility(View.GONE);
						rl_passcode2.setVisibility(View.GONE);
						rl_chngepin.setVisibility(View.GONE);
						rl_password.setVisibility(View.GONE);
						rl_password2.setVisibility(View.GONE);
						rl_changepasswd.setVisibility(View.VISIBLE);
						et_changepasswrd.requestFocus();
						next0.setVisibility(View.VISIBLE);
						next.setVisibility(View.GONE);
						next1.setVisibility(View.GONE);
						prefsEditor.putBoolean("passchange", false);
						prefsEditor.apply();
					}
					else
					{
						rl_passcode.setVisibility(View.GONE);
						rl_passcode2.setVisibility(View.GONE);
						rl_chngepin.setVisibility(View.GONE);
						rl_password.setVisibility(View.VISIBLE);
						rl_password2.setVisibility(View.GONE);
						rl_changepasswd.setVisibility(View.GONE);
						et_password.requestFocus();
						next0.setVisibility(View.GONE);
						next.setVisibility(View.VISIBLE);
						next1.setVisibility(View.GONE);
					}
				}
			}
		});
		et_pin_change.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Acts only when the text reaches exactly four characters. On a wrong PIN a popup
				// is shown and the field keeps its text.
				if (et_pin_change.getText().length() == 4)
				{
					// A missing "password" reads as "", which isPasscode compares as plain text.
					String str_pin = preferences.getString("password", "");
					if (isPasscode(et_pin_change.getText().toString(), str_pin))
					{
						changingPasscode = false;
						btn_password.setVisibility(View.VISIBLE);
						btn_pin.setVisibility(View.VISIBLE);
						SharedPreferences.Editor editor = preferences.edit();
						// Turns the lock off and removes the stored secret (putString with null
						// removes the key), then returns to fresh PIN entry with the tabs unlocked
						// so a new secret can be chosen.
						editor.putBoolean("passcode_enabled", false);
						editor.putString("password", null);
						editor.putBoolean("passchange", false);
						editor.putBoolean("applock_enabled", false);
						editor.apply();
						rl_passcode.setVisibility(View.VISIBLE);
						rl_passcode2.setVisibility(View.GONE);
						rl_chngepin.setVisibility(View.GONE);
						rl_password.setVisibility(View.GONE);
						rl_password2.setVisibility(View.GONE);
						rl_changepasswd.setVisibility(View.GONE);
						btn_pin.setTextColor(Color.WHITE);
						btn_password.setTextColor(Color.parseColor("#808080"));
						rl_tb.setBackgroundResource(R.drawable.invite_tab);
						next0.setVisibility(View.GONE);
						next.setVisibility(View.GONE);
						next1.setVisibility(View.GONE);
						// Emptying et_pin before focusing it means its own watcher sees a length
						// of zero and does not fire.
						et_pin.setText("");
						et_pin.requestFocus();
					}
					else
					{
						CompressedCode.popup(PassCodeScreen.this, getString(R.string.wrongPasscode));
					}
				}
			}
		});
		et_pin.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				if (et_pin.getText().length() == 4)
				{
					// The lock is switched off as soon as the first PIN is typed, so leaving
					// before confirming leaves "passcode_enabled" false.
					changingPasscode = false;
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("passcode_enabled", false);
					editor.apply();
					pass1 = et_pin.getText().toString();
					rl_passcode.setVisibility(View.GONE);
					rl_passcode2.setVisibility(View.VISIBLE);
					rl_chngepin.setVisibility(View.GONE);
					rl_password.setVisibility(View.GONE);
					rl_password2.setVisibility(View.GONE);
					rl_changepasswd.setVisibility(View.GONE);
					next0.setVisibility(View.GONE);
					next.setVisibility(View.GONE);
					next1.setVisibility(View.GONE);
					// Emptying the confirmation field first means its watcher counts from zero for
					// the new attempt.
					et_pin2.setText("");
					et_pin2.requestFocus();
				}
			}
		});
		et_pin2.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				if (et_pin2.getText().length() == 4)
				{
					pass2 = et_pin2.getText().toString();
					// pass1 was set by the et_pin watcher, the only way this panel becomes
					// visible. For example "1234" then "1243" shows the wrong-passcode popup and
					// stays here.
					if (pass1.equals(pass2))
					{
						changingPasscode = false;
						Toast.makeText(PassCodeScreen.this.getBaseContext(), getString(R.string.passwordSaved), Toast.LENGTH_SHORT).show();
						// PassCodeActivity is started before the preferences are written; since
						// apply updates the shared in-memory values at once, the new activity
						// still reads the saved state.
						Intent i = new Intent(PassCodeScreen.this, PassCodeActivity.class);
						startActivity(i);
						SharedPreferences.Editor editor = preferences.edit();
						editor.putBoolean("passcode_enabled", true);
						editor.putBoolean("lock_or_unlock", false);
						// Stores the salted hash, not the PIN. "isPin" true makes the next launch
						// open in PIN mode, and "password_type_pin" keeps a label of the type.
						editor.putString("password", hashPasscode(pass2));
						editor.putString("password_type_pin", "PIN");
						editor.putBoolean("isPin", true);
						editor.apply();
						finish();
					}
					else
					{
						CompressedCode.popup(PassCodeScreen.this, getString(R.string.wrongPasscode));
					}
				}
			}
		});
		// Checks the current password: an empty field gives a fill-in toast, a match clears the
		// stored secret like the PIN check does, and anything else gives a wrong-password popup.
		next0.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				String str_change_password = et_changepasswrd.getText().toString();
				String str_password = preferences.getString("password", "");
				if (str_change_password.isEmpty())
				{
					Toast.makeText(PassCodeScreen.this, getString(R.string.pleaseFill), Toast.LENGTH_SHORT).show();
				}
				else if (isPasscode(str_change_password, str_password))
				{
					// Unlocking the tabs here lets the user pick PIN instead of password for the
					// new secret.
					changingPasscode = false;
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("password", null);
					editor.putBoolean("passcode_enabled", false);
					editor.putBoolean("passchange", false);
					editor.putBoolean("applock_enabled", false);
					editor.apply();
					btn_password.setVisibility(View.VISIBLE);
					btn_pin.setVisibility(View.VISIBLE);
					rl_passcode.setVisibility(View.GONE);
					rl_passcode2.setVisibility(View.GONE);
					rl_chngepin.setVisibility(View.GONE);
					rl_password.setVisibility(View.VISIBLE);
					rl_password2.setVisibility(View.GONE);
					rl_changepasswd.setVisibility(View.GONE);
					btn_pin.setTextColor(Color.parseColor("#808080"));
					btn_password.setTextColor(Color.WHITE);
					rl_tb.setBackgroundResource(R.drawable.member_tab);
					next0.setVisibility(View.GONE);
					next.setVisibility(View.VISIBLE);
					next1.setVisibility(View.GONE);
					et_changepasswrd.setText("");
					et_password.requestFocus();
				}
				else
				{
					CompressedCode.popup(PassCodeScreen.this, getString(R.string.wrongPassWord));
				}
			}
		});
		// Requires only a non-empty password, with no length rule. It keeps the text in pass1,
		// clears the field and moves to the confirmation panel with next1.
		next.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				pass1 = et_password.getText().toString();
				if (pass1.isEmpty())
				{
					Toast.makeText(PassCodeScreen.this, getString(R.string.pleaseFill), Toast.LENGTH_SHORT).show();
				}
				else
				{
					changingPasscode = false;
					rl_passcode.setVisibility(View.GONE);
					rl_passcode2.setVisibility(View.GONE);
					rl_chngepin.setVisibility(View.GONE);
					rl_password.setVisibility(View.GONE);
					rl_password2.setVisibility(View.VISIBLE);
					rl_changepasswd.setVisibility(View.GONE);
					btn_pin.setTextColor(Color.parseColor("#808080"));
					btn_password.setTextColor(Color.WHITE);
					rl_tb.setBackgroundResource(R.drawable.member_tab);
					next0.setVisibility(View.GONE);
					next.setVisibility(View.GONE);
					next1.setVisibility(View.VISIBLE);
					et_password.setText("");
					et_password2.requestFocus();
				}
			}
		});
		// Compares with pass1 from next; "abc" then "abd" shows the wrong-password popup. On a
		// match the password is saved like the PIN, but with "isPin" false and the "password" type
		// label.
		next1.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				pass2 = et_password2.getText().toString();
				if (pass2.isEmpty())
				{
					Toast.makeText(PassCodeScreen.this, getString(R.string.pleaseFill), Toast.LENGTH_SHORT).show();
				}
				else if (pass1.equals(pass2))
				{
					changingPasscode = false;
					Toast.makeText(PassCodeScreen.this.getBaseContext(), getString(R.string.passwordSaved), Toast.LENGTH_SHORT).show();
					Intent i1 = new Intent(PassCodeScreen.this, PassCodeActivity.class);
					startActivity(i1);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("passcode_enabled", true);
					editor.putBoolean("lock_or_unlock", false);
					editor.putString("password", hashPasscode(pass2));
					editor.putBoolean("isPin", false);
					editor.putString("password_type_pin", "password");
					editor.apply();
					finish();
				}
				else
				{
					CompressedCode.popup(PassCodeScreen.this, getString(R.string.wrongPassWord));
				}
			}
		});
	}

	/**
	 * Inflates menu_plane; returning true makes the menu show.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_plane, menu);
		return true;
	}

	/**
	 * The identity check keeps a newer instance, already stored by its own onCreate, from being
	 * cleared when an older one is destroyed.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (passCodeScreen == this)
		{
			passCodeScreen = null;
		}
	}

	/**
	 * The toolbar back arrow (android.R.id.home) behaves exactly like onBackPressed; other items
	 * go to the default handler.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				Intent i = new Intent(PassCodeScreen.this, PassCodeActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * What "password" holds for the app lock's PIN or password: a random salt and the PBKDF2 hash
	 * of the secret with it, never the secret itself.
	 */
	public static String hashPasscode(String secret)
	{
		// A fresh 16-byte salt per call means hashing the same secret twice gives different
		// strings, so stored values must be checked with isPasscode and never compared directly.
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		return hashPasscode(secret, salt);
	}

	/** Whether an entered PIN or password is the stored one; one stored before hashing is compared as it is. */
	public static boolean isPasscode(String entered, String stored)
	{
		// A null or non-"pbkdf2$" stored value is compared as plain text; entered.equals(null) is
		// false, so a missing secret never matches.
		if (stored == null || !stored.startsWith("pbkdf2$"))
			return entered.equals(stored);
		// Splitting "pbkdf2$<salt>$<hash>" on '$' gives the salt at index 1; since Base64 never
		// contains '$' the split is unambiguous. Re-hashing the entered text with that salt
		// reproduces the whole stored string only when the secret is the same.
		return stored.equals(hashPasscode(entered, Base64.decode(stored.split("\\$")[1], Base64.NO_WRAP)));
	}

	private static String hashPasscode(String secret, byte[] salt)
	{
		try
		{
			// PBKDF2 with HMAC-SHA1, 10000 iterations and a 256-bit key gives a 32-byte hash. The
			// iteration count and key length must stay the same, or existing stored values will no
			// longer match.
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(new PBEKeySpec(secret.toCharArray(), salt, 10000, 256)).getEncoded();
			// NO_WRAP keeps the Base64 free of line breaks, so the stored string is one line and
			// splits cleanly on '$'.
			return "pbkdf2$" + Base64.encodeToString(salt, Base64.NO_WRAP) + "$" + Base64.encodeToString(hash, Base64.NO_WRAP);
		}
		catch (GeneralSecurityException e)
		{
			// Wrapping in the unchecked IllegalStateException means callers such as the save
			// listeners need no try block; a missing algorithm fails loudly instead of saving
			// nothing.
			throw new IllegalStateException(e);
		}
	}

}
