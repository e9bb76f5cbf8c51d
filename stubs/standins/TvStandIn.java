/*
 * Stand-in for the network TV (a device, which is not rebuilt here). It serves the TV's SOAP
 * remote interface on port 905 of one loopback address per TV (127.0.0.2, 127.0.0.3, ...), answers
 * SSDP searches for DIAL devices on UDP 127.0.0.1:1900 and serves each TV's UPnP device
 * description. It grants client ids, answers with each TV's MAC, and records every key, text and
 * app start that it receives: printed on a line each and kept for the tests to read.
 * Run on its own: java stubs/standins/TvStandIn.java [number of TVs]
 */
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TvStandIn {
	public static final int SOAP_PORT = 905;
	public static final int SSDP_PORT = 1900;
	private static final String DIAL = "urn:dial-multiscreen-org:service:dial:1";
	private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	private final List<HttpServer> servers = new ArrayList<>();
	private final List<String> addresses = new ArrayList<>();
	private final List<String> events = Collections.synchronizedList(new ArrayList<>());
	private final Set<String> clientIds = ConcurrentHashMap.newKeySet();
	private final AtomicInteger nextClientId = new AtomicInteger(1);
	private DatagramSocket ssdp;

	/** Starts the given number of TVs, the first on 127.0.0.2. */
	public static TvStandIn start(int tvs) throws IOException {
		TvStandIn stand = new TvStandIn();
		for (int n = 1; n <= tvs; n++) {
			String address = "127.0.0." + (n + 1);
			HttpServer server = HttpServer.create(new InetSocketAddress(address, SOAP_PORT), 0);
			final int number = n;
			server.createContext("/", exchange -> stand.handle(exchange, address, number));
			server.start();
			stand.servers.add(server);
			stand.addresses.add(address);
		}
		stand.ssdp = new DatagramSocket(null);
		stand.ssdp.setReuseAddress(true);
		stand.ssdp.bind(new InetSocketAddress("127.0.0.1", SSDP_PORT));
		Thread thread = new Thread(stand::answerSearches, "ssdp");
		thread.setDaemon(true);
		thread.start();
		return stand;
	}

	public static String mac(int number) {
		return String.format("00:1a:2b:3c:4d:%02x", number);
	}

	/** What the TVs received so far, one line an event. */
	public List<String> events() {
		synchronized (events) {
			return new ArrayList<>(events);
		}
	}

	public void stop() {
		ssdp.close();
		for (HttpServer server : servers) {
			server.stop(0);
		}
	}

	private void record(String event) {
		events.add(event);
		System.out.println("TV " + event);
	}

	private void answerSearches() {
		byte[] buf = new byte[1024];
		while (!ssdp.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				ssdp.receive(packet);
				String search = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII);
				// Only searches naming the DIAL service are answered; UPnP devices also answer
				// ssdp:all searches.
				if (!search.startsWith("M-SEARCH") || !search.contains(DIAL)) {
					continue;
				}
				for (String address : addresses) {
					// Each answer carries only LOCATION, ST and USN, without the CACHE-CONTROL,
					// EXT and SERVER headers that UPnP search answers include.
					byte[] answer = ("HTTP/1.1 200 OK\r\nLOCATION: http://" + address + ":" + SOAP_PORT + "/dd.xml\r\nST: " + DIAL
							+ "\r\nUSN: uuid:tv-" + address + "::" + DIAL + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
					ssdp.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
				}
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private void handle(HttpExchange exchange, String address, int number) throws IOException {
		try {
			if ("GET".equals(exchange.getRequestMethod()) && exchange.getRequestURI().getPath().equals("/dd.xml")) {
				// The description is sent without the Application-URL header that DIAL servers add
				// to this answer, and the document has no specVersion element.
				send(exchange, 200, "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device>"
						+ "<deviceType>urn:schemas-upnp-org:device:tvdevice:1</deviceType><friendlyName>Stand-in TV " + number
						+ "</friendlyName><manufacturer>Stand-in</manufacturer><modelName>Loopback TV</modelName><UDN>uuid:tv-" + address
						+ "</UDN></device></root>");
			} else if ("POST".equals(exchange.getRequestMethod())) {
				send(exchange, 200, envelope(soap(exchange.getRequestBody().readAllBytes(), address, number)));
			} else {
				send(exchange, 404, "not found");
			}
		} catch (IllegalArgumentException e) {
			send(exchange, 500, envelope("<v:Fault><faultcode>v:Client</faultcode><faultstring>" + e.getMessage()
					+ "</faultstring></v:Fault>"));
		}
	}

	/** Carries out one SOAP call and gives the answer's body element. */
	private String soap(byte[] request, String address, int number) {
		Element call;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request)).getDocumentElement();
			call = children(children(root).get(0)).get(0);
		} catch (Exception e) {
			throw new IllegalArgumentException("unreadable request");
		}
		String operation = call.getLocalName();
		String ns = call.getNamespaceURI();
		if (operation.equals("RequestAccess")) {
			String clientId = "client-" + nextClientId.getAndIncrement();
			clientIds.add(clientId);
			record(address + " RequestAccess granted " + clientId);
			return "<" + operation + "Response xmlns=\"" + ns + "\"><fcid>" + text(call, "fcid") + "</fcid><ClientId>" + clientId
					+ "</ClientId><AccessStatus>Accepted</AccessStatus></" + operation + "Response>";
		}
		if (!clientIds.contains(text(call, "ClientId"))) {
			record(address + " " + operation + " refused: unknown ClientId " + text(call, "ClientId"));
			throw new IllegalArgumentException("access denied");
		}
		String result = "";
		if (operation.equals("GetDeviceData")) {
			result = "<MAC-Address-LAN>" + mac(number) + "</MAC-Address-LAN><Chassis>stand-in</Chassis>";
		} else if (operation.equals("InjectRCKey") || operation.equals("InjectKeyboardKey")) {
			for (Element sequence : children(call)) {
				for (Element event : children(sequence)) {
					if (operation.equals("InjectRCKey")) {
						record(address + " InjectRCKey alphabet=" + event.getAttribute("alphabet") + " mode=" + event.getAttribute("mode")
								+ " value=" + event.getAttribute("value"));
					} else {
						record(address + " InjectKeyboardKey mode=" + event.getAttribute("mode") + " char="
								+ (char) Integer.parseInt(event.getAttribute("value")));
					}
				}
			}
		} else if (operation.equals("ZapToApplication")) {
			record(address + " ZapToApplication Application=" + text(call, "Application") + " ContentURI=" + text(call, "ContentURI"));
		} else {
			throw new IllegalArgumentException("unknown operation " + operation);
		}
		return "<" + operation + "Response xmlns=\"" + ns + "\"><fcid>" + text(call, "fcid") + "</fcid>" + result + "</" + operation
				+ "Response>";
	}

	private static String text(Element parent, String name) {
		for (Element child : children(parent)) {
			if (child.getLocalName().equals(name)) {
				return child.getTextContent();
			}
		}
		return null;
	}

	private static List<Element> children(Node parent) {
		List<Element> list = new ArrayList<>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				list.add((Element) nodes.item(i));
			}
		}
		return list;
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"" + SOAP_ENV + "\"><v:Body>" + body
				+ "</v:Body></v:Envelope>";
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		TvStandIn stand = start(args.length > 0 ? Integer.parseInt(args[0]) : 1);
		System.out.println("TV stand-in: " + stand.addresses + " on port " + SOAP_PORT + ", SSDP on 127.0.0.1:" + SSDP_PORT);
	}
}
