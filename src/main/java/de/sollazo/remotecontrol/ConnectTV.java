/*
 * Serves as the single shared hub of a TV remote-control app. It talks SOAP to the TV on a fixed
 * port and holds the UI and drag state that screens read and write. A session starts with
 * requestSOAPAccess, which stores the TV address and a client id, then chains to soapMACRequest.
 * That call saves the TV's LAN MAC in shared preferences and then calls loadAppList, which fetches
 * the app list as JSON from the app-list server. Later key, app and keyboard requests reuse the
 * stored ip and clientId. keyPressed turns a clicked id into a key code and alphabet for
 * soapKeyRequest, and initializeButtons uses setButton to build the default button tables.
 * soapMACRequest and loadAppList need setActivity first, and every network method blocks until a
 * reply or error, so these calls belong off the Android main thread.
 */
package de.sollazo.remotecontrol;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.GridView;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Reached through getInstance. The static port and clientId are shared by every instance, while
 * ip, activity and all UI state belong to the instance the caller holds.
 */
@SuppressWarnings("javadoc")
public class ConnectTV {

	/**
	 * SharedPreferences file where soapMACRequest writes "mac" and loadAppList reads "mac" and
	 * "language".
	 */
	public static final String PREFS_NAME = "MySharpPrefsFile";

	/**
	 * Created on first use by getInstance.
	 */
	private static ConnectTV instance = null;

	/**
	 * Base URL of the app-list server, for its JSON requests and the app pages.
	 */
	private final String netRangeServer = "http://d132e08c879c6d4821882078985cb12d.b0ce9327cf3dd5caa826fb9d0a9094c8.com/request.php";
	private static String port = "905";
	/**
	 * Set by requestSOAPAccess before any check, so it can be null or empty; the other SOAP
	 * methods build their URL from it as is.
	 */
	private String ip;
	/**
	 * Static, so it outlives any one instance; null until a RequestAccess reply arrives, and then
	 * sent as ClientId with every later request.
	 */
	private static String clientId;
	/**
	 * Local belief of whether the TV is in radio mode; keyPressed sets and clears it and uses it
	 * to choose what the TV/radio toggle sends.
	 */
	private boolean radio;

	private Activity activity;

	private DragController mDragController; // Drag controller
	private int screenWidth;
	private int screenHeight;
	/**
	 * This drag and slide state is only stored here; nothing in this class reads it, other code
	 * uses the getters and setters.
	 */
	private int draggedButtonStyle = 0;
	private boolean deleteOldButton = false;
	private boolean displacedRight = false;
	private boolean displacedLeft = false;
	private boolean slideRight = false;
	private boolean slideLeft = false;

	private GridView midTopGridView = null; // GridView for buttons
	private GridView leftTopGridView = null; // GridView for buttons
	private GridView rightTopGridView = null; // GridView for buttons
	/**
	 * Index of the page shown on the top grid, kept alongside bottomGridPosition for the bottom
	 * pager.
	 */
	private int topGridPosition = 0;

	private RelativeLayout midBottomRelativeLayout = null; // RelativeLayout for buttons
	private RelativeLayout leftBottomRelativeLayout = null; // RelativeLayout for buttons
	private RelativeLayout rightBottomRelativeLayout = null; // RelativeLayout for buttons

	private ViewPager bottomViewPager;

	private int bottomGridPosition = 0;
	private int grid; // 1 for top, 2 for bottom
	/**
	 * Source and destination grid and cell of a button being dragged; only stored in this class.
	 */
	private int buttonGridOrigin;
	private int buttonGridTarget;
	private int buttonCellNumberOrigin;
	private int buttonCellNumberTarget;

	/**
	 * Layout tables, 80 rows by 3 columns once initializeButtons has run; null before that.
	 * setButton documents the row format.
	 */
	private int[][] buttonConfigArrayTop = null;
	private int[][] buttonConfigArrayBottom = null;
	/**
	 * Rows of {id, icon} from the JSON app list; loadAppList replaces the whole array, and it is
	 * null until a list has loaded.
	 */
	private String[][] appIcons; // Apps

	/**
	 * Key codes sent as the value attribute by soapKeyRequest; a code only means something
	 * together with its alphabet, e.g. 53 is both L2700_CC_RADIO (alphabet l2700) and
	 * L2700_CC_HDR_PLAY (alphabet l2700-hdr).
	 */
	protected final int L2700_CC_0 = 0;
	protected final int L2700_CC_2 = 2;
	protected final int L2700_CC_3 = 3;
	protected final int L2700_CC_1 = 1;
	protected final int L2700_CC_4 = 4;
	protected final int L2700_CC_5 = 5;
	protected final int L2700_CC_6 = 6;
	protected final int L2700_CC_7 = 7;
	protected final int L2700_CC_8 = 8;
	protected final int L2700_CC_9 = 9;
	protected final int L2700_CC_PIP = 10;
	protected final int L2700_CC_MENU = 11;
	protected final int L2700_CC_ON_OFF = 12;
	protected final int L2700_CC_MUTE = 13;
	protected final int L2700_CC_EPG = 15;

	protected final int L2700_CC_RIGHT = 16;
	protected final int L2700_CC_LEFT = 17;

	protected final int L2700_CC_VOL_MI = 20;
	protected final int L2700_CC_VOL_PL = 21;
	protected final int L2700_CC_TV_ON = 22;
	protected final int L2700_CC_PROG_MI = 23;
	protected final int L2700_CC_PROG_PL = 24;
	protected final int L2700_CC_TV_OFF = 25;
	protected final int L2700_CC_GREEN = 26;
	protected final int L2700_CC_RED = 27;

