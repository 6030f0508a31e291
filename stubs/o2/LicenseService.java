package o2;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;

import java.security.SecureRandom;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Stands in for the licensing client's connection to the store's licence server (outside code that
 * no registry serves), together with that server, which always refuses: every check that reaches it
 * ends in dontAllow(NOT_LICENSED); a check whose bind fails ends in dontAllow(RETRY), the server not
 * reached. The three strings the app hands over are not used: the stand-in server checks no key.
 */
public class LicenseService implements ServiceConnection {
	/** The server answered: not licensed. */
	public static final int NOT_LICENSED = 0x231;
	/** The server could not be reached. */
	public static final int RETRY = 0x123;

	public static final SecureRandom RANDOM = new SecureRandom();

	public final Context context;
	public final LicenseDeviceInfo policy;
	public final String packageName;
	public final String versionCode;
	/** An action that no installed app serves, sent to the store app, so a bind on a device fails. */
	public final String bindAction = "o2.action.CHECK_LICENSE";
	/** The store app, as ElseEngineApplication.openStorePage names it. */
	public final String vendingPackage = "com.android.vending";
	public final Queue<LicenseValidator> pendingChecks = new LinkedList<>();
	/** No connection is kept between checks: each check binds, is answered and unbinds. */
	public IBinder licensingService = null;

	public LicenseService(Context context, LicenseDeviceInfo policy, String first, String second, String third) {
		this.context = context;
		this.policy = policy;
		packageName = context.getPackageName();
		String version = "0";
		try {
			version = String.valueOf(context.getPackageManager().getPackageInfo(packageName, 0).versionCode);
		} catch (PackageManager.NameNotFoundException ignore) {
		}
		versionCode = version;
	}

	/** The refusing server answers every pending check. */
	public synchronized void processQueue() {
		LicenseValidator validator;
		while ((validator = pendingChecks.poll()) != null) {
			validator.callback.dontAllow(NOT_LICENSED);
		}
	}

	public synchronized void handleServiceConnectionError(LicenseValidator validator) {
		validator.callback.dontAllow(RETRY);
	}

	@Override
	public synchronized void onServiceConnected(ComponentName name, IBinder service) {
		processQueue();
		context.unbindService(this);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}
}
