/*
 * Discovers DIAL devices over SSDP: discover sends one M-SEARCH datagram from a fresh UDP socket
 * to the group on port 1900. It then hands that socket to a receive task, which runs on this
 * client's timer thread or on the caller's thread. The task is given this client, so it can reach
 * the device list and activity through the accessors.
 */
package de.sollazo.remotecontrol;

import android.app.Activity;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DIALClient {

	/*SSDP*/
	
	private final String TAG = "DIALClient";
		
	private final int PORT = 1900;	

	// The group is a setting, so that a search can be pointed at another address.
	private final String HOST = System.getProperty("dial.ssdp.host", "239.255.255.250");
	
	private TimerTask receiveTask;
	/**
	 * Created with each client, so its background thread exists even when discover is only called
	 * synchronously.
	 */
	private Timer timer = new Timer();

	private ArrayList<DIALDevice> deviceList = new ArrayList<DIALDevice>();
	private Activity activity;
	
	public DIALClient(Activity activity){
		this.activity = activity;
	}
		
	/**
	 * Lines end in CRLF and the request ends with an empty line, as SSDP over HTTP/UDP expects;
	 * the HOST line reads group:1900.
	 */
	private String buildHeader(int MXTime){
		StringBuilder messageBuilder = new StringBuilder("");
		messageBuilder.append("M-SEARCH * HTTP/1.1\r\nHOST: ");
		messageBuilder.append(HOST);
		messageBuilder.append(":");
		messageBuilder.append(PORT);
		messageBuilder.append("\r\nMAN: \"ssdp:discover\"\r\nMX: ");
		messageBuilder.append(5);
		messageBuilder.append("\r\nST: urn:dial-multiscreen-org:service:dial:1\r\nUSER-AGENT: OS/version product/version\r\n\r\n");
		return messageBuilder.toString(); 
	}	

	public void discover(boolean async, int timeout){
		DatagramSocket s = null;
		try{
			String messageStr=buildHeader(timeout);
			
			// The socket is handed to the receive task, which closes it; it is closed here only
			// when a failure comes first.
			s = new DatagramSocket();
			InetAddress local = InetAddress.getByName(HOST);
			int msg_length=messageStr.length();
			byte[] message = messageStr.getBytes();
			DatagramPacket p = new DatagramPacket(message, msg_length,local,PORT);
			s.send(p);
			
			// Set after sending, so it bounds only the later receive; the value is in
			// milliseconds, and 0 means wait without limit.
			s.setSoTimeout(timeout);
			
			receiveTask = new RecieveTask(s,this);
			
			// Async: the task runs about 100 ms later on the timer thread and discover returns at
			// once. Sync: the caller pauses about 100 ms in wait, then runs the task itself and
			// returns only when it finishes.
			if(async)
				timer.schedule(receiveTask, 100L);
			else{
				synchronized(this){
					this.wait(100L);
				}
				receiveTask.run();
			}
			
		}catch(Exception e){
			Log.d(TAG, "Exception:" + e.toString());
			if (s != null) s.close();
		}
	}

	public ArrayList<DIALDevice> getDeviceList() {
		return deviceList;
	}

	public void setDeviceList(ArrayList<DIALDevice> deviceList) {
		this.deviceList = deviceList;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}
}
