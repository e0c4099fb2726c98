/*
 * Drives AreaInformation directly, with no server. Each test builds an area over a one-degree
 * square from a map shaped like the parsed answer, then feeds it fixes through
 * checkLocationInformation, whose boolean tells whether the fix counted. in() places a fix at the
 * centre of the square and out() places one a degree north of it.
 */
package jp.co.bratetor.geofencelib.AreaInformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.HashMap;

import jp.co.bratetor.geofencelib.utility.GFLLocation;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The area rules a fix passes before it counts: accuracy levels, validity period and timeout. */
@RunWith(RobolectricTestRunner.class)
public class AreaRulesTest {

	/** An area as the server's parser gives it, entered and left on the first fix. */
	private static AreaInformation area(Object... keysAndValues) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("aid", "X1");
		map.put("pinf", "MULTIPOLYGON(((139 35, 140 35, 140 36, 139 36, 139 35)))");
		map.put("infnum", 1);
		map.put("outfnum", 1);
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		AreaInformation area = new AreaInformation(RuntimeEnvironment.getApplication(), "X1");
		area.setAreaInformation(map);
		return area;
	}

	private static boolean in(AreaInformation area, float accuracy, String minute) throws Exception {
		return area.checkLocationInformation(new GFLLocation(35.5, 139.5, accuracy, new SimpleDateFormat("yyyyMMddHHmm").parse(minute)));
	}

	private static boolean out(AreaInformation area, float accuracy, String minute) throws Exception {
		return area.checkLocationInformation(new GFLLocation(36.5, 139.5, accuracy, new SimpleDateFormat("yyyyMMddHHmm").parse(minute)));
	}

	@Test
	public void accuracyLevelsRejectCoarseFixes() throws Exception {
		// Each of these calls builds a fresh area, so no state carries over. With inlv 2, accuracy
		// 300 is rejected and 299 is accepted; with inlv 3 the cut falls between 50 and 49.
		assertFalse(in(area("inlv", 2), 300, "202612161000"));
		assertTrue(in(area("inlv", 2), 299, "202612161000"));
		assertFalse(in(area("inlv", 3), 50, "202612161000"));
		AreaInformation area = area("inlv", 3, "outlv", 3);
		assertTrue(in(area, 49, "202612161000"));
		assertEquals(1, area.getAreaInformationEvent());
		// A rejected fix leaves the area's state alone. The next fine fix therefore still counts
		// as the leaving one and sets the event to 2.
		assertFalse(out(area, 50, "202612161001"));
		assertTrue(out(area, 49, "202612161002"));
		assertEquals(2, area.getAreaInformationEvent());
	}

	@Test
	public void fixesOutsideTheValidityPeriodDoNotCount() throws Exception {
		AreaInformation area = area("vst", "202612160900", "vet", "202612161800");
		// Both ends of the period are exclusive: a fix at the vst minute or at the vet minute is
		// refused, and a fix one minute inside either end is taken.
		assertFalse(in(area, 10, "202612160900"));
		assertTrue(in(area, 10, "202612160901"));
		assertFalse(out(area, 10, "202612161800"));
		assertTrue(out(area, 10, "202612161759"));
	}

	@Test
	public void noEventFiresAfterAGapOfToutMinutes() throws Exception {
		AreaInformation area = area("tout", 5);
		assertTrue(in(area, 10, "202612161000"));
		assertTrue(out(area, 10, "202612161004"));
		assertTrue(in(area, 10, "202612161005"));
		// The gaps between fixes here are 4, 1 and 5 minutes. Only the last one, which equals
		// tout, makes the fix fail, so a gap of exactly tout already counts as too long.
		assertFalse(out(area, 10, "202612161010"));
	}
}
