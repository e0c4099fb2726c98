/*
 * Checks GFLLocation.distanceFromPoint, whose third argument chooses the unit.
 */
package jp.co.bratetor.geofencelib.utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GFLLocationTest {

	@Test
	public void distanceIsInKilometresForUnitZeroAndMilesOtherwise() {
		// One degree along a meridian.
		GFLLocation origin = new GFLLocation(0, 0, 10, null);
		// 111.19 km for one degree matches a sphere with a radius of about 6371 km, and 69.09 is
		// the same distance in miles.
		assertEquals(111.19, origin.distanceFromPoint(1, 0, 0), 0.01);
		assertEquals(69.09, origin.distanceFromPoint(1, 0, 1), 0.01);
		// A point's distance from itself, where rounding puts the cosine just above 1.
		assertEquals(0.0, new GFLLocation(35.54, 139.7, 10, null).distanceFromPoint(35.54, 139.7, 0), 0.0);
	}
}
