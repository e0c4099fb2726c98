/*
 * Keeps notification condition entries keyed by the string form of their notification ID, plus an
 * inverted map from each area ID to the notification IDs in that area. Entries come from saved
 * maps or from incoming records that carry an "aid" area ID and an "nid" notification ID. A full
 * list update adds or changes each record and deletes every stored entry whose ID is not in the
 * list. Each add, move or delete goes through updateAreaIDInvertedMap so the two maps stay in
 * step.
 */
package jp.co.bratetor.geofencelib.NotificationCondition;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import jp.co.bratetor.geofencelib.DataFileManager;

public class NotificationConditionDataManager extends DataFileManager {
	// エリアIDをキーにした通知情報を格納する転置情報
	// エリアIDに属する通知IDのリストを保持する
	private HashMap<String, ArrayList<Object>> mAreaIDInvertedInfo = new HashMap<String, ArrayList<Object>>();

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param saveFileName ファイルへセーブする際の名前
	 */
	public NotificationConditionDataManager(Context context, String saveFileName) {
		super(context);
		mSaveFileName = saveFileName;
		read();
	}
	
	/**
	 * 通知情報の更新を行う
	 * @param notificationConditionInfoList 通知条件情報リスト
	 */
	public void updateNotificationConditionInformation(ArrayList<HashMap<String, Object>> notificationConditionInfoList){
		// 通知条件情報群情報設定
		String notificationIDString ;
		
		// Every stored key starts as a deletion candidate, and keys matched by an incoming nid are
		// struck off below. With stored keys "1", "2" and "3" and incoming nids 1 and 3, only "2"
		// is deleted.
		ArrayList<String> removeKeyList = new ArrayList<String>();
		Set<Map.Entry<String, Object>> set = mInformationMap.entrySet();
		Iterator<Map.Entry<String, Object>> it= set.iterator();
		while(it.hasNext()) {
			Map.Entry<String, Object> entry = it.next();
			removeKeyList.add(entry.getKey());
		}

		for(HashMap<String, Object> notificationConditionInfo : notificationConditionInfoList){
			Integer notificationID = (Integer)notificationConditionInfo.get("nid");
			if(notificationID != null){
				notificationIDString = String.valueOf(notificationID.intValue());
				// A record whose nid matches keeps its entry even if the single-record update then
				// ignores it for lacking an aid, so that entry stays unchanged.
				removeKeyList.remove(notificationIDString);
			}
			updateNotificationConditionInformation(notificationConditionInfo);
		}
		
		for(String notificationID: removeKeyList){
			NotificationConditionInformation info = (NotificationConditionInformation)mInformationMap.get(notificationID);
			// Passing the entry's own area ID with the delete flag removes its ID from that area's
			// list without adding it anywhere.
			updateAreaIDInvertedMap(info, info.getAreaID(), true);
			// 通知条件情報を削除
			mInformationMap.remove(notificationID);
		}
	}
	
	/**
	 * 通知情報の更新を行う
	 * @param recordData 通知条件レコード
	 */
	public void updateNotificationConditionInformation(HashMap<String, Object> recordData){
		// 通知条件情報群情報設定
		NotificationConditionInformation information;
		String notificationIDString ;
		String areaID = (String)recordData.get("aid");
		if(areaID != null){
			Integer notificationID = (Integer)recordData.get("nid");
			if(notificationID != null){
				// 既存の通知条件情報取得
				notificationIDString = String.valueOf(notificationID.intValue());
				information = (NotificationConditionInformation)mInformationMap.get(notificationIDString);
				if (information == null) {
					information = new NotificationConditionInformation(mContext, areaID, notificationID);
					information.setNotificationConditionInfomation(recordData);
					updateAreaIDInvertedMap(information, null, false);
					mInformationMap.put(notificationIDString, information);
				}
				else {
					information.setNotificationConditionInfomation(recordData);
					// The old area ID must be read before setAreaID replaces it, so the inverted
					// map can move the ID out of the old area's list.
					String oldAreaID = information.getAreaID();
					information.setAreaID(areaID);
					updateAreaIDInvertedMap(information, oldAreaID, false);
				}
			}
		}
	}

	@Override
	public void convertItem(Object item,String key) {
		HashMap<String, Object> info = (HashMap<String, Object>)item;
		NotificationConditionInformation information = new NotificationConditionInformation(mContext, info);
		mInformationMap.put(key, information);
		// The entry is stored under the given key and its ID is added to its area's list. An entry
		// built from a saved map has no condition map until a record update supplies one.
		updateAreaIDInvertedMap(information, null, false);
	}
	
	@Override
	public Object itemToObject(Object item, String key){
		NotificationConditionInformation information = (NotificationConditionInformation)item;
		// Only the area ID, notification ID and last notification date are written out; the
		// condition map is not part of the returned map.
		return information.getNotificationConditionInformationMap();
	}

	/**
	 * エリアID一覧の取得
	 * @return エリアID一覧(無い場合はnull)
	 */
	public ArrayList<String> getAreaIDList() {
		ArrayList<String> resultList = new ArrayList<String>(); 
		Set<Map.Entry<String, ArrayList<Object>>> set = mAreaIDInvertedInfo.entrySet();
		Iterator<Map.Entry<String, ArrayList<Object>>> it= set.iterator();
		while(it.hasNext()) {
			Map.Entry<String, ArrayList<Object>> entry = it.next();
			resultList.add(entry.getKey());
		}
		// An empty inverted map yields null rather than an empty list.
		return resultList.size() > 0 ? resultList : null;
	}
	
	/**
	 * 通知IDの一覧を取得
	 * @param areaID エリアID
	 * @return 通知ID一覧
	 */
	public ArrayList<Object> getTargetNotificationIDList(String areaID){
		// Returns the list held inside the inverted map itself, or null for an area with no IDs.
		return mAreaIDInvertedInfo.get(areaID);
	}


	/**
	 * エリアIDをキーにしたディクショナリの更新を行う
	 * @param  info 各エリア通知情報
	 * @param  oldAreaID 変更前のエリアID
	 * @param  flag true=削除のみ行う
	 */
	private void updateAreaIDInvertedMap(NotificationConditionInformation info, String oldAreaID, boolean flag){
		// 逆転したエリア情報を作成する
		String newAreaID = info.getAreaID();
		Integer notificationID = info.getNotificationID();
		
		// A null or empty old area ID means there is nothing to remove, so the ID is only added
		// under the new area. When the old and new IDs match and this is not a delete, the method
		// returns at once so no duplicate is added. When they differ the ID moves: ID 5 going from
		// area A to area B leaves A's list, dropping A if that list becomes empty, and joins B's.
		if ((oldAreaID != null) && (oldAreaID.length() > 0)) {
			// 前回のエリアIDの逆転情報から消す
			if (flag || (newAreaID.equals(oldAreaID) == false)) {
				ArrayList<Object> array = mAreaIDInvertedInfo.get(oldAreaID);
				// notificationID is an Integer, so this calls remove(Object) and deletes by value,
				// not by index.
				array.remove(notificationID);
				if (array.size() == 0) {
					mAreaIDInvertedInfo.remove(oldAreaID);
				}
			}
			else {
				return;
			}
		}
		if (flag == false) {
			ArrayList<Object> array = mAreaIDInvertedInfo.get(newAreaID);
			if (array == null) {
				array = new ArrayList<Object>();
		    	mAreaIDInvertedInfo.put(newAreaID, array);
			}
			array.add(notificationID);
		}
	}
}
