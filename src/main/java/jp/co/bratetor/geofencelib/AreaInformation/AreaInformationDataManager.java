/*
 * Keeps the stored AreaInformation objects, keyed by area ID, in the base class map and reconciles
 * them with a fresh list of area records. The list overload marks every stored ID for removal and
 * unmarks each incoming aid. It then updates or creates each record through the single-record
 * overload and finally deletes the IDs still marked. convertItem and itemToObject convert one
 * entry between its saved string map and an AreaInformation.
 */
package jp.co.bratetor.geofencelib.AreaInformation;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import jp.co.bratetor.geofencelib.DataFileManager;

public class AreaInformationDataManager extends DataFileManager{
	
	/**
	 * コンストラクタ
	 * @param context
	 * @param saveFileName 保存ファイル名
	 */
	public AreaInformationDataManager(Context context, String saveFileName) {
		// mSaveFileName must be set before read() is called.
		super(context);
		// 保存ファイル名設定
		mSaveFileName = saveFileName;
		// 保存ファイルから区域情報を読み込む
		read();
	}

	/**
	 * 区域情報マップに対して区域情報を更新する
	 * areaInfoListにない区域IDは区域情報マップから削除する
	 * areaInfoListから区域ID毎に区域情報を更新する
	 * @param areaInfoList 区域ID毎の情報を持つListMapデータ
	 */
	public void updateAreaInformation(ArrayList<HashMap<String, Object>>areaInfoList){
		// Example: with A and B stored and A and C incoming, B stays marked, so A is updated, C is
		// created and B is removed.
		ArrayList<String> removeAreaIDList = new ArrayList<String>();
		
		Set<Map.Entry<String, Object>> set = mInformationMap.entrySet();
        Iterator<Map.Entry<String, Object>> it = set.iterator();
        
		// 区域情報マップにある区域ID全てを対象にリストに登録
        while( it.hasNext() )
        {
            Map.Entry<String, Object> entry = it.next();
            removeAreaIDList.add(entry.getKey());
        }
        
        for(HashMap<String, Object> areaInfo: areaInfoList) {
        	// 更新対象の区域IDを取得
        	String areaID = (String)areaInfo.get("aid");
        	if(areaID != null && areaID.length() > 0) {
        		// 既存登録済区域IDなので区域情報マップから削除対象から除外
				removeAreaIDList.remove(areaID);
        	}
        	updateAreaInformation(areaInfo);
        }

    	// 区域情報マップから削除対象の区域ID分Mapデータを消す       
        for(String areaID: removeAreaIDList) {
        	mInformationMap.remove(areaID);
        }
	}
	
    /**
     * 区域情報更新
     * 更新対象の区域IDの区域情報があれば、その区域情報を更新する
     * 無ければ、区域情報を作成して区域情報マップに登録し、区域情報を更新する
     * @param recordData
     */
    public void updateAreaInformation(HashMap<String, Object>recordData) {
		String areaID = (String)recordData.get("aid");
		if(areaID == null) {
			return;
		}
    	// An existing area keeps its state, count and dates, and only its definition map and shape
    	// are replaced. A record without aid is ignored.
    	AreaInformation areaInformation = (AreaInformation)mInformationMap.get(areaID);
    	if(areaInformation == null) {
    		areaInformation = new AreaInformation(mContext, areaID);
    		mInformationMap.put(areaID, areaInformation);
    	}
    	areaInformation.setAreaInformation(recordData);
    }


	@Override
	public void convertItem(Object item, String key) {
		@SuppressWarnings("unchecked")
		HashMap<String, Object> info = (HashMap<String, Object>) item;
		AreaInformation areaInfo = new AreaInformation(mContext, info);
		mInformationMap.put(key, areaInfo);
	}


	@Override
	public Object itemToObject(Object item, String key) {
		AreaInformation areaInformation = (AreaInformation)item;
		return areaInformation.getAreainfomationMap();
	}
}
