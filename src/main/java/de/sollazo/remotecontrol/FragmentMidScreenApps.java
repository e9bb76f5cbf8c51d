/*
 * Fills the app grid: a background task loads the TV's app list through ConnectTV and downloads
 * one PNG icon per app. Then, on the UI thread, it hands the bitmaps to an ImageAdapterApps
 * attached to the grid. Tapping an entry shows a toast and starts that app through
 * ConnectTV.soapAppRequest off the UI thread, with a long toast when the request returns false.
 */
package de.sollazo.remotecontrol;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class FragmentMidScreenApps extends Fragment {

	private ViewGroup root;
	/**
	 * One bitmap per app, at the same index as in getAppIcons(); an entry stays null when its
	 * download fails.
	 */
	private Bitmap[] bm;
	private ImageAdapterApps myAdapter;
	private final String netRangeIconServer = "http://appicons.example";

	
	public static Fragment newInstance(Context context) {
		return new FragmentMidScreenApps();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = (ViewGroup) inflater.inflate(R.layout.midscreen_apps, null);
		return root;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		new LoadIconsTask().execute();

		
		super.onActivityCreated(savedInstanceState);
	}
	
	private class LoadIconsTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... integers) {					
			myAdapter = new ImageAdapterApps(root.getContext());
			ConnectTV.getInstance().loadAppList();
			
			/* Without an app list the adapter stays empty */
			if (ConnectTV.getInstance().getAppIcons() != null ) {
				// Column 1 of each app entry builds the icon file name and labels the toast;
				// column 0 is what StartAppTask sends.
				myAdapter.setCount(ConnectTV.getInstance().getAppIcons().length);

				bm = new Bitmap[ConnectTV.getInstance().getAppIcons().length];

				//Download the icons

				for (int i = 0; i<ConnectTV.getInstance().getAppIcons().length;i++){				
					try {
						URL url = new URL(netRangeIconServer + "/icon_" + ConnectTV.getInstance().getAppIcons()[i][1] + ".png");

						InputStream in = url.openConnection().getInputStream();					
						// decodeStream returns null for data it cannot decode, which leaves that
						// slot null.
						bm[i] = BitmapFactory.decodeStream(in);
						in.close();

					} catch (MalformedURLException e) {
						e.printStackTrace();

					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			else {
				myAdapter.setCount(0);
			}
			
			return null;
		}	

		@Override
		protected void onPostExecute(Integer data) {
			// Without an app list no adapter or click listener is set, so the grid stays empty.
			if (ConnectTV.getInstance().getAppIcons() != null ){
				myAdapter.setBitmap(bm);
				myAdapter.notifyDataSetChanged();
				GridView appGrid = (GridView)root.findViewById(R.id.appscroller);
				appGrid.setAdapter(myAdapter);
				appGrid.setOnItemClickListener(itemClickListener);
			}
		}
	}	


	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

			//Start the application on the TV

			Toast.makeText(getActivity(), getResources().getString(R.string.start_app)+" "+ConnectTV.getInstance().getAppIcons()[position][1], Toast.LENGTH_SHORT).show();
			// position indexes getAppIcons() directly, which holds because the adapter count was
			// set to that array's length.
			new StartAppTask().execute(ConnectTV.getInstance().getAppIcons()[position][0]);
		}
	};

	private class StartAppTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... strings) {
    		// Runs off the UI thread, so showToast posts the toast to it; getResources needs the
    		// fragment to still be attached.
    		if(!ConnectTV.getInstance().soapAppRequest(strings[0]))
    			showToast(getResources().getString(R.string.tv_not_accessible), true);
            return null;
		}
    }

	protected void showToast(final String msg, final boolean longLength){

		getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				Toast.makeText(getActivity(), msg, longLength ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
			}
		});
	}

}
