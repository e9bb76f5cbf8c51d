/*
 * Replacement for the ksoap2 library (see org.ksoap2.SoapEnvelope): the envelope that carries a
 * SoapObject as its request body.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}
}
