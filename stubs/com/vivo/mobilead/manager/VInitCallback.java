// Stand-in for the vivo ad SDK's init callback (an ad service, not rebuilt here).
package com.vivo.mobilead.manager;

import com.vivo.mobilead.unified.base.VivoAdError;

public interface VInitCallback {
	void suceess();

	void failed(VivoAdError error);
}
