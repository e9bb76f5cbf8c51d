/*
 * Replacement for the ksoap2 library (see org.ksoap2.SoapEnvelope): posts a SOAP 1.1 envelope over
 * HTTP and reads the answer's body into envelope.bodyIn. A SOAP fault or a status other than 200
 * throws an IOException; a refused connection stays a SocketException.
 */
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HttpTransportSE {
	private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"")
				.append(SOAP_ENV).append("\"><v:Body>");
		((SoapObject) envelope.bodyOut).write(body, "n0");
		body.append("</v:Body></v:Envelope>");

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
		conn.setRequestProperty("SOAPAction", soapAction);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		int status = conn.getResponseCode();
		InputStream in = status == 200 ? conn.getInputStream() : conn.getErrorStream();
		byte[] answer = in == null ? new byte[0] : in.readAllBytes();
		conn.disconnect();
		if (status != 200) {
			throw new IOException("HTTP " + status + " from " + url + ": " + new String(answer, StandardCharsets.UTF_8));
		}
		Element result = firstElement(bodyOf(answer));
		if (result == null) {
			throw new IOException("empty SOAP body from " + url);
		}
		// A fault throws a plain IOException here; ksoap2 throws SoapFault, a subclass of
		// IOException that carries the fault's code and string.
		if ("Fault".equals(result.getLocalName()) && SOAP_ENV.equals(result.getNamespaceURI())) {
			throw new IOException("SOAP fault: " + result.getTextContent());
		}
		envelope.bodyIn = read(result);
	}

	private static Element bodyOf(byte[] answer) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(answer)).getDocumentElement();
			for (Element e = firstElement(root); e != null; e = nextElement(e)) {
				if ("Body".equals(e.getLocalName())) {
					return e;
				}
			}
		} catch (Exception e) {
			throw new IOException("unreadable SOAP answer: " + e.getMessage(), e);
		}
		throw new IOException("SOAP answer without a Body");
	}

	/**
	 * An element becomes a SoapObject whose properties are its child elements: text, or a nested
	 * SoapObject for an element that has children itself.
	 */
	private static SoapObject read(Element element) {
		SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
		for (Element child = firstElement(element); child != null; child = nextElement(child)) {
			// A child with text only is stored as a String here, where ksoap2 gives a
			// SoapPrimitive whose toString is that text.
			object.addProperty(child.getLocalName(), firstElement(child) != null ? read(child) : child.getTextContent());
		}
		return object;
	}

	private static Element firstElement(Node parent) {
		Node n = parent.getFirstChild();
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
			n = n.getNextSibling();
		}
		return (Element) n;
	}

	private static Element nextElement(Node node) {
		Node n = node.getNextSibling();
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
			n = n.getNextSibling();
		}
		return (Element) n;
	}
}
