/*
 * Keeps one shared manager whose static context and data manager are set by the first getInstance
 * call, so getInstance must run before any other method. updateNotificationConditionInfo pulls
 * notification conditions from the server page by page through NotifyConditionRequestClient and
 * hands the combined list to the data manager. checkEnableNotificationCondition looks up the
 * conditions stored for each given area, tests each one against the area and location, and pairs
 * the ones that match through NotificationInfo. saveInformation writes the held conditions to the
 * save file named below.
 */
package jp.co.bratetor.geofencelib.NotificationCondition;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import jp.co.bratetor.geofencelib.AreaInformation.AreaInformation;
import jp.co.bratetor.geofencelib.GeoFenceDefine;
import jp.co.bratetor.geofencelib.RequestClient.NotifyConditionRequestClient;
import jp.co.bratetor.geofencelib.utility.GFLLocation;

/**
 * 通知条件情報を管理するクラス
 */
public class NotificationConditionManager {
	/**
	 * 通知条件情報の保存ファイル名
	 */
	public static final String NOTIFICATION_INFO_SAVE_FILE_NAME = "notification_condition_info";
	
	/** 
	 * シングルトンオブジェクト
	 */
	private static NotificationConditionManager mNotificationConditionManager = new NotificationConditionManager();

	/** 
	 * 通知条件データ管理クライアント
	 */
	private static NotificationConditionDataManager mNotificationConditionDataManager = null;
	
	/** 
	 * コンテキスト
	 */
	private static Context	mContext = null;

	/**
	 * コンストラクタ
	 */
	private NotificationConditionManager(){
	}
	
	/**
	 * インスタンスを取得する
	 * @return
	 */
	public static NotificationConditionManager getInstance(Context context){
		// Only the first context passed is kept; later calls with a different context do not
		// replace it, and the request client below is built with this stored context rather than
		// the method argument.
		if(mContext == null){
			mContext = context;
		}
		// Created once and bound to the save file name; every instance method dereferences it, so
		// calling them before getInstance fails.
		if(mNotificationConditionDataManager == null){
			mNotificationConditionDataManager = new NotificationConditionDataManager(context,NOTIFICATION_INFO_SAVE_FILE_NAME );
		}
		return mNotificationConditionManager;
	}
	
	/**
	 * 通知条件リストを更新する
	 * @param context
	 * @return
	 */
	public int updateNotificationConditionInfo(Context context,  HashMap<String, Object> requestParam){
		int retValue = GeoFenceDefine.UPDARE_RESULT_CODE_SUCCESS; 
		// A missing parameter map is reported as a connection error without sending any request.
		if(requestParam == null){
			return GeoFenceDefine.UPDARE_RESULT_CODE_CONNECTION_ERROR;
		}
		//問合せ用データクライアント（通知条件）生成
		NotifyConditionRequestClient notifyConditionRequestClient;
		ArrayList<HashMap<String, Object>> notifyConditionInfoList = new ArrayList<HashMap<String, Object>>();
		//開始リクエストパラメータ
		int offset = 1;
		//１回のリクエストで取得するデータの制限値
		int limit = 1000;
		//合致カウント
		int hitCount = 0;
		//レコードカウント
		int recCount = 0;
		final String url = (String)requestParam.get("ncurl");
		notifyConditionRequestClient = new NotifyConditionRequestClient(mContext ,url);
		while(true){
			//リクエストの実行
			retValue = notifyConditionRequestClient.request(requestParam, offset, limit);
			//リザルトを評価
			if(retValue == GeoFenceDefine.UPDARE_RESULT_CODE_SUCCESS){
				//取得データの保持
				notifyConditionInfoList.addAll(notifyConditionRequestClient.getNotifyConditionInfoList());
				// hitCount is the total match count from the server and recCount sums the records
				// received so far; with 2500 hits and a limit of 1000, requests go out at offsets
				// 1, 1001 and 2001, and after the third page recCount reaches 2500 and the loop
				// ends.
				hitCount = notifyConditionRequestClient.getHitCount();
				recCount += notifyConditionRequestClient.getRecCount();
				if(hitCount > recCount){
					//開始リクエストパラメータをインクリメント
					offset += limit;
				}
				else{
					break;
				}
			}
			else{
				break;
			}
		}
		// If a later page fails, the pages already fetched are not handed over, so no stored
		// condition is dropped, and the failing code is returned.
		if(retValue == GeoFenceDefine.UPDARE_RESULT_CODE_SUCCESS && notifyConditionInfoList != null && notifyConditionInfoList.size() > 0){
			// An empty result leaves the stored conditions untouched, because the data manager is
			// only updated when at least one record arrived.
			mNotificationConditionDataManager.updateNotificationConditionInformation(notifyConditionInfoList);
		}
		return retValue;
	}
	
