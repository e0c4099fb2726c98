/*
 * Reads a file of fixes and runs each one through a GeoFenceManager set up as an app would set it
 * up, printing what fires, with Robolectric providing the Android context. The server base URL and
 * the fixes file come from the system properties server and fixes, each with a default. setParams
 * and updateAreaInfomation print their result codes, but a failure does not stop the loop.
 */
package jp.co.bratetor.geofencelib;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An app's part, with Robolectric as the Android host; not in the default test run. Start the
 * stand-in server, then:
 * mvn -q test -Dtest=GeoFenceExample -Dserver=http://127.0.0.1:8080 -Dfixes=src/test/resources/sample-fixes.txt
 */
@RunWith(RobolectricTestRunner.class)
public class GeoFenceExample {

	@Test
	@SuppressWarnings("unchecked")
	public void run() throws Exception {
		String server = System.getProperty("server", "http://127.0.0.1:8080");
		GeoFenceManager manager = new GeoFenceManager(RuntimeEnvironment.getApplication());

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put(GeoFenceManager.REQUEST_PARAM_KEY_CLIENTID, "demo-client");
		params.put(GeoFenceManager.REQUEST_PARAM_KEY_TNTP, "1");
		params.put(GeoFenceManager.REQUEST_PARAM_KEY_TATP, "1");
		params.put(GeoFenceManager.REQUEST_PARAM_KEY_SECRET, "demo-secret");
		// These paths are written out here and have the same values as the stub's CONDITION_PATH
		// and AREA_PATH.
		params.put(GeoFenceManager.REQUEST_PARAM_KEY_NCURL, server + "/mlp/v1_0/request/SearchNotifyConditionList.php");
		params.put(GeoFenceManager.REQUEST_PARAM_KEY_AIURL, server + "/mlp/v1_0/request/SearchAreaInfoList.php");
		System.out.println("setParams " + manager.setParams(params, 0));
		System.out.println("update " + manager.updateAreaInfomation());

		for (String line : Files.readAllLines(Paths.get(System.getProperty("fixes", "src/test/resources/sample-fixes.txt")))) {
			// Each line holds latitude, longitude, accuracy and a yyyyMMddHHmm minute, separated
			// by whitespace. A blank line splits into one empty field and is skipped for having
			// fewer than four fields; lines starting with # are skipped too.
			String[] fix = line.trim().split("\\s+");
			if (fix.length < 4 || fix[0].startsWith("#")) {
				continue;
			}
			List<?> notifications = manager.checkLocation(Double.parseDouble(fix[0]), Double.parseDouble(fix[1]),
					Float.parseFloat(fix[2]), new SimpleDateFormat("yyyyMMddHHmm").parse(fix[3]));
			System.out.println("fix " + String.join(" ", fix) + (notifications == null ? ": no notification" : ""));
			if (notifications != null) {
				for (Object each : notifications) {
					// A null list means nothing fired. Otherwise each element maps the area tag
					// and the condition tag to their field maps.
					Map<String, Object> area = ((Map<String, Map<String, Object>>) each).get(GeoFenceManager.RESPONSE_TAG_KEY_AREA);
					Map<String, Object> condition = ((Map<String, Map<String, Object>>) each).get(GeoFenceManager.RESPONSE_TAG_KEY_CONDITION);
					System.out.println("  notification: area " + area.get("aid") + " \"" + area.get("msg") + "\", condition "
							+ condition.get("nid") + " ntmg " + condition.get("ntmg"));
				}
			}
		}
	}
}
