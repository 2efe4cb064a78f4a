// Stand-in for the vivo ad SDK's privacy controller (an ad service, not rebuilt here): the app
// overrides these answers; the defaults share nothing.
package com.vivo.mobilead.model;

public class VCustomController {
	public boolean isCanUseLocation() {
		return false;
	}

	public VLocation getLocation() {
		return null;
	}

	public boolean isCanUseMac() {
		return false;
	}

	public boolean isCanUseWriteExternal() {
		return false;
	}

	public boolean isCanUseAndroidId() {
		return false;
	}

	public boolean isCanUseImsi() {
		return false;
	}

	public boolean isCanUseIp() {
		return false;
	}

	public boolean isCanUsePhoneState() {
		return false;
	}

	public boolean isCanUseApplist() {
		return false;
	}

	public String getImei() {
		return null;
	}

	public boolean isCanPersonalRecommend() {
		return false;
	}
}
