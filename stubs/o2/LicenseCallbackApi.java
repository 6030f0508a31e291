package o2;

/**
 * Stands in for the licensing client's callback interface (outside code that no registry serves):
 * the answer of a licence check.
 */
public interface LicenseCallbackApi {
	void allow();
	void dontAllow(int reason);
}
