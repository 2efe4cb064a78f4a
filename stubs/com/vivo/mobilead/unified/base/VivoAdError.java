// Stand-in for the vivo ad SDK's error (an ad service, not rebuilt here).
package com.vivo.mobilead.unified.base;

public class VivoAdError {
}
