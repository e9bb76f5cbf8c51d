/*
 * Replacement for the ksoap2 library (see org.ksoap2.SoapEnvelope): a named element in a namespace
 * with attributes and ordered properties, whose values are text or nested SoapObjects.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
	private final String namespace;
	private final String name;
	private final List<String[]> attributes = new ArrayList<>();
	private final List<String> propertyNames = new ArrayList<>();
	private final List<Object> propertyValues = new ArrayList<>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		propertyNames.add(name);
		propertyValues.add(value);
		return this;
	}

	public SoapObject addAttribute(String name, Object value) {
		attributes.add(new String[] { name, String.valueOf(value) });
		return this;
	}

	public SoapObject addSoapObject(SoapObject soapObject) {
		return addProperty(soapObject.name, soapObject);
	}

	public Object getProperty(int index) {
		return propertyValues.get(index);
	}

	/**
	 * Writes this object as an element in its namespace; properties become child elements.
	 */
	public void write(StringBuilder out, String prefix) {
		// The ksoap2 library's SoapObject has no such method, since its envelope does the writing;
		// here the object writes itself, text properties become child elements with no prefix, and
		// each nested object repeats the prefix and declares its own namespace.
		out.append('<').append(prefix).append(':').append(name).append(" xmlns:").append(prefix).append("=\"")
				.append(escape(namespace)).append('"');
		for (String[] attribute : attributes) {
			out.append(' ').append(attribute[0]).append("=\"").append(escape(attribute[1])).append('"');
		}
		out.append('>');
		for (int i = 0; i < propertyNames.size(); i++) {
			Object value = propertyValues.get(i);
			if (value instanceof SoapObject) {
				((SoapObject) value).write(out, prefix);
			} else {
				out.append('<').append(propertyNames.get(i)).append('>').append(escape(String.valueOf(value)))
						.append("</").append(propertyNames.get(i)).append('>');
			}
		}
		out.append("</").append(prefix).append(':').append(name).append('>');
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	@Override
	public String toString() {
		StringBuilder out = new StringBuilder(name).append('{');
		for (int i = 0; i < propertyNames.size(); i++) {
			out.append(propertyNames.get(i)).append('=').append(propertyValues.get(i)).append("; ");
		}
		return out.append('}').toString();
	}
}
