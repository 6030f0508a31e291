package o2;

import android.content.Context;

/**
 * Stands in for the licensing client's policy (outside code that no registry serves). The stand-in
 * caches no licence response, so the cached policy never allows access and names no licensing URL.
 */
public class LicenseDeviceInfo {
	public String licensingUrl = null;

	public LicenseDeviceInfo(Context context, LicenseObfuscator obfuscator) {
	}

	public boolean allowAccess() {
		return false;
	}
}
