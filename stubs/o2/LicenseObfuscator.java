package o2;

/**
 * Stands in for the licensing client's obfuscator of the cached licence response (outside code that
 * no registry serves). The stand-in policy caches nothing, so there is nothing to obfuscate and the
 * salt and key are not kept.
 */
public class LicenseObfuscator {
	public LicenseObfuscator(byte[] salt, String key) {
	}
}
