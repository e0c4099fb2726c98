/*
 * Runs GeoFenceManager.checkLocation against the areas and conditions that the stub serves from
 * stubs/data, and each test starts from a fresh update. A fix is a coordinate pair (latitude, then
 * longitude) with accuracy 10 and a minute string. A null result means nothing fired; otherwise
 * notified() unwraps the single notification into its AreaInfo and ConditionInfo maps. The tests
 * cover fix counts, holes, state kept across a simulated restart and how often that state is
 * written.
 */
package jp.co.bratetor.geofencelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.bratetor.geofencelib.AreaInformation.AreaInformationDataManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The checkLocation job and the state it saves, with areas and conditions loaded from stubs/data:
 * A001 fires 101 after two fixes inside and 102 after two outside; A002 (with a hole) fires 201
 * once a weekday between 09:00 and 18:00; A003 has no condition.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckLocationTest extends AppWithStubServer {

	private static final double[] A001_IN = { 35.680, 139.765 };
	private static final double[] A001_OUT = { 35.690, 139.765 };
	private static final double[] A002_RING = { 35.662, 139.700 };
	private static final double[] A002_HOLE = { 35.670, 139.700 };
	private static final double[] A003_IN = { 35.705, 139.805 };

	@Before
	public void update() throws Exception {
		// This runs after the superclass's startApp, so it replaces the manager built there with
		// one that has parameters set and areas loaded.
		manager = start(0);
	}

	/** What an app does when it starts: the manager, its parameters and the update. */
	private GeoFenceManager start(int saveInterval) {
		GeoFenceManager started = new GeoFenceManager(context);
		assertEquals(0, started.setParams(params(url(stub), "demo-client", "demo-secret"), saveInterval));
		assertEquals(0, started.updateAreaInfomation());
		return started;
	}

	private List<?> check(double[] point, String minute) throws Exception {
		return manager.checkLocation(point[0], point[1], 10, at(minute));
	}

	@SuppressWarnings("unchecked")
	private static Object notified(List<?> result, String part, String key) {
		assertEquals(1, result.size());
		// Each element of the result maps a part name to that part's fields. The size check makes
		// the helper fail whenever more or fewer than one notification came back.
		return ((Map<String, Map<String, Object>>) result.get(0)).get(part).get(key);
	}

	@Test
	public void inAndOutConditionsFireAfterTheirFixCounts() throws Exception {
		// The first fix inside gives null and the second one fires. A third fix inside fires
		// nothing again, since the area is still entered.
		assertNull(check(A001_IN, "202612161000"));
		List<?> in = check(A001_IN, "202612161001");
		assertEquals("A001", notified(in, "AreaInfo", "aid"));
		assertEquals("Tokyo Station square", notified(in, "AreaInfo", "msg"));
		assertEquals(101, notified(in, "ConditionInfo", "nid"));
		assertEquals(1, notified(in, "ConditionInfo", "ntmg"));
		assertNull(check(A001_IN, "202612161002"));

		assertNull(check(A001_OUT, "202612161003"));
		List<?> out = check(A001_OUT, "202612161004");
		assertEquals(102, notified(out, "ConditionInfo", "nid"));
		assertEquals(2, notified(out, "ConditionInfo", "ntmg"));
	}

	@Test
	public void holeCountsAsOutsideAndAnAreaWithoutConditionsNotifiesNothing() throws Exception {
		// A fix at A002_HOLE fires nothing, while the very next fix at A002_RING fires 201 at
		// once, so the hole is not treated as part of the area.
		assertNull(check(A002_HOLE, "202612161000"));
		assertEquals(201, notified(check(A002_RING, "202612161001"), "ConditionInfo", "nid"));
		assertNull(check(A003_IN, "202612161002"));
	}

	@Test
	public void stateAndLastNotificationSurviveAnAppRestart() throws Exception {
		assertEquals(201, notified(check(A002_RING, "202612161000"), "ConditionInfo", "nid"));
		check(A001_IN, "202612161001");
		assertEquals(101, notified(check(A001_IN, "202612161002"), "ConditionInfo", "nid"));

		// Only the static fields are cleared, so anything the library saved in the app's storage
		// survives, as it would after a real restart.
		restart();
		manager = start(0);
		// A001 is still fixed inside, so two fixes outside fire its out condition.
		assertNull(check(A001_OUT, "202612161010"));
		assertEquals(102, notified(check(A001_OUT, "202612161011"), "ConditionInfo", "nid"));
		// A002 enters again the same day: notnd 1 holds 201 back, the next day it passes.
		assertNull(check(A002_HOLE, "202612161012"));
		assertNull(check(A002_RING, "202612161013"));
		assertNull(check(A002_HOLE, "202612171000"));
		assertEquals(201, notified(check(A002_RING, "202612171001"), "ConditionInfo", "nid"));
	}

	@Test
	public void aMapEmptiedByItsCallerIsSavedEmpty() {
		AreaInformationDataManager saved = new AreaInformationDataManager(context, "emptied");
		HashMap<String, Object> record = new HashMap<String, Object>();
		record.put("aid", "X1");
		saved.updateAreaInformation(record);
		saved.write();
		// Clearing the returned map is expected to reach the data that write() saves. The second
		// write must then replace the saved record with nothing.
		saved.getInformationMap().clear();
		saved.write();
		assertTrue(new AreaInformationDataManager(context, "emptied").getInformationMap().isEmpty());
	}

	@Test
	public void saveIntervalWritesOnTheNthCheckOrWhenANotificationFires() throws Exception {
		manager.setParams(params(url(stub), "demo-client", "demo-secret"), 3);
		File saved = context.getFileStreamPath("area_information_info");
		// With an interval of 3, counted from the restart: check 1 writes nothing, check 2 writes
		// because 201 fires, check 3 writes as the third check, and checks 4 and 5 do not write.
		// So a write on firing does not restart the count, but the interval write does.
		assertNull(check(A001_OUT, "202612161000"));
		assertFalse(saved.exists());
		assertEquals(201, notified(check(A002_RING, "202612161001"), "ConditionInfo", "nid"));
		assertTrue(saved.delete());
		assertNull(check(A001_OUT, "202612161002"));
		assertTrue(saved.delete());
		assertNull(check(A001_OUT, "202612161003"));
		assertNull(check(A001_OUT, "202612161004"));
		assertFalse(saved.exists());
	}
}