	protected final int L2700_CC_UP = 32;
	protected final int L2700_CC_DOWN = 33;
	protected final int L2700_CC_PIC = 35;
	protected final int L2700_CC_OK = 38;

	protected final int L2700_CC_BLUE = 40;

	protected final int L2700_CC_YELLOW = 43;

	protected final int L2700_CC_MEDIA = 49;

	protected final int L2700_CC_RADIO = 53;
	protected final int L2700_CC_TTX = 60;
	protected final int L2700_CC_END = 63;
	protected final int L2700_CC_PORTAL = 64;
	protected final int L2700_CC_TV_MODE_ON = 72;
	protected final int L2700_CC_RADIO_MODE_ON = 73;
	protected final int L2700_CC_EPG_STAR = 78;
	protected final int L2700_CC_INFO = 79;
	protected final int L2700_CC_PIP_HASH = 88;
	protected final int L2700_CC_ASPECT = 90;
	protected final int L2700_CC_TIMER = 91;
	protected final int L2700_CC_DR_ARCHIVE = 92;
	protected final int L2700_CC_AV1 = 114;
	protected final int L2700_CC_AV2 = 115;
	protected final int L2700_CC_AV3 = 116;
	protected final int L2700_CC_AVS = 117;
	protected final int L2700_CC_VGA = 118;
	protected final int L2700_CC_HDMI1 = 119;
	protected final int L2700_CC_COMP = 120;
	protected final int L2700_CC_HDMI2 = 121;
	protected final int L2700_CC_HDMI3 = 122;

	protected final int L2700_CC_BACK = 65;

	/**
	 * keyPressed pairs these recorder codes with the alphabet l2700-hdr, which keeps them apart
	 * from the equal l2700 codes.
	 */
	protected final int L2700_CC_HDR_REW = 50;
	protected final int L2700_CC_HDR_FF = 52;
	protected final int L2700_CC_HDR_PLAY = 53;
	protected final int L2700_CC_HDR_PAUSE = 41;
	protected final int L2700_CC_HDR_STOP = 54;
	protected final int L2700_CC_HDR_REC = 55;

	/**
	 * These reuse small numbers that also appear among the L2700_CC_ codes; keyPressed always sets
	 * a different alphabet string next to them so the TV can tell them apart.
	 */
	protected final int SHARP_LE65_CC_3D = 0;
	protected final int SHARP_LE65_CC_ATV = 1;
	protected final int SHARP_LE65_CC_DTV = 2;
	protected final int SHARP_LE65_CC_FLASHBACK = 3;
	protected final int SHARP_LE65_CC_ECO = 4;
	protected final int SHARP_LE65_CC_FREEZE_HOLD_TXT = 5;
	protected final int SHARP_LE65_CC_SAT = 6;
	protected final int SHARP_LE65_CC_SUBTITLE = 7;
	protected final int SHARP_LE65_CC_REVEAL_HIDDEN_TXT = 8;
	protected final int SHARP_LE65_CC_SUBPAGE = 9;
	protected final int SHARP_LE65_CC_AV_MODE = 10;
	protected final int SHARP_LE65_CC_AUDIO_MODE = 11;
	protected final int SHARP_LE65_CC_SOURCE = 12;
	protected final int SHARP_LE65_CC_HDR_PREVIOUS = 14;
	protected final int SHARP_LE65_CC_HDR_NEXT = 15;

	// Small display
	private int[] rIDs_small = new int[] { R.drawable.button_blau_small_selector,
			R.drawable.button_gelb_small_selector, R.drawable.button_gruen_small_selector,
			R.drawable.button_rot_small_selector, R.drawable._3d_small_selector, R.drawable.info_small_selector,
			R.drawable.epg_small_selector, R.drawable.atv_small_selector, R.drawable.dtv_small_selector,
			R.drawable.audio_modes_small_selector, R.drawable.av_mode_small_selector, R.drawable.end_small_selector,
			R.drawable.fav_small_selector, R.drawable.menu_small_selector, R.drawable.eco_mode_small_selector,
			R.drawable.freeze_small_selector, R.drawable.mute_small_selector, R.drawable.tsprev_small_selector,
			R.drawable.tsnext_small_selector, R.drawable.radio_small_selector, R.drawable.rec_small_selector,
			R.drawable.sat_small_selector, R.drawable.subtitles_small_selector, R.drawable.ttx_show_small_selector,
			R.drawable.screen_size_small_selector, R.drawable.flashback_small_selector,
			R.drawable.source_small_selector, R.drawable.back_small_selector, R.drawable.rewind_small_selector,
			R.drawable.fast_forward_small_selector };

	// Button ressource selectors
	// Big display
	private int[] rIDs_big = new int[] { R.drawable.button_blau_big_selector, R.drawable.button_gelb_big_selector,
			R.drawable.button_gruen_big_selector, R.drawable.button_rot_big_selector, R.drawable._3d_big_selector,
			R.drawable.info_big_selector, R.drawable.epg_big_selector, R.drawable.atv_big_selector,
			R.drawable.dtv_big_selector, R.drawable.audio_modes_big_selector, R.drawable.av_mode_big_selector,
			R.drawable.end_big_selector, R.drawable.fav_big_selector, R.drawable.menu_big_selector,
			R.drawable.eco_mode_big_selector, R.drawable.freeze_big_selector, R.drawable.mute_big_selector,
			R.drawable.tsprev_big_selector, R.drawable.tsnext_big_selector, R.drawable.radio_big_selector,
			R.drawable.rec_big_selector, R.drawable.sat_big_selector, R.drawable.subtitles_big_selector,
			R.drawable.ttx_show_big_selector, R.drawable.screen_size_big_selector,
			R.drawable.flashback_big_selector, R.drawable.source_big_selector, R.drawable.back_big_selector,
			R.drawable.rewind_big_selector, R.drawable.fast_forward_big_selector,
			R.drawable.cursor_left_big_selector, R.drawable.cursor_right_big_selector,
			R.drawable.cursor_down_big_selector, R.drawable.cursor_up_big_selector, R.drawable.ok_big_selector };

