// Stand-in for the vivo union SDK's order result (a billing service, not rebuilt here).
package com.vivo.unionsdk.open;

public class OrderResultInfo {
	private final String transNo;

	public OrderResultInfo(String transNo) {
		this.transNo = transNo;
	}

	public String getTransNo() {
		return transNo;
	}
}
