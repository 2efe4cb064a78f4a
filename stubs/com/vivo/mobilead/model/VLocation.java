// Stand-in for the vivo ad SDK's location value (an ad service, not rebuilt here).
package com.vivo.mobilead.model;

public class VLocation {
	private final double lng;
	private final double lat;

	public VLocation(double lng, double lat) {
		this.lng = lng;
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public double getLat() {
		return lat;
	}
}