	// Big display, long button
	private int[] rIDs_long = new int[] { R.drawable.button_blau_long_selector, R.drawable.button_gelb_long_selector,
			R.drawable.button_gruen_long_selector, R.drawable.button_rot_long_selector,
			R.drawable._3d_long_selector, R.drawable.info_long_selector, R.drawable.epg_long_selector,
			R.drawable.atv_long_selector, R.drawable.dtv_long_selector, R.drawable.audio_modes_long_selector,
			R.drawable.av_mode_long_selector, R.drawable.end_long_selector, R.drawable.fav_long_selector,
			R.drawable.menu_long_selector, R.drawable.eco_mode_long_selector, R.drawable.freeze_long_selector,
			R.drawable.mute_long_selector, R.drawable.tsprev_long_selector, R.drawable.tsnext_long_selector,
			R.drawable.radio_long_selector, R.drawable.rec_long_selector, R.drawable.sat_long_selector,
			R.drawable.subtitles_long_selector, R.drawable.ttx_show_long_selector,
			R.drawable.screen_size_long_selector, R.drawable.flashback_long_selector,
			R.drawable.source_long_selector, R.drawable.back_long_selector, R.drawable.rewind_long_selector,
			R.drawable.fast_forward_long_selector };

	public ConnectTV() {
		super();
	}

	/**
	 * synchronized so two threads calling at the same moment cannot both create an instance; no
	 * other member here is synchronized.
	 */
	public static synchronized ConnectTV getInstance() {
		if (instance == null) {
			instance = new ConnectTV();
		}
		return instance;
	}

