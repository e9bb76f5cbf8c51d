/*
 * Builds the settings screen from R.xml.preferences and wires four entries by their keys. "search"
 * opens Activity_SearchList. "ip" vets a typed address before the framework stores it. "reset"
 * asks for confirmation before calling ConnectTV.initializeButtons. "help" opens Activity_Tutorial
 * with the fromPref extra set. Each click listener returns true to mark the click as handled.
 */
package de.sollazo.remotecontrol;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * Settings: search a TV, set its address by hand, reset the buttons and show the help.
 */
public class Activity_Preferences extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The address is kept where Activity_Main reads it.
		getPreferenceManager().setSharedPreferencesName(Activity_Main.PREFS_NAME);
		// Loaded only after the file name is set, so the entries read and write Activity_Main's
		// file and not the default one.
		addPreferencesFromResource(R.xml.preferences);

		findPreference("search").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(Activity_Preferences.this, Activity_SearchList.class));
				return true;
			}
		});
		findPreference("ip").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Only a valid IPv4 address is stored.
				boolean valid = InetAddressUtils.isIPv4Address(newValue.toString());
				Toast.makeText(Activity_Preferences.this, valid ? R.string.preference_set_ip_right : R.string.preference_set_ip_wrong, Toast.LENGTH_LONG).show();
				return valid;
			}
		});
		findPreference("reset").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				new AlertDialog.Builder(Activity_Preferences.this).setMessage(R.string.preference_reset_question)
						.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Runs only for the positive button; the negative button's null
								// listener just closes the dialog.
								ConnectTV.getInstance().initializeButtons();
								Toast.makeText(Activity_Preferences.this, R.string.preference_reseted, Toast.LENGTH_LONG).show();
							}
						}).setNegativeButton(R.string.cancel, null).show();
				return true;
			}
		});
		findPreference("help").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent(Activity_Preferences.this, Activity_Tutorial.class);
				// Activity_Tutorial reads this flag to finish back into the settings instead of
				// starting Activity_Main.
				i.putExtra("fromPref", true);
				startActivity(i);
				return true;
			}
		});
	}
}
