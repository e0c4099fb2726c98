/*
 * Base for the Robolectric tests that talk to a GeoFenceApiServerStub. Before each test it clears
 * the library's static managers by reflection, starts the stub on a free port over stubs/data and
 * builds a GeoFenceManager; after each test it stops the stub. A subclass's @Before methods run
 * after startApp, so they can already use stub and manager. The static helpers build request
 * parameters that point at a stub and parse minute strings into dates.
 */
package jp.co.bratetor.geofencelib;

import android.content.Context;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import jp.co.bratetor.geofencelib.AreaInformation.AreaInformationManager;
import jp.co.bratetor.geofencelib.NotificationCondition.NotificationConditionManager;
import jp.co.bratetor.geofencelib.RequestParam.RequestParamManager;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import stubs.GeoFenceApiServerStub;

/** What the job tests share: an app restart, the stand-in server on stubs/data and the request parameters. */
abstract class AppWithStubServer {

	protected final Context context = RuntimeEnvironment.getApplication();
	protected GeoFenceApiServerStub stub;
	protected GeoFenceManager manager;

	@Before
	public void startApp() throws Exception {
		// This has to run before the manager is built, because static fields outlive a single test
		// in the same JVM. Without it a test would start with the areas, conditions and counters
		// left by the test before it.
		restart();
		// The relative path is resolved against the working directory, so the tests must be run
		// from the project root. Port 0 lets the system pick a free port, and url() reads the real
		// one back.
		stub = startStub(new File("stubs/data"));
		manager = new GeoFenceManager(context);
	}

	@After
	public void stopStub() {
		stub.stop();
	}

	/** The library keeps its managers in static fields: drop them as an app restart would. */
	static void restart() throws Exception {
		set(AreaInformationManager.class, "mAreaInformationDataManager", null);
		set(AreaInformationManager.class, "mContext", null);
		set(NotificationConditionManager.class, "mNotificationConditionDataManager", null);
		set(NotificationConditionManager.class, "mContext", null);
		set(RequestParamManager.class, "mRequestParams", null);
		set(GeoFenceManager.class, "mCheckCount", 0);
		set(GeoFenceManager.class, "mSaveInterval", 0);
	}

	static GeoFenceApiServerStub startStub(File dataDir) throws Exception {
		GeoFenceApiServerStub stub = new GeoFenceApiServerStub(0, dataDir);
		stub.start();
		return stub;
	}

	/** The parameters an app gives, pointed at a server; ncurl and aiurl are the server's two paths. */
	static HashMap<String, Object> params(String server, String clientId, String secret) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put(GeoFenceManager.REQUEST_PARAM_KEY_CLIENTID, clientId);
		params.put(GeoFenceManager.REQUEST_PARAM_KEY_TNTP, "1");
		params.put(GeoFenceManager.REQUEST_PARAM_KEY_TATP, "1");
		params.put(GeoFenceManager.REQUEST_PARAM_KEY_SECRET, secret);
		params.put(GeoFenceManager.REQUEST_PARAM_KEY_NCURL, server + GeoFenceApiServerStub.CONDITION_PATH);
		params.put(GeoFenceManager.REQUEST_PARAM_KEY_AIURL, server + GeoFenceApiServerStub.AREA_PATH);
		return params;
	}

	static String url(GeoFenceApiServerStub stub) {
		return "http://127.0.0.1:" + stub.getPort();
	}

	/** A date in the default time zone, as yyyyMMddHHmm. */
	static Date at(String minute) throws Exception {
		return new SimpleDateFormat("yyyyMMddHHmm").parse(minute);
	}

	/**
	 * getDeclaredField finds only fields declared on owner itself, so a renamed or moved field
	 * fails with NoSuchFieldException. The null receiver works because these fields are static,
	 * and an Integer 0 is unboxed when the field is an int.
	 */
	private static void set(Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