	/**
	 * Stores address as ip, sends RequestAccess and keeps the reply's second property (index 1) as
	 * clientId. Only a SocketException returns false. Any other error is printed, and the method
	 * still goes on to soapMACRequest and returns true, dropping that call's result.
	 */
	public boolean requestSOAPAccess(String address) {
		ip = address;
		// With a null or empty address no access request is sent and clientId keeps its earlier
		// value, but the MAC request below still runs.
		if(address!=null && !address.equals("")){
			String URL = "http://" + address + ":" + port + "/loewe_tablet_0001";
			String SOAP_ACTION = "RequestAccess";
			String NAMESPACE = "urn:loewe.de:RemoteTV:Tablet";

			final SoapObject request = new SoapObject(NAMESPACE, "RequestAccess");
			request.addProperty("fcid", "91827364"); // erster Parameter
			request.addProperty("ClientId", "?"); // zweiter Parameter
			request.addProperty("DeviceType", "Development PC");
			request.addProperty("DeviceName", "Workstation");
			request.addProperty("DeviceUUID", "00:00:5e:00:53:01");
			request.addProperty("RequesterName", "SoapUI");

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

			try {
				androidHttpTransport.call(SOAP_ACTION, envelope);
				SoapObject response = (SoapObject) envelope.bodyIn;
				// getProperty(1) is the second child of the reply body; its string form becomes
				// the session's clientId for all later calls.
				clientId = response.getProperty(1).toString();
			} catch (SocketException se) {
				return false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Runs after any outcome except a SocketException, including when the access call printed
		// another error.
		soapMACRequest();
		return true;
	}

	/**
	 * Sends GetDeviceData with the stored ip and clientId, then searches the string form of the
	 * reply for a MAC address. It reads getActivity, so setActivity must come first. It returns
	 * false only on a SocketException; other errors are printed and it still returns true.
	 */
	public boolean soapMACRequest() {
		String URL = "http://" + ip + ":" + port + "/loewe_tablet_0001";
		String SOAP_ACTION = "GetDeviceData";
		String NAMESPACE = "urn:loewe.de:RemoteTV:Tablet";

		SoapObject request = new SoapObject(NAMESPACE, "GetDeviceData");

		request.addProperty("fcid", "1"); // erster Parameter
		request.addProperty("ClientId", clientId); // zweiter Parameter

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

		try {
			androidHttpTransport.call(SOAP_ACTION, envelope);
			String body = envelope.bodyIn.toString();

			// Literal format like: MAC-Address-LAN=xx:xx:xx:xx:xx:xx;
			Pattern p = Pattern.compile("MAC-Address-LAN=(.*?);");
			// The lazy (.*?) stops at the first semicolon, so
			// "MAC-Address-LAN=01:23:45:67:89:ab;Name=x;" yields "01:23:45:67:89:ab".
			Matcher m = p.matcher(body);

			String mac;
			if (m.find()) {
				mac = m.group(1);
			} else {
				// Falls back to a plain MAC-Address entry when the reply has no LAN-specific one.
				p = Pattern.compile("MAC-Address=(.*?);");
				m = p.matcher(body);
				if (m.find()) {
					mac = m.group(1);
				} else {
					mac = null;
				}
			}
			SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, 0);
			SharedPreferences.Editor editor = settings.edit();
			// '.' matches any character, so this checks only the shape of six two-character groups
			// split by colons, e.g. "01:23:45:67:89:ab" passes and "1:2:3" does not. Anything else
			// stores null, which makes loadAppList skip its request.
			if (mac != null && mac.matches("..:..:..:..:..:..")) {
				editor.putString("mac", mac);
				editor.commit();
			} else {
				editor.putString("mac", null);
				editor.commit();
				Log.i("##############", "MAC: cant be read");
			}
			// Reached only after the device data call returned, so loadAppList reads the MAC just
			// committed above.
			loadAppList();
		} catch (SocketException e) {
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Reads the MAC and language from preferences, with "deu" as the default language. Only when a
	 * MAC is stored does it fetch the favourites through getJSONInfos and turn each JSON object
	 * into an {id, icon} pair for setAppIcons. An empty reply from a failed request throws while
	 * parsing, so the earlier appIcons stay in place.
	 */
	public void loadAppList() {
		
		SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, 0);
		String mac = settings.getString("mac", null);
		String country = settings.getString("language", "deu");

		if (mac != null) {
			JSONArray jArray;
			// With language "deu" and MAC 01:23:45:67:89:ab the suffix is
			// ?cmd=getfavs&uacntry=deu&mac=01:23:45:67:89:ab, appended to netRangeServer.
			String json = getInstance().getJSONInfos(
					"?cmd=getfavs&uacntry=" + country + "&mac=" + mac);

			try {
				jArray = new JSONArray(json);
				// Local array that shadows the field. If any object lacks "id" or "icon",
				// getString throws partway through, setAppIcons is skipped and nothing partial is
				// stored.
				String[][] appIcons = new String[jArray.length()][2];
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject json_data = jArray.getJSONObject(i);
					appIcons[i][0] = json_data.getString("id");
					appIcons[i][1] = json_data.getString("icon");
				}
				getInstance().setAppIcons(appIcons);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// key is the key code to send
	// alphabet is sharp-le65, l2700 or l2700-hdr
	public boolean soapKeyRequest(String key, String alphabet) {
		// Sends one InjectRCKey call whose sequence holds a press event and then a release event,
		// both with the same alphabet and key value, so the TV gets a whole key press. success
		// turns true only when the call returns; any exception, socket or other, leaves false.
		boolean success = false;
		String URL = "http://" + ip + ":" + port + "/loewe_tablet_0001";
		String SOAP_ACTION = "InjectRCKey";
		String NAMESPACE = "urn:loewe.de:RemoteTV:Tablet";

		SoapObject request = new SoapObject(NAMESPACE, "InjectRCKey");
		request.addProperty("fcid", "8138941");
		request.addProperty("ClientId", clientId);

		SoapObject inputEvents = new SoapObject(NAMESPACE, "InputEventSequence");

		// Events keep the order they are added in, so press is sent before release.
		SoapObject rcKeyPress = new SoapObject(NAMESPACE, "RCKeyEvent");
		rcKeyPress.addAttribute("alphabet", alphabet);
		rcKeyPress.addAttribute("mode", "press");
		rcKeyPress.addAttribute("value", key);

		SoapObject rcKeyRelease = new SoapObject(NAMESPACE, "RCKeyEvent");
		rcKeyRelease.addAttribute("alphabet", alphabet);
		rcKeyRelease.addAttribute("mode", "release");
		rcKeyRelease.addAttribute("value", key);

		inputEvents.addSoapObject(rcKeyPress);
		inputEvents.addSoapObject(rcKeyRelease);
		request.addSoapObject(inputEvents);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

		try {
			androidHttpTransport.call(SOAP_ACTION, envelope);
			success = true;
		} catch (SocketException se) {
		} catch (Exception e) {
			e.printStackTrace();
		}

		return success;
	}

	/**
	 * Tells the TV to open its browser at the app-list server's open page for an app, e.g. app
	 * "42" gives netRangeServer + "?cmd=open&id=42". It returns false only on a SocketException;
	 * other errors are printed and it returns true.
	 */
	public boolean soapAppRequest(String app) {
		String URL = "http://" + ip + ":" + port + "/loewe_tablet_0001";
		String SOAP_ACTION = "ZapToApplication";
		String NAMESPACE = "urn:loewe.de:RemoteTV:Tablet";
		SoapObject request = new SoapObject(NAMESPACE, "ZapToApplication");
		request.addProperty("fcid", "8138436");
		request.addProperty("ClientId", clientId);
		request.addProperty("Application", "browser");
		request.addProperty("ContentURI", netRangeServer + "?cmd=open&id=" + app);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
		try {
			androidHttpTransport.call(SOAP_ACTION, envelope);
		} catch (SocketException se) {
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Sends text as one InjectKeyboardKey call with one press event per char and no release
	 * events. Empty text sends an empty sequence, and null text throws NullPointerException before
	 * any call. It returns false only on a SocketException.
	 */
	public boolean soapKeyboardRequest(String text) {
		String URL = "http://" + ip + ":" + port + "/loewe_tablet_0001";
		String SOAP_ACTION = "InjectKeyboardKey";
		String NAMESPACE = "urn:loewe.de:RemoteTV:Tablet";

		SoapObject request = new SoapObject(NAMESPACE, "InjectKeyboardKey");
		request.addProperty("fcid", "91827365");
		request.addProperty("ClientId", clientId);

		// read characters one by one
		SoapObject inputEvents = new SoapObject(NAMESPACE, "InputEventSequence");
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			SoapObject keyPress = new SoapObject(NAMESPACE, "KeyboardKeyEvent");
			keyPress.addAttribute("mode", "press");
			keyPress.addAttribute("modifiers", "");
			// The cast sends the UTF-16 code unit as a number, e.g. "Hi" sends 72 then 105.
			keyPress.addAttribute("value", (int) c);
			inputEvents.addSoapObject(keyPress);
		}
		request.addSoapObject(inputEvents);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

		try {
			androidHttpTransport.call(SOAP_ACTION, envelope);
		} catch (SocketException se) {
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Sends an HTTP GET to netRangeServer plus the request suffix and returns the body as one
	 * string. A non-200 status or an I/O error yields an empty string, so callers cannot tell a
	 * failure from an empty body.
	 */
	public String getJSONInfos(String request) {
		HttpClient httpclient;
		HttpGet httpget;
		HttpResponse response;
		StringBuilder builder = new StringBuilder();
		HttpEntity entity;

		// A new client is made for each call, and the finally block shuts it down again.
		httpclient = new DefaultHttpClient();
		httpget = new HttpGet(netRangeServer + request);
		try {
			response = httpclient.execute(httpget);

			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == 200) {
				entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(content));
				String line;
				while ((line = reader.readLine()) != null) {
					// readLine strips line breaks, so lines are joined with nothing between them;
					// JSON parsing does not depend on them.
					builder.append(line);
				}
			} else {
				Log.e("JSON request", "Failed to read JSON file");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes the connection and the response stream with it.
			httpclient.getConnectionManager().shutdown();
		}
		return builder.toString();
	}

	/**
	 * Maps a clicked id to {key code as text, alphabet}, with alphabet "l2700" unless a branch
	 * changes it. Fixed layout ids and the three drawable tables are checked in one chain, and the
	 * first match wins. E.g. the drawable at index 0 of any size gives {"40", "l2700"} from
	 * L2700_CC_BLUE. An id that matches nothing returns {null, "l2700"}, and some branches also
	 * update the radio flag.
	 */
	public String[] keyPressed(int id) {
		String[] s = { null, "l2700" };
		if (id == R.id.but_portal) {
			s[0] = String.valueOf(L2700_CC_PORTAL);
		} else if (id == rIDs_small[0] || id == rIDs_long[0] || id == rIDs_big[0]) {
			s[0] = String.valueOf(L2700_CC_BLUE);
		} else if (id == rIDs_small[1] || id == rIDs_long[1] || id == rIDs_big[1]) {
			s[0] = String.valueOf(L2700_CC_YELLOW);
		} else if (id == rIDs_small[2] || id == rIDs_long[2] || id == rIDs_big[2]) {
			s[0] = String.valueOf(L2700_CC_GREEN);
		} else if (id == rIDs_small[3] || id == rIDs_long[3] || id == rIDs_big[3]) {
			s[0] = String.valueOf(L2700_CC_RED);
		} else if (id == rIDs_small[4] || id == rIDs_long[4] || id == rIDs_big[4]) {
			s[0] = String.valueOf(SHARP_LE65_CC_3D);
			s[1] = "sharp-le65";
		} else if (id == rIDs_small[5] || id == rIDs_long[5] || id == rIDs_big[5]) {
			s[0] = String.valueOf(L2700_CC_INFO);
		} else if (id == rIDs_small[6] || id == rIDs_long[6] || id == rIDs_big[6]) {
			s[0] = String.valueOf(L2700_CC_EPG);
		} else if (id == rIDs_small[7] || id == rIDs_long[7] || id == rIDs_big[7]) {
			s[0] = String.valueOf(SHARP_LE65_CC_ATV);
			s[1] = "sharp-le65";
			// Choosing a TV source clears radio, so the next TV/radio toggle sends the radio key.
			radio = false;
		} else if (id == rIDs_small[8] || id == rIDs_long[8] || id == rIDs_big[8]) {
			s[0] = String.valueOf(SHARP_LE65_CC_DTV);
			s[1] = "sharp-le65";
			radio = false;
		} else if (id == rIDs_small[9] || id == rIDs_long[9] || id == rIDs_big[9]) {
			s[0] = String.valueOf(SHARP_LE65_CC_AUDIO_MODE);
			s[1] = "sharp-le65";
		} else if (id == rIDs_small[10] || id == rIDs_long[10] || id == rIDs_big[10]) {
			s[0] = String.valueOf(SHARP_LE65_CC_AV_MODE);
			s[1] = "sharp-le65";
			radio = false;
		} else if (id == rIDs_small[11] || id == rIDs_long[11] || id == rIDs_big[11]) {
			s[0] = String.valueOf(L2700_CC_END);
		} else if (id == rIDs_small[12] || id == rIDs_long[12] || id == rIDs_big[12]) {
			s[0] = String.valueOf(L2700_CC_ASPECT);
		} else if (id == rIDs_small[13] || id == rIDs_long[13] || id == rIDs_big[13]) {
			s[0] = String.valueOf(L2700_CC_MEDIA);
		} else if (id == rIDs_small[14] || id == rIDs_long[14] || id == rIDs_big[14]) {
			s[0] = String.valueOf(SHARP_LE65_CC_ECO);
			s[1] = "sharp-le65";
		} else if (id == rIDs_small[15] || id == rIDs_long[15] || id == rIDs_big[15]) {
			s[0] = String.valueOf(SHARP_LE65_CC_FREEZE_HOLD_TXT);
			s[1] = "sharp-le65";
		} else if (id == rIDs_small[16] || id == rIDs_long[16] || id == rIDs_big[16]) {
			s[0] = String.valueOf(L2700_CC_MUTE);
		} else if (id == rIDs_small[17] || id == rIDs_long[17] || id == rIDs_big[17]) {
			s[0] = String.valueOf(SHARP_LE65_CC_HDR_PREVIOUS);
			s[1] = "sharp-le65";
		} else if (id == rIDs_small[18] || id == rIDs_long[18] || id == rIDs_big[18]) {
			s[0] = String.valueOf(SHARP_LE65_CC_HDR_NEXT);
			s[1] = "sharp-le65";
		} else if (id == rIDs_small[19] || id == rIDs_long[19] || id == rIDs_big[19]) {
			s[0] = String.valueOf(L2700_CC_RADIO);
			// Marks radio mode, so the next TV/radio toggle sends L2700_CC_TV_MODE_ON.
			radio = true;
		} else if (id == rIDs_small[20] || id == rIDs_long[20] || id == rIDs_big[20]) {
			s[0] = String.valueOf(L2700_CC_HDR_REC);
			s[1] = "l2700-hdr";
		} else if (id == rIDs_small[21] || id == rIDs_long[21] || id == rIDs_big[21]) {
			s[0] = String.valueOf(SHARP_LE65_CC_SAT);
			s[1] = "sharp-le65";
		} else if (id == rIDs_small[22] || id == rIDs_long[22] || id == rIDs_big[22]) {
			s[0] = String.valueOf(SHARP_LE65_CC_SUBTITLE);
			s[1] = "sharp-le65";
		} else if (id == rIDs_small[23] || id == rIDs_long[23] || id == rIDs_big[23]) {
			s[0] = String.valueOf(L2700_CC_TTX);
		} else if (id == rIDs_small[24] || id == rIDs_long[24] || id == rIDs_big[24]) {
			s[0] = String.valueOf(L2700_CC_PIC);
		} else if (id == rIDs_small[25] || id == rIDs_long[25] || id == rIDs_big[25]) {
			s[0] = String.valueOf(SHARP_LE65_CC_FLASHBACK);
			s[1] = "sharp-le65";
		} else if (id == rIDs_small[26] || id == rIDs_long[26] || id == rIDs_big[26]) {
			s[0] = String.valueOf(SHARP_LE65_CC_SOURCE);
			s[1] = "sharp-le65";
		} else if (id == rIDs_small[27] || id == rIDs_long[27] || id == rIDs_big[27]) {
			s[0] = String.valueOf(L2700_CC_BACK);
		} else if (id == rIDs_small[28] || id == rIDs_long[28] || id == rIDs_big[28]) {
			s[0] = String.valueOf(L2700_CC_HDR_REW);
			s[1] = "l2700-hdr";
		} else if (id == rIDs_small[29] || id == rIDs_long[29] || id == rIDs_big[29]) {
			s[0] = String.valueOf(L2700_CC_HDR_FF);
			s[1] = "l2700-hdr";
		} else if (id == rIDs_big[30]) {
			s[0] = String.valueOf(L2700_CC_LEFT);
		} else if (id == rIDs_big[31]) {
			s[0] = String.valueOf(L2700_CC_RIGHT);
		} else if (id == rIDs_big[32]) {
			s[0] = String.valueOf(L2700_CC_DOWN);
		} else if (id == rIDs_big[33]) {
			s[0] = String.valueOf(L2700_CC_UP);
		} else if (id == rIDs_big[34]) {
			s[0] = String.valueOf(L2700_CC_OK);
		} else if (id == R.id.but_exit) {
			s[0] = String.valueOf(SHARP_LE65_CC_DTV);
			s[1] = "sharp-le65";
			radio = false;
		} else if (id == R.id.but_ok) {
			s[0] = String.valueOf(L2700_CC_OK);
		} else if (id == R.id.but_arrow_down) {
			s[0] = String.valueOf(L2700_CC_DOWN);
		} else if (id == R.id.but_arrow_up) {
			s[0] = String.valueOf(L2700_CC_UP);
		} else if (id == R.id.but_arrow_left) {
			s[0] = String.valueOf(L2700_CC_LEFT);
		} else if (id == R.id.but_arrow_right) {
			s[0] = String.valueOf(L2700_CC_RIGHT);
		} else if (id == R.id.but_0) {
			s[0] = String.valueOf(L2700_CC_0);
		} else if (id == R.id.but_1) {
			s[0] = String.valueOf(L2700_CC_1);
		} else if (id == R.id.but_2) {
			s[0] = String.valueOf(L2700_CC_2);
		} else if (id == R.id.but_3) {
			s[0] = String.valueOf(L2700_CC_3);
		} else if (id == R.id.but_4) {
			s[0] = String.valueOf(L2700_CC_4);
		} else if (id == R.id.but_5) {
			s[0] = String.valueOf(L2700_CC_5);
		} else if (id == R.id.but_6) {
			s[0] = String.valueOf(L2700_CC_6);
		} else if (id == R.id.but_7) {
			s[0] = String.valueOf(L2700_CC_7);
		} else if (id == R.id.but_8) {
			s[0] = String.valueOf(L2700_CC_8);
		} else if (id == R.id.but_9) {
			s[0] = String.valueOf(L2700_CC_9);
		} else if (id == R.id.but_tvr) {
			// Toggle: in radio mode it sends L2700_CC_TV_MODE_ON (72) and clears radio, otherwise
			// L2700_CC_RADIO (53) and sets radio.
			if (radio) {
				s[0] = String.valueOf(L2700_CC_TV_MODE_ON);
				radio = false;
			} else {
				s[0] = String.valueOf(L2700_CC_RADIO);
				radio = true;
			}
		} else if (id == R.id.but_txt) {
			s[0] = String.valueOf(L2700_CC_TTX);
		} else if (id == R.id.but_rechts_ende) {
			s[0] = String.valueOf(SHARP_LE65_CC_HDR_NEXT);
			s[1] = "sharp-le65";
		} else if (id == R.id.but_links_ende) {
			s[0] = String.valueOf(SHARP_LE65_CC_HDR_PREVIOUS);
			s[1] = "sharp-le65";
		} else if (id == R.id.but_ff_links) {
			s[0] = String.valueOf(L2700_CC_HDR_REW);
			s[1] = "l2700-hdr";
		} else if (id == R.id.but_ff_rechts) {
			s[0] = String.valueOf(L2700_CC_HDR_FF);
			s[1] = "l2700-hdr";
		} else if (id == R.id.but_stop) {
			s[0] = String.valueOf(L2700_CC_HDR_STOP);
			s[1] = "l2700-hdr";
		} else if (id == R.id.but_play) {
			s[0] = String.valueOf(L2700_CC_HDR_PLAY);
			s[1] = "l2700-hdr";
		} else if (id == R.id.but_pause) {
			s[0] = String.valueOf(L2700_CC_HDR_PAUSE);
			s[1] = "l2700-hdr";
		} else if (id == R.id.but_mute) {
			s[0] = String.valueOf(L2700_CC_MUTE);
		} else if (id == R.id.but_vol_minus) {
			s[0] = String.valueOf(L2700_CC_VOL_MI);
		} else if (id == R.id.but_vol_plus) {
			s[0] = String.valueOf(L2700_CC_VOL_PL);
		} else if (id == R.id.but_ch_minus) {
			s[0] = String.valueOf(L2700_CC_PROG_MI);
		} else if (id == R.id.but_ch_plus) {
			s[0] = String.valueOf(L2700_CC_PROG_PL);
		} else if (id == R.id.but_power) {
			s[0] = String.valueOf(L2700_CC_ON_OFF);
		}

		return s;
	}

	/**
	 * Builds fresh 80x3 top and bottom tables, marks every cell -1 as empty, places the default
	 * buttons through setButton and stores both through the setters. Any earlier layout is
	 * replaced.
	 */
	public void initializeButtons() {
		int[][] buttonConfigArrayTop = new int[80][3];
		int[][] buttonConfigArrayBottom = new int[80][3];

		// Both arrays have the same shape, so one loop fills both.
		for (int i = 0; i < buttonConfigArrayTop.length; i++) {
			for (int j = 0; j < buttonConfigArrayTop[i].length; j++) {
				buttonConfigArrayTop[i][j] = -1;
				buttonConfigArrayBottom[i][j] = -1;
			}
		}

		// Set top-grid buttons
		buttonConfigArrayTop = setButton(buttonConfigArrayTop, 1, 0, 0, getInstance().getRIDs_long()[10], 3);
		// The style 3 button at pos 0 also fills row 1, so this one starts at pos 2 and fills rows
		// 2 and 3, all four top cells of page 0.
		buttonConfigArrayTop = setButton(buttonConfigArrayTop, 1, 0, 2, getInstance().getRIDs_long()[26], 3);

		// Set bottom-grid buttons
		buttonConfigArrayBottom = setButton(buttonConfigArrayBottom, 2, 0, 0, getInstance().getRIDs_big()[13], 2);
		// Each style 2 bottom button fills its row and the row four below, so pos 0 to 3 fill rows
		// 0 to 7, all eight cells of page 0.
		buttonConfigArrayBottom = setButton(buttonConfigArrayBottom, 2, 0, 1, getInstance().getRIDs_big()[5], 2);
		buttonConfigArrayBottom = setButton(buttonConfigArrayBottom, 2, 0, 2, getInstance().getRIDs_big()[11], 2);
		buttonConfigArrayBottom = setButton(buttonConfigArrayBottom, 2, 0, 3, getInstance().getRIDs_big()[12], 2);

		setButtonConfigArrayTop(buttonConfigArrayTop);
		setButtonConfigArrayBottom(buttonConfigArrayBottom);

	}

	/**
	 * Writes one button into arr and returns the same array. Each row is {id, drawable, style},
	 * and a row with drawable 0 marks the second cell of a wide button. Grid 1 has 4 cells per
	 * page at site*4+pos; any other grid has 8 per page at site*8+pos. E.g. bottom site 1, pos 2,
	 * style 2 fills rows 10 and 14. Callers must keep both cells below arr.length, 80 from
	 * initializeButtons, or ArrayIndexOutOfBoundsException follows.
	 */
	public int[][] setButton(int[][] arr, final int grid, int site, int pos, int btnDrawable, int btnStyle) {
		if (grid == 1) {
			// 0 = stuffID
			// 1 = StuffDrawble
			// 2 = Buttonstyle
			arr[site * 4 + pos][0] = 0;
			arr[site * 4 + pos][1] = btnDrawable;
			arr[site * 4 + pos][2] = btnStyle;

			// Style 3 spans two cells side by side, so the next cell gets the filler row; on this
			// grid style 2 takes one cell only.
			if (btnStyle == 3) {
				arr[site * 4 + pos + 1][0] = 0;
				arr[site * 4 + pos + 1][1] = 0;
				arr[site * 4 + pos + 1][2] = btnStyle;
			}
		} else {
			arr[site * 8 + pos][0] = 0;
			arr[site * 8 + pos][1] = btnDrawable;
			arr[site * 8 + pos][2] = btnStyle;

			// On the 8-cell bottom page pos+4 is the cell directly below, so style 2 spans two
			// rows, while style 3 takes the next cell to the right.
			if (btnStyle == 2) {
				arr[site * 8 + pos + 4][0] = 0;
				arr[site * 8 + pos + 4][1] = 0;
				arr[site * 8 + pos + 4][2] = btnStyle;
			}

			else if (btnStyle == 3) {
				arr[site * 8 + pos + 1][0] = 0;
				arr[site * 8 + pos + 1][1] = 0;
				arr[site * 8 + pos + 1][2] = btnStyle;
			}
		}
		return arr;
	}

	public DragController getDragController() {
		return mDragController;
	}

	public void setDragController(DragController controller) {
		mDragController = controller;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int width) {
		screenWidth = width;
	}

	/**
	 * Returns the arrays themselves, not copies, so a caller's edits change the tables keyPressed
	 * matches ids against.
	 */
	public int[] getRIDs_small() {
		return rIDs_small;
	}

	public int[] getRIDs_big() {
		return rIDs_big;
	}

	public int[] getRIDs_long() {
		return rIDs_long;
	}

	public GridView getMidTopGridView() {
		return midTopGridView;
	}

	public void setMidTopGridView(GridView midTopGridView) {
		this.midTopGridView = midTopGridView;
	}

	public GridView getLeftTopGridView() {
		return leftTopGridView;
	}

	public void setLeftTopGridView(GridView leftTopGridView) {
		this.leftTopGridView = leftTopGridView;
	}

	public GridView getRightTopGridView() {
		return rightTopGridView;
	}

	public void setRightTopGridView(GridView rightTopGridView) {
		this.rightTopGridView = rightTopGridView;
	}

	public int getTopGridPosition() {
		return topGridPosition;
	}

	public void setTopGridPosition(int topGridPosition) {
		this.topGridPosition = topGridPosition;
	}

	/**
	 * Null until setActivity; soapMACRequest and loadAppList call methods on it.
	 */
	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public boolean isSlideRight() {
		return slideRight;
	}

	public void setSlideRight(boolean slideRight) {
		this.slideRight = slideRight;
	}

	public boolean isSlideLeft() {
		return slideLeft;
	}

	public void setSlideLeft(boolean slideLeft) {
		this.slideLeft = slideLeft;
	}

	public int getDraggedButtonStyle() {
		return draggedButtonStyle;
	}

	public void setDraggedButtonStyle(int draggedButtonStyle) {
		this.draggedButtonStyle = draggedButtonStyle;
	}

	public boolean isDeleteOldButton() {
		return deleteOldButton;
	}

	public void setDeleteOldButton(boolean deleteOldButton) {
		this.deleteOldButton = deleteOldButton;
	}

	public int getBottomGridPosition() {
		return bottomGridPosition;
	}

	public void setBottomGridPosition(int bottomGridPosition) {
		this.bottomGridPosition = bottomGridPosition;
	}

	public int getGrid() {
		return grid;
	}

	public void setGrid(int mGrid) {
		grid = mGrid;
	}

	/**
	 * Returns the live table, so changes by callers show up in the stored layout.
	 */
	public int[][] getButtonConfigArrayTop() {
		return buttonConfigArrayTop;
	}

	/**
	 * Keeps the reference as given; initializeButtons replaces it with a new table.
	 */
	public void setButtonConfigArrayTop(int[][] buttonConfigArray) {
		buttonConfigArrayTop = buttonConfigArray;
	}

	public int getButtonGridOrigin() {
		return buttonGridOrigin;
	}

	public void setButtonGridOrigin(int buttonGridOrigin) {
		this.buttonGridOrigin = buttonGridOrigin;
	}

	public int getButtonGridTarget() {
		return buttonGridTarget;
	}

	public void setButtonGridTarget(int buttonGridTarget) {
		this.buttonGridTarget = buttonGridTarget;
	}

	public int getButtonCellNumberOrigin() {
		return buttonCellNumberOrigin;
	}

	public void setButtonCellNumberOrigin(int buttonCellNumberOrigin) {
		this.buttonCellNumberOrigin = buttonCellNumberOrigin;
	}

	public int getButtonCellNumberTarget() {
		return buttonCellNumberTarget;
	}

	public void setButtonCellNumberTarget(int buttonCellNumberTarget) {
		this.buttonCellNumberTarget = buttonCellNumberTarget;
	}

	public int[][] getButtonConfigArrayBottom() {
		return buttonConfigArrayBottom;
	}

	public void setButtonConfigArrayBottom(int[][] buttonConfigArrayBottom) {
		this.buttonConfigArrayBottom = buttonConfigArrayBottom;
	}

	public boolean isDisplacedRight() {
		return displacedRight;
	}

	public void setDisplacedRight(boolean displacedRight) {
		this.displacedRight = displacedRight;
	}

	public boolean isDisplacedLeft() {
		return displacedLeft;
	}

	public void setDisplacedLeft(boolean displacedLeft) {
		this.displacedLeft = displacedLeft;
	}

	/**
	 * Null until loadAppList succeeds; each row is {id, icon}, and the id is what soapAppRequest
	 * takes.
	 */
	public String[][] getAppIcons() {
		return appIcons;
	}

	public void setAppIcons(String[][] appIcons) {
		this.appIcons = appIcons;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public RelativeLayout getMidBottomRelativeLayout() {
		return midBottomRelativeLayout;
	}

	public void setMidBottomRelativeLayout(RelativeLayout midBottomRelativeLayout) {
		this.midBottomRelativeLayout = midBottomRelativeLayout;
	}

	public RelativeLayout getLeftBottomRelativeLayout() {
		return leftBottomRelativeLayout;
	}

	public void setLeftBottomRelativeLayout(RelativeLayout leftBottomRelativeLayout) {
		this.leftBottomRelativeLayout = leftBottomRelativeLayout;
	}

	public RelativeLayout getRightBottomRelativeLayout() {
		return rightBottomRelativeLayout;
	}

	public void setRightBottomRelativeLayout(RelativeLayout rightBottomRelativeLayout) {
		this.rightBottomRelativeLayout = rightBottomRelativeLayout;
	}

	public ViewPager getBottomViewPager() {
		return bottomViewPager;
	}

	public void setBottomViewPager(ViewPager bottomViewPager) {
		this.bottomViewPager = bottomViewPager;
	}
}
