/*
 * Builds a polygon strategy whenever the area map has a pinf entry, whatever createDetermineArea
 * returns. It returns null for a null map or a missing pinf.
 */
package jp.co.bratetor.geofencelib.AreaInformation;

import java.util.HashMap;

public class DetermineAreaCreator
{
	static DetermineAreaStrategy determineAreaStrategy(HashMap<String, Object> areaInformation) {

		DetermineAreaStrategy determineArea=null;

		if(areaInformation == null)
			return determineArea;

		Object pinfObj = areaInformation.get("pinf");
		if(pinfObj != null) {
			determineArea = new DetermineAreaPolygon();
			determineArea.createDetermineArea(areaInformation);
		}
			
		return determineArea;
	}

}
