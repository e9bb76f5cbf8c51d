/*
 * Turns dragging a button into repeated direction key requests for the TV. On touch-down it stops
 * the mid view pager from paging, so the drag moves the button instead of switching pages, and it
 * stores where the finger grabbed the button. Each move event shifts the button and checks the
 * finger's raw screen position against bands set in sevenths of the screen. Outside the central
 * band, a counter for that direction goes up. Once a counter passes 20, a SendTask sends the key
 * once or twice and the counter resets. Touch-up or cancel turns paging back on.
 */
package de.sollazo.remotecontrol;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

public class FragmentMidScreenDrag extends Fragment {
    /**
     * Grab point inside the button, stored on ACTION_DOWN. Each move subtracts it so the button
     * keeps the same offset from the finger.
     */
    private int xStart = 0;
    private int yStart = 0;
    private int screenWidth;
    private int screenHeight;
    /**
     * A direction fires only after its counter exceeds this value, so on the 21st qualifying move
     * event.
     */
    private int sendCounter = 20;
    /**
     * Each direction has its own counter. The horizontal and vertical checks are separate, so a
     * diagonal drag can send a horizontal key and a vertical key from the same move event.
     */
    private int sendRightCounter = 0;
    private int sendLeftCounter = 0;
    private int sendUpCounter = 0;
    private int sendDownCounter = 0;
    private DeactivatableViewPager mMidViewPager;

    public static Fragment newInstance(Context context) {
        return new FragmentMidScreenDrag();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.midscreen_drag, null);

        // The band thresholds are compared with getRawX/getRawY, which are screen coordinates, so
        // the screen size is the right scale.
        screenWidth = ConnectTV.getInstance().getScreenWidth();
        screenHeight = ConnectTV.getInstance().getScreenHeight();
        // drag button
        final ImageButton drag = (ImageButton) root.findViewById(R.id.but_drag);
        drag.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The pager is looked up in the activity on each press, and the later
                        // ACTION_UP uses that same reference.
                        mMidViewPager = (DeactivatableViewPager) getActivity().findViewById(R.id.midViewPager);
                        mMidViewPager.setPagingEnabled(false);
                        drag.setImageResource(R.drawable.dragscreen_button_pressed);
                        xStart = (int)event.getX();
                        yStart = (int)event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int x = (int) event.getRawX();
                        int y = (int) event.getRawY();

                        // getX is relative to the view, so getX minus xStart is how far the finger
                        // has moved since the grab. All four edges shift by that amount, which
                        // keeps the button's size.
                        drag.layout(v.getLeft() + (int)event.getX() - xStart,
                                    v.getTop() + (int)event.getY() - yStart,
                                    v.getRight() + (int)event.getX() - xStart,
                                    v.getBottom() + (int)event.getY() - yStart);

                        // Each task gets the direction key and its repeat count.
                        if (x > screenWidth* (4.0 / 7.0)) {
                            // Example on a 700 px wide screen: the right band starts above 400 and
                            // the far zone above 550; the left band is below 300, with its far
                            // zone below 150. Between 300 and 400 nothing is sent and no counter
                            // changes.
                            sendRightCounter++;
                            if (sendRightCounter > sendCounter) {
                                if (x > screenWidth* (5.5/ 7.0)) {
                                    new SendTask().execute(ConnectTV.getInstance().L2700_CC_RIGHT, 2);
                                } else {
                                    new SendTask().execute(ConnectTV.getInstance().L2700_CC_RIGHT, 1);

                                }
                                // Resetting means the next key in this direction needs another 21
                                // events.
                                sendRightCounter = 0;
                            }
                        } else if (x < screenWidth* (3.0 / 7.0)) {
                            sendLeftCounter++;
                            if (sendLeftCounter > sendCounter) {
                                if (x < screenWidth* (1.5 / 7.0)) {
                                    new SendTask().execute(ConnectTV.getInstance().L2700_CC_LEFT, 2);

                                } else {
                                    new SendTask().execute(ConnectTV.getInstance().L2700_CC_LEFT, 1);
                                }
                                sendLeftCounter = 0;
                            }
                        }

                        // This is an independent if, not an else-if chained to the horizontal
                        // checks, so vertical keys are evaluated on every move as well.
                        if (y > screenHeight* (4.0 / 7.0)) {
                            sendDownCounter++;
                            if (sendDownCounter > sendCounter) {
                                if (y > screenHeight* (5.5/ 7.0)) {
                                    new SendTask().execute(ConnectTV.getInstance().L2700_CC_DOWN, 2);
                                } else {
                                    new SendTask().execute(ConnectTV.getInstance().L2700_CC_DOWN, 1);
                                }
                                sendDownCounter = 0;
                            }
                        } else if (y < screenHeight* (3.0 / 7.0)) {
                            sendUpCounter++;
                            if (sendUpCounter > sendCounter) {
                                if (y < screenHeight* (1.5 / 7.0)) {
                                    new SendTask().execute(ConnectTV.getInstance().L2700_CC_UP, 2);

                                } else {
                                    new SendTask().execute(ConnectTV.getInstance().L2700_CC_UP, 1);
                                }
                                sendUpCounter = 0;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    // Cancel is handled like up, so paging and the normal button image come back
                    // even when the gesture is cut off.
                    case MotionEvent.ACTION_CANCEL:
                        mMidViewPager.setPagingEnabled(true);
                        drag.setImageResource(R.drawable.dragscreen_button);
                        break;
                }
                // Returning false lets the button's own touch handling see each event as well.
                return false;
            }
        });
        return root;
    }

    /**
     * params[0] is the key code and params[1] is the repeat count. A count of 1 sends one request,
     * any count of 2 or more sends exactly two, and zero or a negative count sends nothing.
     */
    private class SendTask extends AsyncTask<Integer, String, String> {

        @Override
        protected String doInBackground(Integer... params) {

            if (params[1] == 1) {
                ConnectTV.getInstance().soapKeyRequest(String.valueOf(params[0]), "l2700");
            } else if (params[1] >= 2) {
                ConnectTV.getInstance().soapKeyRequest(String.valueOf(params[0]), "l2700");
                ConnectTV.getInstance().soapKeyRequest(String.valueOf(params[0]), "l2700");
            }
            return null;
        }

    }
}
