/*
 * Builds the map handed out for one notification, pairing an area's information map with a
 * condition's map under the two keys below.
 */
package jp.co.bratetor.geofencelib.NotificationCondition;

import java.util.HashMap;

import jp.co.bratetor.geofencelib.AreaInformation.AreaInformation;

/**
 * 通知情報をまとめるクラス<br>
 * エリア情報と通知条件情報を一組にして返す。
 */
class NotificationInfo {
	
	/**
	 * 通知情報フォーマットのエリア情報名
	 */
	public static final String NOTIFICATION_INFO_AREA_INFO_NAME = "AreaInfo";
	
	/**
	 * 通知情報フォーマットの条件情報名
	 */
	public static final String NOTIFICATION_INFO_CONDITION_INFO_NAME = "ConditionInfo";
	
	/**
	 * 通知情報をエリア情報と通知条件情報からまとめるクラスメソッド
	 * @param areaInformation
	 * @param notificationConditionInformation
	 * @return
	 */
	static HashMap<String,Object> notifyInfo(AreaInformation areaInformation, NotificationConditionInformation notificationConditionInformation){
		// Stays null unless both the area map and the condition map are present, in which case the
		// caller drops the pair.
		HashMap<String, Object> resultHashMap = null;
		//データの取得
		HashMap<String, Object> areaInfo = areaInformation.getAreaInfomation();
		HashMap<String, Object> notificationInfo = notificationConditionInformation.getNotificationCondition();
		//エリア情報と条件情報は必須
		if(areaInfo != null && notificationInfo != null){
			resultHashMap = new HashMap<String,Object>();
			//フォーマットに沿ってデータをセット
			resultHashMap.put(NOTIFICATION_INFO_AREA_INFO_NAME, areaInfo);
			resultHashMap.put(NOTIFICATION_INFO_CONDITION_INFO_NAME, notificationInfo);
		}
		return resultHashMap;
	}
}
