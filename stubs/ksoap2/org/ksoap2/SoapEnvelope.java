/*
 * Replacement for the ksoap2 library, which no registry here serves: only the members that
 * ConnectTV calls. A SOAP envelope: bodyIn holds the answer's body after a call.
 */
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;

	public final int version;
	public Object bodyOut;
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
