/*
 * A text page that sends typed text to the TV. Pressing Enter, numpad Enter or D-pad center sends
 * the whole field as one keyboard request on a background task, hides the soft keyboard and clears
 * the field. This happens only when shared preferences hold a valid IPv4 address under "ip". The
 * view is inflated in onCreateView and kept in root, then the key listener is attached in
 * onActivityCreated. When the page is swiped away the keyboard is hidden, and failed sends are
 * reported with a toast.
 */
package de.sollazo.remotecontrol;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import org.apache.http.conn.util.InetAddressUtils;

public class FragmentMidScreenTextField extends Fragment {
    /* member variables */
    private EditText editText;
    /**
     * Name of the shared preferences file that the listener reads the "ip" entry from.
     */
    public static final String PREFS_NAME = "MySharpPrefsFile";
    private ViewGroup root;

    public static Fragment newInstance(Context context) {
        return new FragmentMidScreenTextField();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Kept in a field because onActivityCreated, which runs after onCreateView, looks up the
        // text field in it.
        root = (ViewGroup) inflater.inflate(R.layout.midscreen_textfield, null);
        return root;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        editText = (EditText) root.findViewById(R.id.message);
        editText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // read ipv4 address from shared prefs
                SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, 0);
                // The null default means that when no address is stored, nothing is sent.
                String ipv4 = settings.getString("ip", null);
                // check if ip is valid ip
                if(ipv4 != null &&  InetAddressUtils.isIPv4Address(ipv4)){

                    // Only key-down acts, so the key-up of the same press does not send the text a
                    // second time.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DPAD_CENTER:
                            case KeyEvent.KEYCODE_ENTER:
                            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                                // The text is read before the field is cleared two lines below, so
                                // the task gets the full message and the next one starts empty.
                                new SendKeyboardTask().execute(editText.getText().toString());
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                editText.setText("");
                                break;
                            default:
                                break;
                        }
                    }
                }
                // Returning false leaves normal key handling to the EditText, so typing keeps
                // working.
                return false;
            }

        });
    }

    /**
     * isVisible() is false while the fragment is not shown, for example when this hint arrives
     * before the view exists. In that case editText is not touched.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        /*
         * If we are currently displaying this fragment
         * but are exiting from this screen, hide the keyboard.
         */

        if (isVisible() && !isVisibleToUser){
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    private class SendKeyboardTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // This runs on a background thread, so a failure is reported through showToast, which
            // moves the toast to the UI thread. A fragment that has left its activity shows none.
            boolean result = ConnectTV.getInstance().soapKeyboardRequest(params[0]);
            if(!result && isAdded()){
                showToast(getResources().getString(R.string.tv_not_accessible), true);
            }
            return null;
        }

    }

    /**
     * Can be called from any thread, as the background task does. The toast is posted to the UI
     * thread of the activity captured at call time, and longLength picks LENGTH_LONG over
     * LENGTH_SHORT.
     */
    protected void showToast(final String msg,final boolean longLength) {
        final Activity activity = getActivity();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast toast = Toast.makeText(activity, msg, longLength ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }
}
