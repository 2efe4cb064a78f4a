// Stand-in for the vivo ad SDK's config (an ad service, not rebuilt here).
package com.vivo.mobilead.model;

public class VAdConfig {
	private final String mediaId;
	private final VCustomController customController;

	private VAdConfig(Builder builder) {
		mediaId = builder.mediaId;
		customController = builder.customController;
	}

	public String getMediaId() {
		return mediaId;
	}

	public VCustomController getCustomController() {
		return customController;
	}

	public static class Builder {
		private String mediaId;
		private VCustomController customController;

		public Builder setMediaId(String mediaId) {
			this.mediaId = mediaId;
			return this;
		}

		/**
		 * This stub ignores the flag and stores nothing, whereas the vivo ad SDK's builder uses it
		 * to turn on its debug mode.
		 */
		public Builder setDebug(boolean debug) {
			return this;
		}

		public Builder setCustomController(VCustomController customController) {
			this.customController = customController;
			return this;
		}

		public VAdConfig build() {
			return new VAdConfig(this);
		}
	}
}
