/*
 * Checks how GeoFenceManager.setParams validates its parameters and how updateAreaInfomation
 * loads, pages and fails. Besides the shared stub, some tests start their own stub over a
 * temporary data folder that the test writes, and one test starts a plain HttpServer that answers
 * with text that is not XML. The stub reads its files on every request, so a test can rewrite them
 * between updates without restarting it.
 */
package jp.co.bratetor.geofencelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.bratetor.geofencelib.NotificationCondition.NotificationConditionManager;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.GeoFenceApiServerStub;

/** The setParams and updateAreaInfomation jobs, as an app calls them. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAreaInfomationTest extends AppWithStubServer {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void setParamsNeedsClientidTntpAndTatp() {
		HashMap<String, Object> params = params(url(stub), "demo-client", "demo-secret");
		assertEquals(GeoFenceManager.SET_PARAMS_RESULT_CODE_SUCCESS, manager.setParams(params, 0));
		for (String required : Arrays.asList("clientid", "tntp", "tatp")) {
			// Each case copies the full set and drops one key. The literal names must equal the
			// values of the REQUEST_PARAM_KEY constants, or remove leaves the map whole and the
			// assertion fails. The key is passed as the message so that a failure names it.
			HashMap<String, Object> missing = new HashMap<String, Object>(params);
			missing.remove(required);
			assertEquals(required, GeoFenceManager.SET_PARAMS_RESULT_CODE_NO_REQUIRED, manager.setParams(missing, 0));
		}
		assertEquals(GeoFenceManager.SET_PARAMS_RESULT_CODE_NO_REQUIRED, manager.setParams(new HashMap<String, Object>(), 0));
	}

	@Test
	public void updateLoadsTheCallersAreasThatHaveConditions() throws Exception {
		manager.setParams(params(url(stub), "demo-client", "demo-secret"), 0);

		assertEquals(GeoFenceManager.UPDARE_RESULT_CODE_SUCCESS, manager.updateAreaInfomation());
		List<String> valid = NotificationConditionManager.getInstance(context).getVaildAreaIdList();
		// The test does not rely on the list's order; sorting in place gives a fixed order to
		// compare. A003 is missing because it has no condition.
		valid.sort(null);
		assertEquals(Arrays.asList("A001", "A002"), valid);
	}

	@Test
	public void updatePagesThroughMoreThanAThousandRecordsAndKeepsThemWhenALaterPageFails() throws Exception {
		File data = temp.newFolder();
		Files.writeString(new File(data, "clients.properties").toPath(), "big=big-secret\n");
		// All 1001 areas share the same square and are entered on the first fix, and each
		// condition fires on the in event, so one fix at the square's centre fires every
		// condition.
		writeThousandAndOneRecords(data, "1", "1");
		GeoFenceApiServerStub big = startStub(data);
		try {
			manager.setParams(params(url(big), "big", "big-secret"), 0);
			assertEquals(GeoFenceManager.UPDARE_RESULT_CODE_SUCCESS, manager.updateAreaInfomation());
			// The stub answers at most 1000 records unless the request sets limit, so the 1001st
			// area can only come from a second page.
			assertEquals(1001, NotificationConditionManager.getInstance(context).getVaildAreaIdList().size());
			// Every area of both pages fires its own condition.
			assertEquals(1001, manager.checkLocation(35.5, 139.5, 10, at("202612161000")).size());

			// The last record can't be read, so the second page fails: first of conditions, then of areas.
			writeThousandAndOneRecords(data, "x", "1");
			// The failed update keeps the 1001 areas loaded earlier rather than clearing them.
			assertEquals(GeoFenceManager.UPDARE_RESULT_CODE_CONNECTION_ERROR, manager.updateAreaInfomation());
			assertEquals(1001, NotificationConditionManager.getInstance(context).getVaildAreaIdList().size());
			writeThousandAndOneRecords(data, "1", "x");
			assertEquals(GeoFenceManager.UPDARE_RESULT_CODE_CONNECTION_ERROR, manager.updateAreaInfomation());

			// No area lost its state: all are still inside, so none fires again.
			writeThousandAndOneRecords(data, "1", "1");
			assertEquals(GeoFenceManager.UPDARE_RESULT_CODE_SUCCESS, manager.updateAreaInfomation());
			// Every area is still entered from the fix a minute earlier, so nothing fires. An area
			// whose state had been reset would fire again.
			assertNull(manager.checkLocation(35.5, 139.5, 10, at("202612161001")));
		} finally {
			big.stop();
		}
	}

	private static void writeThousandAndOneRecords(File data, String lastNtmg, String lastInfnum) throws Exception {
		StringBuilder areas = new StringBuilder("<records>");
		StringBuilder conditions = new StringBuilder("<records>");
		// Writes records P1 to P1001 with nids 1 to 1001. Only record 1001, which lands alone on
		// the second page, takes the given ntmg and infnum, so an unreadable value there breaks
		// only that page.
		for (int i = 1; i <= 1001; i++) {
			areas.append("<record><aid>P").append(i).append("</aid><clientid>big</clientid>")
					.append("<pinf>MULTIPOLYGON(((139 35, 140 35, 140 36, 139 36, 139 35)))</pinf><infnum>")
					.append(i == 1001 ? lastInfnum : "1").append("</infnum></record>");
			conditions.append("<record><nid>").append(i).append("</nid><aid>P").append(i)
					.append("</aid><clientid>big</clientid><ntmg>").append(i == 1001 ? lastNtmg : "1").append("</ntmg></record>");
		}
		Files.writeString(new File(data, "areas.xml").toPath(), areas.append("</records>"));
		Files.writeString(new File(data, "conditions.xml").toPath(), conditions.append("</records>"));
	}

	@Test
	public void updateReadsEmptyElementsOfAnIndentedAnswer() throws Exception {
		File data = temp.newFolder();
		Files.writeString(new File(data, "clients.properties").toPath(), "e=e-secret\n");
		// <msg/> and <notnd/> are empty. The stub writes each element back on its own indented
		// line, so the library sees whitespace between elements and sees the empty ones as an open
		// and a close tag.
		Files.writeString(new File(data, "areas.xml").toPath(), "<records><record><aid>E1</aid><clientid>e</clientid>"
				+ "<pinf>MULTIPOLYGON(((139 35, 140 35, 140 36, 139 36, 139 35)))</pinf><msg/><infnum>1</infnum></record></records>");
		Files.writeString(new File(data, "conditions.xml").toPath(),
				"<records><record><nid>1</nid><aid>E1</aid><clientid>e</clientid><ntmg>1</ntmg><notnd/></record></records>");
		GeoFenceApiServerStub empty = startStub(data);
		try {
			manager.setParams(params(url(empty), "e", "e-secret"), 0);
			assertEquals(GeoFenceManager.UPDARE_RESULT_CODE_SUCCESS, manager.updateAreaInfomation());
		} finally {
			empty.stop();
		}
		// This runs after the stub has stopped, so checkLocation works from the data loaded by the
		// update. The empty msg is expected back as null.
		List<?> fired = manager.checkLocation(35.5, 139.5, 10, at("202612161000"));
		assertNull(((Map<?, ?>) ((Map<?, ?>) fired.get(0)).get(GeoFenceManager.RESPONSE_TAG_KEY_AREA)).get("msg"));
	}

	@Test
	public void updateReportsEachKindOfServerFailure() throws Exception {
		String server = url(stub);
		manager.setParams(params(server, "demo-client", "wrong-secret"), 0);
		// The stub answers 401 for an unknown clientid or, when auth_type is oauth, for a
		// signature that does not match the stored secret. The client id here is known, so this
		// case relies on the request being signed with the wrong secret.
		assertEquals(GeoFenceManager.UPDARE_RESULT_CODE_UNAUTHORIZED, manager.updateAreaInfomation());

		int freePort;
		// The port is free once the socket closes, so nothing listens there and the update cannot
		// connect.
		try (ServerSocket socket = new ServerSocket(0)) {
			freePort = socket.getLocalPort();
		}
		manager.setParams(params("http://127.0.0.1:" + freePort, "demo-client", "demo-secret"), 0);
		assertEquals(GeoFenceManager.UPDARE_RESULT_CODE_CONNECTION_ERROR, manager.updateAreaInfomation());

		HashMap<String, Object> wrongPath = params(server, "demo-client", "demo-secret");
		wrongPath.put(GeoFenceManager.REQUEST_PARAM_KEY_NCURL, server + "/mlp/v1_0/request/NoSuchList.php");
		manager.setParams(wrongPath, 0);
		// The stub has no context for this path, so its HttpServer answers 404.
		assertEquals(GeoFenceManager.UPDARE_RESULT_CODE_SERVER_ERROR, manager.updateAreaInfomation());

		HttpServer notXml = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// This context matches every path and method and always answers 200 with a plain-text
		// body.
		notXml.createContext("/", exchange -> {
			byte[] body = "this is not XML".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		notXml.start();
		try {
			manager.setParams(params("http://127.0.0.1:" + notXml.getAddress().getPort(), "demo-client", "demo-secret"), 0);
			assertEquals(GeoFenceManager.UPDARE_RESULT_CODE_SERVER_DATA_ERROR, manager.updateAreaInfomation());
		} finally {
			notXml.stop(0);
		}
	}
}
