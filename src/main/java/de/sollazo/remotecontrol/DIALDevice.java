/*
 * Plain holder filled through its setters. Only the address and the friendly name have getters,
 * which Activity_SearchList uses to label the list and to store the chosen address.
 */
package de.sollazo.remotecontrol;

/**
 * A TV found by the DIAL search, as its device description names it.
 */
public class DIALDevice {
	private String	ip;
	private String	deviceType;
	private String	friendlyName;
	private String	manufacturer;
	private String	modelName;
	private String	udn;

	public String getIp() {
		// Null when setIp was never called; Activity_SearchList checks for that before storing it.
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	public void setFriendlyName(String friendlyName) {
		this.friendlyName = friendlyName;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public void setUdn(String udn) {
		this.udn = udn;
	}
}
