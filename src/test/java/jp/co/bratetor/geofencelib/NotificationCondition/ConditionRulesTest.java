/*
 * Tests NotificationConditionInformation.notifyThisInformation on its own. A condition is built
 * from a map shaped like the parsed answer, and fires() passes it an area whose event has just
 * been set to 1, together with a fix at the given minute. Each assertion states whether the
 * condition notifies at that minute.
 */
package jp.co.bratetor.geofencelib.NotificationCondition;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.HashMap;

import jp.co.bratetor.geofencelib.AreaInformation.AreaInformation;
import jp.co.bratetor.geofencelib.utility.GFLLocation;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules a condition checks once its area has fired an in event (2026-12-16 is a Wednesday). */
@RunWith(RobolectricTestRunner.class)
public class ConditionRulesTest {

	private final AreaInformation enteredArea = new AreaInformation(RuntimeEnvironment.getApplication(), "X1");

	/** A condition as the server's parser gives it, on the in event. */
	private static NotificationConditionInformation condition(Object... keysAndValues) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("nid", 1);
		map.put("aid", "X1");
		map.put("ntmg", 1);
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		NotificationConditionInformation condition = new NotificationConditionInformation(RuntimeEnvironment.getApplication(), "X1", 1);
		condition.setNotificationConditionInfomation(map);
		return condition;
	}

	private boolean fires(NotificationConditionInformation condition, String minute) throws Exception {
		// This is set again on every call, so each call starts from the same in event whatever an
		// earlier call left behind.
		enteredArea.setAreaInformationEvent(1);
		return condition.notifyThisInformation(enteredArea, new GFLLocation(35.5, 139.5, 10, new SimpleDateFormat("yyyyMMddHHmm").parse(minute)));
	}

	@Test
	public void eventWeekdayTimeAndPeriodMustAllHold() throws Exception {
		// ntmg 2 does not match the in event, so this condition does not fire here.
		assertFalse(fires(condition("ntmg", 2), "202612161000"));

		NotificationConditionInformation weekdays = condition("nwk", "1,2,3,4,5");
		assertTrue(fires(weekdays, "202612161000"));
		// The Wednesday fires, and the Sunday four days later does not.
		assertFalse(fires(weekdays, "202612201000"));

		NotificationConditionInformation office = condition("nstm", "0900", "netm", "1800");
		// Unlike an area's validity period, both ends here are inclusive: 0900 and 1800 fire, and
		// a minute outside either end does not.
		assertFalse(fires(office, "202612160859"));
		assertTrue(fires(office, "202612160900"));
		assertTrue(fires(office, "202612161800"));
		assertFalse(fires(office, "202612161801"));

		NotificationConditionInformation period = condition("nsvd", "202612160900", "nevd", "202612171800");
		assertFalse(fires(period, "202612160859"));
		assertTrue(fires(period, "202612171800"));
		assertFalse(fires(period, "202612171801"));
	}

	@Test
	public void notndHoldsBackASecondNotificationTheSameDay() throws Exception {
		NotificationConditionInformation daily = condition("notnd", 1);
		// 0001 is only 15 hours after the first firing, yet it fires. So notnd 1 is judged by
		// calendar day, not by 24 hours since the last notification.
		assertTrue(fires(daily, "202612160900"));
		assertFalse(fires(daily, "202612162359"));
		assertTrue(fires(daily, "202612170001"));
	}
}
