/*
 * Contract for area shapes: createDetermineArea loads a shape from an area map and reports
 * success, and isContainLocation tests a fix against it.
 */
package jp.co.bratetor.geofencelib.AreaInformation;

import java.util.HashMap;

import jp.co.bratetor.geofencelib.utility.GFLLocation;

/**
 * 判定区域ストラテジークラス
 */
public abstract class DetermineAreaStrategy {

	/**
	 * 判定区域生成
	 * @param areaInformation
	 * @return true:生成成功 false:生成失敗
	 */
	public abstract boolean createDetermineArea(HashMap<String, Object> areaInformation);
	
	public abstract boolean isContainLocation(GFLLocation locationData);
	
}
