// Stand-in for the billing SDK's initializer (a billing service, not rebuilt here).
package sdk.union.pay.core;

import android.app.Application;

public class SdkInitializer {
	private static final SdkInitializer instance = new SdkInitializer();
	private Application application;

	public static SdkInitializer getInstance() {
		return instance;
	}

	public void init(Application application) {
		this.application = application;
	}

	public Application getApplication() {
		return application;
	}
}
