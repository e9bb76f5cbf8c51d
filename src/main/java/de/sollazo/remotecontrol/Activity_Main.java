/*
 * Hosts the remote-control screen: three horizontal pagers of buttons (top, middle and bottom), a
 * top bar with portal, exit and settings buttons, and a text field for keyboard input, all sized
 * from the screen metrics at creation. Button layouts live in two int[][] tables held by the
 * ConnectTV singleton. Background tasks build those tables or read them from private files at
 * creation, and write them back on every pause. The top and bottom pagers get their adapters only
 * once the tables are ready. Each resume re-reads the stored address and then either asks the TV
 * for access or offers the search screen, and it also refreshes the language setting. Clicks
 * become key commands sent by background tasks, and a long press records where a button came from
 * before handing it to the shared drag controller.
 */
package de.sollazo.remotecontrol;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Main activity.
 * 
 */
public class Activity_Main extends FragmentActivity implements View.OnLongClickListener {
	/**
	 * Shared preferences file name; this class reads and writes the keys "ip", "firstStart",
	 * "help" and "language" in it.
	 */
	public final static String			PREFS_NAME			= "MySharpPrefsFile";
	private ViewPager					mTopViewPager;
	private ViewPager					mBottomViewPager;
	private DeactivatableViewPager		mMidViewPager;
	/**
	 * The top and bottom adapters stay null until a config task posts its result; the null checks
	 * there keep each from being created twice.
	 */
	private ViewPagerAdapterTop			topAdapter;
	private ViewPagerAdapterMid			midAdapter;
	private ViewPagerAdapterBottom		bottomAdapter;
	private AlertDialog					mAlertDialog;
	/**
	 * Copy of the stored "ip" preference, refreshed in onCreate and onResume; every send first
	 * checks that it is a valid IPv4 address.
	 */
	private String						ip;
	private DragLayer					mDragLayer;
	/**
	 * True when the starting intent carries "fromTut"; the middle pager then opens on page 7
	 * instead of 0.
	 */
	private boolean						fromTut;
	/**
	 * Vertical dots per inch, used only in the height formulas of setUpView.
	 */
	private float						screenYDPI;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Store screen size
		DisplayMetrics displaymetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// setUpView reads the width back from ConnectTV, so this must run before it.
		ConnectTV.getInstance().setScreenWidth(displaymetrics.widthPixels);
		ConnectTV.getInstance().setScreenHeight(displaymetrics.heightPixels);
		screenYDPI = displaymetrics.ydpi;
		/*
		 * Only portrait mode
		 */
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.main_layout);
		fromTut = getIntent().getBooleanExtra("fromTut", false);
		/*
		 * Get ip from SharedPreferences
		 */
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		ip = settings.getString("ip", null);
		/*
		 * Check if application has started for the first time
		 */
		boolean firstStart = settings.getBoolean("firstStart", true);

		// The flag is committed as soon as the task starts, not when it ends, so every later start
		// loads the saved files; LoadButtonConfigTask builds defaults itself if those files are
		// missing.
		if (firstStart) {
			/*
			 * Create standard buttons setup
			 */
			new InitializeButtonConfigTask().execute();
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("firstStart", false);
			editor.commit();
		} else {
			/*
			 * No first start, load saved configuration files
			 */
			new LoadButtonConfigTask(this).execute();
		}
		// The page listeners installed by setUpView hand grid views to mDragLayer, so it is looked
		// up first.
		mDragLayer = (DragLayer) findViewById(R.id.drag_layer);
		ConnectTV.getInstance().setActivity(this);
		// setUpView runs while the config task may still be working, so the top and bottom pagers
		// have no adapter until that task's onPostExecute.
		setUpView();

	}

	// If the Activity is no longer visible save all button configurations
	@Override
	protected void onPause() {
		// Saving runs in the background from the tables as they are now; the shared views are then
		// dropped and both grid positions reset to 0, so the singleton keeps no view of this
		// paused screen.
		new SaveButtonConfigTask(this).execute();
		/*
		 * Clear GridViews
		 */
		ConnectTV.getInstance().setMidTopGridView(null);
		ConnectTV.getInstance().setRightTopGridView(null);
		ConnectTV.getInstance().setMidBottomRelativeLayout(null);
		ConnectTV.getInstance().setRightBottomRelativeLayout(null);
		ConnectTV.getInstance().setTopGridPosition(0);
		ConnectTV.getInstance().setBottomGridPosition(0);
		ConnectTV.getInstance().setSlideLeft(false);
		ConnectTV.getInstance().setSlideRight(false);
		super.onPause();
	}

	@Override
	protected void onResume() {
		/*
		 * Retrieve the ip from the SharedPreferences
		 */
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		// Read again here because the stored address may have changed while the activity was not
		// in front.
		ip = settings.getString("ip", null);
		/*
		 * If no ip is found or the ip is not valid ask the user to choose a
		 * valid ip
		 */
		if (ip == null || !InetAddressUtils.isIPv4Address(ip)) {
			mAlertDialog = new AlertDialog.Builder(this).setTitle(R.string.no_tv_dialog).setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					startActivity(new Intent(Activity_Main.this.getApplicationContext(), Activity_SearchList.class));
				}
			}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					/* User clicked cancel */
				}
			}).create();

			mAlertDialog.show();
		} else {
			// With a valid address, access is requested on every resume; a refusal shows the
			// tv_not_accessible toast from the background thread.
			new RequestAccessTask().execute(ip);
		}
		// "help" has three states: 1, the default, shows this offer on every resume until either
		// answer stores 0, which stops it for good; 2 is quietly turned back into 1, so the offer
		// appears on the following resume instead of this one.
		if (settings.getInt("help", 1) == 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.preference_help_text);

			builder.setPositiveButton(R.string.preference_help_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt("help", 0);
					editor.commit();
					// Both dialogs can be open at once, so the no-TV dialog is closed before the
					// tutorial starts.
					if (mAlertDialog != null && mAlertDialog.isShowing()) {
						mAlertDialog.dismiss();
					}
					Intent i = new Intent(Activity_Main.this.getApplicationContext(), Activity_Tutorial.class);
					i.putExtra("fromPref", false);
					startActivity(i);
				}
			});
			builder.setNegativeButton(R.string.preference_help_no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt("help", 0);
					editor.commit();
				}
			});
			builder.show();
		} else if (settings.getInt("help", 1) == 2) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("help", 1);
			editor.commit();
		}
		// Runs on every resume, so the stored language follows the TV's current country list.
		new LoadLanguageTask().execute();
		// On the first resume this can still be null if the config task has not finished; its
		// onPostExecute then sets the real adapter.
		mBottomViewPager.setAdapter(bottomAdapter);
		super.onResume();
	}

	/*
	 * Set up the views
	 */
	private void setUpView() {

		int viewPagerWidth = ConnectTV.getInstance().getScreenWidth();
		DeleteZone topMenu = (DeleteZone) findViewById(R.id.delete_zone_view_top);
		// The cast applies only to screenYDPI, and the division is integer: width 720 and ydpi
		// 320.0 give 720/8 + 320/100*9 = 90 + 27 = 117, and the delete zone is 8 pixels less, 109.
		int topMenuHeight = (viewPagerWidth / 8 + (int) screenYDPI / 100 * 9);
		topMenu.setLayoutParams(new LinearLayout.LayoutParams(viewPagerWidth, topMenuHeight - 8));

		/*
		 * Portal View
		 */
		ImageButton portal = (ImageButton) findViewById(R.id.but_portal);
		// The portal button spans two quarter-widths minus 20: at width 720 it is 340 wide and 105
		// high.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((viewPagerWidth / 4 - 10) * 2, topMenuHeight - 12);
		params.setMargins(8, 4, 4, 0);
		portal.setLayoutParams(params);
		/*
		 * Exit View
		 */
		ImageButton exit = (ImageButton) findViewById(R.id.but_exit);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams((viewPagerWidth / 4 - 5), topMenuHeight - 12);
		params2.setMargins(4, 4, 4, 0);
		exit.setLayoutParams(params2);
		/*
		 * Settings View
		 */
		ImageButton settings = (ImageButton) findViewById(R.id.but_settings);
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(topMenuHeight - 12, topMenuHeight - 12);
		// The margin pushes settings to the right edge by taking the width left after portal, exit
		// and the square settings button, minus 40 for the other margins: 720 - 340 - 175 - 105 -
		// 40 = 60.
		int margin = viewPagerWidth - (viewPagerWidth / 4 - 10) * 2 - (viewPagerWidth / 4 - 5) - (topMenuHeight - 12) - 40;
		params3.setMargins(margin, 4, 4, 0);
		settings.setLayoutParams(params3);

		/*
		 * Top ViewPager
		 */
		mTopViewPager = (ViewPager) findViewById(R.id.topViewPager);
		// Same formula as topMenuHeight, so the top pager and the top bar share one height.
		int viewPagerHeight = (viewPagerWidth / 8 + (int) screenYDPI / 100 * 9);
		mTopViewPager.setLayoutParams(new LinearLayout.LayoutParams(viewPagerWidth, viewPagerHeight));
		mTopViewPager.setCurrentItem(0);
		mTopViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {

				// ConnectTV keeps left, middle and right views of the top pages. Moving forward,
				// the old middle becomes left and the right becomes middle; moving back mirrors
				// this. The slide flags record the direction. Selecting the same position changes
				// no view but still refreshes the drag layer.
				if (ConnectTV.getInstance().getTopGridPosition() < position) {
					ConnectTV.getInstance().setLeftTopGridView(ConnectTV.getInstance().getMidTopGridView());
					ConnectTV.getInstance().setMidTopGridView(ConnectTV.getInstance().getRightTopGridView());
					ConnectTV.getInstance().setSlideRight(true);
					ConnectTV.getInstance().setSlideLeft(false);
				} else if (ConnectTV.getInstance().getTopGridPosition() > position) {
					ConnectTV.getInstance().setRightTopGridView(ConnectTV.getInstance().getMidTopGridView());
					ConnectTV.getInstance().setMidTopGridView(ConnectTV.getInstance().getLeftTopGridView());
					ConnectTV.getInstance().setSlideLeft(true);
					ConnectTV.getInstance().setSlideRight(false);
				}
				ConnectTV.getInstance().setTopGridPosition(position);
				// The controller held in ConnectTV is read before setGridView and written back
				// after it, so the shared reference is the same one as before the call.
				DragController mDragController = ConnectTV.getInstance().getDragController();
				mDragLayer.setGridView(ConnectTV.getInstance().getMidTopGridView());
				ConnectTV.getInstance().setDragController(mDragController);

			}
		});
		/*
		 * Middle ViewPager
		 */
		mMidViewPager = (DeactivatableViewPager) findViewById(R.id.midViewPager);
		// Unlike the top and bottom adapters, the middle one is set here without waiting for the
		// button tables.
		midAdapter = new ViewPagerAdapterMid(getApplicationContext(), getSupportFragmentManager());
		mMidViewPager.setAdapter(midAdapter);
		if (fromTut) {
			mMidViewPager.setCurrentItem(7);
		} else {
			mMidViewPager.setCurrentItem(0);
		}
		/*
		 * Bottom ViewPager
		 */
		mBottomViewPager = (ViewPager) findViewById(R.id.bottomViewPager);
		// The bottom pager uses a quarter of the width instead of an eighth: at width 720 and ydpi
		// 320.0 it is 180 + 27 = 207 high.
		viewPagerHeight = (viewPagerWidth / 4 + (int) screenYDPI / 100 * 9);
		mBottomViewPager.setLayoutParams(new LinearLayout.LayoutParams(viewPagerWidth, viewPagerHeight));
		mBottomViewPager.setCurrentItem(0);
		// Published through ConnectTV so other code can reach the bottom pager.
		ConnectTV.getInstance().setBottomViewPager(mBottomViewPager);
		mBottomViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {

				// Same rotation as the top pager, applied to the bottom relative layouts and the
				// bottom grid position.
				if (ConnectTV.getInstance().getBottomGridPosition() < position) {
					ConnectTV.getInstance().setLeftBottomRelativeLayout(ConnectTV.getInstance().getMidBottomRelativeLayout());
					ConnectTV.getInstance().setMidBottomRelativeLayout(ConnectTV.getInstance().getRightBottomRelativeLayout());
					ConnectTV.getInstance().setSlideRight(true);
					ConnectTV.getInstance().setSlideLeft(false);
				} else if (ConnectTV.getInstance().getBottomGridPosition() > position) {
					ConnectTV.getInstance().setRightBottomRelativeLayout(ConnectTV.getInstance().getMidBottomRelativeLayout());
					ConnectTV.getInstance().setMidBottomRelativeLayout(ConnectTV.getInstance().getLeftBottomRelativeLayout());
					ConnectTV.getInstance().setSlideLeft(true);
					ConnectTV.getInstance().setSlideRight(false);
				}
				ConnectTV.getInstance().setBottomGridPosition(position);
				DragController mDragController = ConnectTV.getInstance().getDragController();
				mDragLayer.setRelativeLayout(ConnectTV.getInstance().getMidBottomRelativeLayout());
				ConnectTV.getInstance().setDragController(mDragController);

			}
		});

	}

	/*
	 * Perform appropriate action when a button is clicked
	 */
	public void buttonClicked(View v) {
		int pressedButtonID = v.getId();

		// If settings button is pressed launch settings menu
		if (pressedButtonID == R.id.but_settings) {
			startActivity(new Intent(this, Activity_Preferences.class));
		} else {
			// Prohibit sending keys if no device is available
			if (ip != null && InetAddressUtils.isIPv4Address(ip)) {
				// Retrieve keyID and mode by supplying the id of the pressed
				// button
				String[] commandAlphabet = ConnectTV.getInstance().keyPressed(pressedButtonID);
				// A non-null result carries the key in entry 0 and the mode in entry 1, passed in
				// that order to SendKeyTask; null means keyPressed has no command for this id.
				if (commandAlphabet != null) {
					new SendKeyTask().execute(commandAlphabet[0], commandAlphabet[1]);
				} else {
					// This key is not implemented yet
					Toast.makeText(this, R.string.key_not_implemented, Toast.LENGTH_LONG).show();
				}
			} else {
				// If there is no device connected show a Popup
				Toast.makeText(this, R.string.no_tv_connected, Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void sendString(View v) {
		EditText editText = (EditText) findViewById(R.id.message);
		// The text is sent and the field cleared only with a valid address; otherwise the text
		// stays. The keyboard is hidden in both cases.
		if (ip != null && InetAddressUtils.isIPv4Address(ip)) {
			new SendKeyboardTask().execute(editText.getText().toString());
			editText.setText("");
		} else {
			// If there is no device connected show a Popup
			Toast.makeText(this, R.string.no_tv_connected, Toast.LENGTH_SHORT).show();
		}
		// Hide the keyboard
		InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Show a string on the screen via Toast.
	 * 
	 * @param msg
	 *            String to be displayed.
	 * @param longLength
	 *            Show the Toast long or short.
	 */
	protected void showToast(final String msg, final boolean longLength) {
		// Posted to the UI thread because background tasks such as RequestAccessTask call this
		// from doInBackground.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(Activity_Main.this, msg, longLength ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The one item has id 0, which onOptionsItemSelected matches.
		menu.add(0, 0, 0, R.string.preferences).setIcon(android.R.drawable.ic_menu_preferences);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
			case (0):
				intent = new Intent(this, Activity_Preferences.class);
				startActivity(intent);
				break;
			default:
				break;
		}

		// Returns false in every case, including after starting the preferences screen.
		return false;
	}

	/*
	 * Check which button has been clicked and start dragging
	 */
	@Override
	public boolean onLongClick(View v) {
		return startDrag(v);
	}

	public boolean startDrag(View v) {

		// The view must be both a DragSource and an ImageCell, or these casts throw; the cell
		// itself is passed to the controller as the drag source.
		DragSource dragSource = (DragSource) v;
		ImageCell mImageCell = (ImageCell) v;
		// Set some attributes of the current button to ease up the
		// possible adding of the new button
		if (mImageCell.mGrid == 2) {
			ConnectTV.getInstance().setButtonGridOrigin(2);
			ConnectTV.getInstance().setDraggedButtonStyle(ConnectTV.getInstance().getButtonConfigArrayBottom()[ConnectTV.getInstance().getBottomGridPosition()
					* 8 + mImageCell.mCellNumber][2]);
		} else if (mImageCell.mGrid == 1) {
			ConnectTV.getInstance().setButtonGridOrigin(1);
			ConnectTV.getInstance().setDraggedButtonStyle(ConnectTV.getInstance().getButtonConfigArrayTop()[ConnectTV.getInstance().getTopGridPosition() * 4
					+ mImageCell.mCellNumber][2]);
		}
		ConnectTV.getInstance().setButtonCellNumberOrigin(mImageCell.mCellNumber);
		ConnectTV.getInstance().setDeleteOldButton(true);
		ConnectTV.getInstance().setGrid(mImageCell.mGrid);
		DragController mDragController = ConnectTV.getInstance().getDragController();
		mDragController.startDrag(v, dragSource, dragSource, DragController.DRAG_ACTION_MOVE);
		return true;
	}

	/**
	 * Task to initialize the buttons.
	 */
	private class InitializeButtonConfigTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... strings) {
			// Builds the default tables off the UI thread; the returned 0 is not used.
			ConnectTV.getInstance().initializeButtons();
			return 0;
		}

		@Override
		protected void onPostExecute(Integer data) {
			// Runs on the UI thread once the tables exist; an adapter is created only if none
			// exists yet.
			if (topAdapter == null) {
				topAdapter = new ViewPagerAdapterTop(getApplicationContext(), getSupportFragmentManager());
				mTopViewPager.setAdapter(topAdapter);
				mTopViewPager.getAdapter().notifyDataSetChanged();
			}
			if (bottomAdapter == null) {
				bottomAdapter = new ViewPagerAdapterBottom(getApplicationContext(), getSupportFragmentManager());
				mBottomViewPager.setAdapter(bottomAdapter);
				mBottomViewPager.getAdapter().notifyDataSetChanged();
			}
		}
	}

	/**
	 * Task to load the buttons.
	 * 
	 */
	private class LoadButtonConfigTask extends AsyncTask<String, Integer, Integer> {
		Context	mContext;

		public LoadButtonConfigTask(Context context) {
			mContext = context;
		}

		@Override
		protected Integer doInBackground(String... strings) {
			FileInputStream configTopIn = null;

			ObjectInputStream configTopObjectIn = null;
			FileInputStream configBottomIn = null;
			ObjectInputStream configBottomObjectIn = null;
			// Each file holds one serialized int[][]. Top is read before bottom, so when the top
			// file is missing the bottom file is never opened.
			try {
				configTopIn = mContext.openFileInput("configTop.cfg");

				configTopObjectIn = new ObjectInputStream(configTopIn);
				ConnectTV.getInstance().setButtonConfigArrayTop((int[][]) configTopObjectIn.readObject());
				configBottomIn = mContext.openFileInput("configBottom.cfg");
				configBottomObjectIn = new ObjectInputStream(configBottomIn);
				ConnectTV.getInstance().setButtonConfigArrayBottom((int[][]) configBottomObjectIn.readObject());
			} catch (FileNotFoundException e) {
				Log.i("Files not found", "configTop.cfg and configBottom.cfg created");
				if (ConnectTV.getInstance().getButtonConfigArrayTop() == null || ConnectTV.getInstance().getButtonConfigArrayBottom() == null) {
					ConnectTV.getInstance().initializeButtons();
				}
			} catch (IOException e) {
				Log.i("IOException", "Something went wrong");
				if (ConnectTV.getInstance().getButtonConfigArrayTop() == null || ConnectTV.getInstance().getButtonConfigArrayBottom() == null) {
					ConnectTV.getInstance().initializeButtons();
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				if (ConnectTV.getInstance().getButtonConfigArrayTop() == null || ConnectTV.getInstance().getButtonConfigArrayBottom() == null) {
					ConnectTV.getInstance().initializeButtons();
				}
			} finally {
				// Whatever was opened is closed, also when a read failed.
				try {
					if (configTopIn != null) configTopIn.close();
					if (configTopObjectIn != null) configTopObjectIn.close();
					if (configBottomIn != null) configBottomIn.close();
					if (configBottomObjectIn != null) configBottomObjectIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer data) {
			if (topAdapter == null) {
				topAdapter = new ViewPagerAdapterTop(getApplicationContext(), getSupportFragmentManager());
				mTopViewPager.setAdapter(topAdapter);
				mTopViewPager.getAdapter().notifyDataSetChanged();
			}
			if (bottomAdapter == null) {
				bottomAdapter = new ViewPagerAdapterBottom(getApplicationContext(), getSupportFragmentManager());
				mBottomViewPager.setAdapter(bottomAdapter);
				mBottomViewPager.getAdapter().notifyDataSetChanged();
			}
		}
	}

	/**
	 * Task to save buttons.
	 * 
	 */
	private class SaveButtonConfigTask extends AsyncTask<String, Integer, Integer> {
		Context				mContext;
		/**
		 * The streams are fields so the finally block can reach them.
		 */
		FileOutputStream	configTopOut;
		ObjectOutputStream	configTopObjectOut;
		FileOutputStream	configBottomOut;
		ObjectOutputStream	configBottomObjectOut;

		public SaveButtonConfigTask(Context context) {
			mContext = context;
		}

		@Override
		protected Integer doInBackground(String... strings) {
			try {
				// Mode 0 is Context.MODE_PRIVATE, which replaces any existing file.
				configTopOut = mContext.openFileOutput("configTop.cfg", 0);
				configTopObjectOut = new ObjectOutputStream(configTopOut);
				configTopObjectOut.writeObject(ConnectTV.getInstance().getButtonConfigArrayTop());
				configBottomOut = mContext.openFileOutput("configBottom.cfg", 0);
				configBottomObjectOut = new ObjectOutputStream(configBottomOut);
				configBottomObjectOut.writeObject(ConnectTV.getInstance().getButtonConfigArrayBottom());
			} catch (FileNotFoundException e) {
				Log.i("Files not found", "configTop.cfg or configBottom.cfg");
			} catch (IOException e) {
				Log.i("IOException", "Something went wrong");
			} finally {
				try {
					// A stream whose open failed is still null.
					if (configTopObjectOut != null) configTopObjectOut.close();
					if (configTopOut != null) configTopOut.close();
					if (configBottomObjectOut != null) configBottomObjectOut.close();
					if (configBottomOut != null) configBottomOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// The result is unused; this task has no onPostExecute.
			return null;
		}
	}

	/**
	 * Fetching the language name from the TV.
	 * 
	 */
	private class LoadLanguageTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... strings) {
			// The response is parsed as a JSON array of objects, each with a "code" string.
			String getJSONLangInfos = ConnectTV.getInstance().getJSONInfos("?cmd=cntry");
			try {
				JSONArray jsonArray = new JSONArray(getJSONLangInfos);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					String language = jsonObject.getString("code");
					// Create the default value in the preferences if it is not
					// set yet otherwise override it
					SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
					SharedPreferences.Editor editor = settings.edit();

					// Each code is compared, ignoring case, with the device's ISO3 country. The
					// first match is stored and ends the loop; each non-match stores "deu" first,
					// so with no match "deu" is what remains. An empty array writes nothing and
					// keeps the old value.
					if (jsonObject.getString("code").compareToIgnoreCase(Locale.getDefault().getISO3Country()) == 0) {
						editor.putString("language", language);
						editor.commit();
						break;
					} else {
						editor.putString("language", "deu");
						editor.commit();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	/**
	 * Task to request access to the TV.
	 * 
	 */
	private class RequestAccessTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... strings) {
			// strings[0] is the address passed by onResume or by the send tasks.
			if (!ConnectTV.getInstance().requestSOAPAccess(strings[0])) {
				showToast(getResources().getString(R.string.tv_not_accessible), true);
			}
			return null;
		}

	}

	/**
	 * Task to send a key press to the TV.
	 * 
	 */
	private class SendKeyTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... strings) {
			// strings[0] and strings[1] are the key and mode taken from keyPressed in
			// buttonClicked.
			boolean granted = ConnectTV.getInstance().soapKeyRequest(strings[0], strings[1]);

			// If a valid response was returned but no access has been
			// granted so far reacquire access to TV
			if (!granted) {
				// The new request uses the ip field as it stands now and is started from this
				// background thread.
				new RequestAccessTask().execute(ip);
			}
			return null;
		}
	}

	/**
	 * Task to send keyboard-id.
	 * 
	 */
	private class SendKeyboardTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... strings) {
			// strings[0] is the text taken from the message field in sendString.
			boolean granted = ConnectTV.getInstance().soapKeyboardRequest(strings[0]);

			// If a valid response was returned but no access has been
			// granted so far reacquire access to TV
			if (!granted) {
				new RequestAccessTask().execute(ip);
			}

			return null;
		}
	}
}
