package de.sollazo.remotecontrol;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * RecieveTask, Timertask to catch incoming multicasts
 * @param s DatagramSocket, socket to receive packets
 * @param dc DIALClient, dialclient
 */
class RecieveTask extends TimerTask {
    private final String TAG = "DIALClient";
    private DatagramSocket s;
    private DIALClient dc;
    private ArrayList<String> ddUrls = new ArrayList<String>();

    public RecieveTask(DatagramSocket s, DIALClient dc) {
        this.s = s;
        this.dc = dc;
    }

    @Override
    public void run() {
        // The list is reset on each run so that URLs from an earlier search are not reused.
        ddUrls = new ArrayList<String>();

        // receive buffer
        byte[] buf = new byte[500];
        // datagram packet
        DatagramPacket dp = new DatagramPacket(buf, buf.length);


        boolean timedOut = false;

        // receive until the socket fails (e.g. times out), then evaluate the collected urls
        try {
            while(!timedOut) {
                s.receive(dp);
                // Only the bytes of this packet are decoded; replies longer than 500 bytes are cut
                // off. The empty lines that end a reply are kept, so one follows its last header.
                String recieveString = new String(buf, 0, dp.getLength());
                String[] lines = recieveString.split("\r\n", -1);
                String ddUrl = "";
                int matchedLines = 0;
                for (String line : lines) {
                    if(line.contains("HTTP/1.1 200 OK")){
                        matchedLines++;
                    } else if(line.contains("LOCATION")) {
                        // The substring skips "LOCATION: " (10 characters) and keeps the URL.
                        ddUrl = line.substring(10);
                        matchedLines++;
                    } else if(line.contains("ST")) {
                        String st = line.substring(3);
                        if (st.contains("urn:dial-multiscreen-org:service:dial:1")) {
                            matchedLines++;
                        }
                    } else if (matchedLines == 3) {
                        // complete DIAL response, remember its description url
                        ddUrls.add(ddUrl);
                        matchedLines = 0;
                    }
                }
            }
        } catch (IOException e) {
            Log.d(TAG, "Exception: "+e);
        } finally {
            // Devices are processed and the socket is closed whatever ended the loop, the timeout
            // included.
            processDeviceInfos();
            s.close();
        }
    }

    private void processDeviceInfos() {
        ArrayList<DIALDevice> deviceList = new ArrayList<DIALDevice>();
        for(String ddUrl : ddUrls){
            try {
                // A device whose description cannot be loaded is skipped, and the rest are still
                // added.
                deviceList.add(loadDeviceInfo(ddUrl));
            } catch (IOException e) {
                Log.d(TAG, "Exception: "+e);
            }
        }
        dc.setDeviceList(deviceList);
    }

    private DIALDevice loadDeviceInfo(String ddUrl)
            throws IOException {
        InputStream is = null;

        DIALDevice device = new DIALDevice();

        try {
            URL url = new URL(ddUrl);
            is = downloadUrl(url);
            device.setIp(url.getHost());

            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(is, null);
                parser.nextTag();
                // Skips forward to the first device element, then reads its fields up to the
                // matching end tag.
                do {
                    parser.next();
                } while(parser.getEventType()!=XmlPullParser.START_TAG || !parser.getName().equals("device"));
                do {
                    parser.next();
                    if(parser.getEventType() == XmlPullParser.START_TAG) {
                        if(parser.getName().equals("deviceType")){
                            device.setDeviceType(parser.nextText());
                        } else if(parser.getName().equals("friendlyName")){
                            device.setFriendlyName(parser.nextText());
                        }else if(parser.getName().equals("manufacturer")){
                            device.setManufacturer(parser.nextText());
                        }else if(parser.getName().equals("modelName")){
                            device.setModelName(parser.nextText());
                        }else if(parser.getName().equals("UDN")){
                            device.setUdn(parser.nextText());
                        }
                    }
                } while(parser.getEventType()!=XmlPullParser.END_TAG || !parser.getName().equals("device"));
            } catch (XmlPullParserException e) {
                // The device is skipped like one whose description cannot be loaded.
                throw new IOException(e);
            } finally {
                is.close();
            }
            //destroy the input stream buffer.
        } finally {
            if (is != null) {
                is.close();
            }
        }
        return device;
    }

    // Given a URL, sets up a connection and gets
    // an input stream.
    private InputStream downloadUrl(URL url) throws IOException {
        // HttpURLConnection instance to create opening a connection
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Timeout for reading InputStream set to 10000ms.
        conn.setReadTimeout(10000);
        // Timeout for connection.connect() set to 15000ms.
        conn.setConnectTimeout(15000);
        // For this use case, set HTTP method to GET.
        conn.setRequestMethod("GET");
        // Enable reading the response body.
        conn.setDoInput(true);
        // Open communications link (network traffic occurs here).
        conn.connect();
        return conn.getInputStream();
    }
}
