package o2;

import f2.AbstractCollection;

/**
 * Stands in for the licensing client's response validator (outside code that no registry serves):
 * one pending licence check, waiting for the server's answer. The stand-in server never allows, so
 * there is no response to verify; the answer goes straight to the callback.
 */
public class LicenseValidator {
	public final LicenseCallbackApi callback;

	public LicenseValidator(LicenseDeviceInfo policy, AbstractCollection deviceLimiter, LicenseCallbackApi callback,
			int nonce, String packageName, String versionCode) {
		this.callback = callback;
	}
}