	/**
	 * 有効エリアリストを取得する
	 * @return
	 */
	public ArrayList<String> getVaildAreaIdList(){
		return mNotificationConditionDataManager.getAreaIDList();
	}
	
	/***
	 * 通知条件をチェックする
	 * @param areaInformationList
	 * @return
	 */
	public ArrayList<HashMap<String, Object> > checkEnableNotificationCondition(ArrayList<AreaInformation> areaInformationList, GFLLocation location){
		ArrayList<HashMap<String, Object> > resultArrayList = new ArrayList<HashMap<String, Object>>(); 
		//エリア数分繰り返す
		for(AreaInformation areaInfo : areaInformationList ){
			//エリアIDをキーに通知条件を取得する
			String areaID = areaInfo.getAreaID();
			//各エリアに紐づく通知条件を取得する
			ArrayList<Object> targetNotificationList= mNotificationConditionDataManager.getTargetNotificationIDList(areaID);
			// Areas that have no linked conditions are skipped.
			if(targetNotificationList == null){
				continue;
			}
			//通知条件(対象リスト)数のデータチェック
			for(Object notificationID : targetNotificationList){
				//通知条件IDから条件情報を取得する
				HashMap<String,Object> notificationConditionMap = mNotificationConditionDataManager.getInformationMap();
				// IDs are looked up as strings, because the map is keyed by String.
				NotificationConditionInformation notificationConditionInfo = (NotificationConditionInformation) notificationConditionMap.get(String.valueOf(notificationID));
				//エリアと条件を照合する
				if(notificationConditionInfo.notifyThisInformation(areaInfo, location)){
					//通知を出すべき情報であれば、通知情報をエリア情報と通知条件情報からまとめる
					HashMap<String, Object> notificationInfo = NotificationInfo.notifyInfo(areaInfo, notificationConditionInfo);
					if(notificationInfo != null){
						//通知情報を返却リストに格納
						resultArrayList.add(notificationInfo);
					}
				}
			}
		}
		// Returns null rather than an empty list when nothing matched, so callers must check for
		// null.
		return (resultArrayList.size() > 0 )? resultArrayList : null;
	}
	
	/**
	 * 一時保存していた通知エリア条件情報を破棄する
	 */
	public void clearAllNotificationConditionInformationMap(){
		// Only the per-condition information held by each entry is set to null; the entries
		// themselves stay in the map.
		HashMap<String,Object> notificationConditionInfoMap = mNotificationConditionDataManager.getInformationMap();
		Set <Map.Entry<String, Object>> entrySet = notificationConditionInfoMap.entrySet();
		Iterator<Map.Entry<String,Object>> iterator = entrySet.iterator();
		while(iterator.hasNext()){
			Map.Entry<String,Object> entry = iterator.next();
			NotificationConditionInformation information = (NotificationConditionInformation)entry.getValue();
			information.setNotificationConditionInfomation(null);
		}
	}
	
	/**
	 * 更新した通知条件情報をファイルに保存する
	 */
	public void saveInformation() {
		mNotificationConditionDataManager.write();
	}
}
