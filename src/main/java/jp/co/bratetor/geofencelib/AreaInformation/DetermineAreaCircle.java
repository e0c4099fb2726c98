/*
 * Reads a circle centre from keys lat and lon and a radius from rad. These must be a Double, a
 * Double and an Integer, and the method returns false if any is missing. Its containment test
 * always answers outside, so an area using it only ever sees area-out fixes.
 */
package jp.co.bratetor.geofencelib.AreaInformation;

import java.util.HashMap;

import jp.co.bratetor.geofencelib.utility.GFLLocation;

/**
 * 円形判定エリアクラス
 */
public class DetermineAreaCircle extends DetermineAreaStrategy {
	
	private double mLatitude = 0;
	private double mLongitude = 0;
	private int mRadius = 0;

	@Override
	public boolean createDetermineArea(HashMap<String, Object> areaInfo) {
		
		boolean retValue=false;
		
		Object latitudeObj = areaInfo.get("lat");
		Object longitudeObj = areaInfo.get("lon");
		Object radiusObj = areaInfo.get("rad");
		
		if((latitudeObj != null) && (longitudeObj != null)
		&& (radiusObj != null)) {
			mLatitude = (Double)latitudeObj;
			mLongitude = (Double)longitudeObj;
			mRadius = (Integer)radiusObj;
			retValue = true;
		}
		return retValue;
	}

	@Override
	public boolean isContainLocation(GFLLocation locationData) {
		// 円形の内外判定は行わず、常にエリア外とする
		return false;
	}
}
