/*
 * Runs a DIAL search on an AsyncTask while a progress dialog covers the screen, then lists each
 * device found as its friendly name above its address. The task's result replaces the devices list
 * on the main thread, and list positions index into it, so a click maps straight to the device
 * shown. A chosen address is written under "ip" in Activity_Main's preferences file only if it
 * parses as IPv4. Otherwise the activity stays open and shows a toast.
 */
package de.sollazo.remotecontrol;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * Searches the network for TVs with DIAL and lists them; choosing one stores its address as "ip"
 * and returns.
 */
public class Activity_SearchList extends ListActivity {
	/**
	 * How long, in milliseconds, each receive waits for a TV's answer.
	 */
	private static final int		SEARCH_TIMEOUT	= 2000;
	/**
	 * Empty until the search ends, so no item can be clicked before onPostExecute swaps in the
	 * result.
	 */
	private ArrayList<DIALDevice>	devices			= new ArrayList<DIALDevice>();
	private ProgressDialog			mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mProgressDialog = ProgressDialog.show(this, null, getString(R.string.searching));
		new SearchTask().execute();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String ip = devices.get(position).getIp();
		if (ip != null && InetAddressUtils.isIPv4Address(ip)) {
			SharedPreferences.Editor editor = getSharedPreferences(Activity_Main.PREFS_NAME, 0).edit();
			editor.putString("ip", ip);
			// commit writes synchronously, so the address is saved before finish returns to the
			// previous screen.
			editor.commit();
			finish();
		} else {
			Toast.makeText(this, R.string.ip_not_readable, Toast.LENGTH_LONG).show();
		}
	}

	private class SearchTask extends AsyncTask<String, Integer, ArrayList<DIALDevice>> {

		@Override
		protected ArrayList<DIALDevice> doInBackground(String... strings) {
			DIALClient client = new DIALClient(Activity_SearchList.this);
			// Blocks until the search ends, which is why it runs in doInBackground and not on the
			// main thread.
			client.discover(false, SEARCH_TIMEOUT);
			return client.getDeviceList();
		}

		@Override
		protected void onPostExecute(ArrayList<DIALDevice> result) {
			// onPostExecute runs on the main thread, so the dialog and the list can be touched
			// here.
			mProgressDialog.dismiss();
			devices = result;
			ArrayList<String> names = new ArrayList<String>();
			for (DIALDevice device : devices) {
				names.add(device.getFriendlyName() + "\n" + device.getIp());
			}
			setListAdapter(new ArrayAdapter<String>(Activity_SearchList.this, android.R.layout.simple_list_item_1, names));
			if (devices.isEmpty()) {
				Toast.makeText(Activity_SearchList.this, R.string.tv_list_empty, Toast.LENGTH_LONG).show();
			}
		}
	}
}
