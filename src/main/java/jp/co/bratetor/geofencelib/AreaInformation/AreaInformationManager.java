/*
 * A single process-wide instance fronts the area store. getInstance must run first, because it
 * creates the data manager, which loads the saved areas, using the first context given.
 * checkLocation passes a fix to every stored area and collects those that report.
 * updateAreaInfomation pages through the area request client and gathers all records. Only after
 * every page has succeeded does it hand them to the data manager, which drops areas absent from
 * the list. saveInformation writes the store back.
 */
package jp.co.bratetor.geofencelib.AreaInformation;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import jp.co.bratetor.geofencelib.GeoFenceDefine;
import jp.co.bratetor.geofencelib.RequestClient.AreaRequestClient;
import jp.co.bratetor.geofencelib.utility.GFLLocation;

/**
 * ジオフェンス区域情報マネージャークラス
 */
public class AreaInformationManager {

	/** 区域情報マネージャー */
	private static AreaInformationManager mAreaInformationManager = new AreaInformationManager();
    
	/** 区域情報保存ファイル名 */
	public static final String AREA_INFO_SAVE_FILE_NAME = "area_information_info";
    
	/** 区域情報データマネージャー */
	private static AreaInformationDataManager mAreaInformationDataManager = null;
	
	private static Context mContext = null;

	/**
	 * コンストラクタ
	 */
	private AreaInformationManager() {
	}

	/**
	 * getInstance
	 * @param context
	 * @return AreaInformationManager
	 */
	public static AreaInformationManager getInstance(Context context) {
        // Later calls keep the first context and data manager. The instance returned is always the
        // one created at class load.
        if(mContext == null) {
            mContext = context;
        }
        if(mAreaInformationDataManager == null) {
        	mAreaInformationDataManager = new AreaInformationDataManager(context, AREA_INFO_SAVE_FILE_NAME);
        }

		return mAreaInformationManager;
	}

	/**
	 * 位置情報チェック
	 * @param location 利用位置情報
	 * @return 区域通知のあった区域情報のリスト、無ければnull
	 */
	public ArrayList<AreaInformation> checkLocation(GFLLocation location) {
		ArrayList<AreaInformation> resultArray = new ArrayList<AreaInformation>();

		HashMap<String, Object> areaInfoMap = mAreaInformationDataManager.getInformationMap();
		
	    Set<Map.Entry<String, Object>> entrySet = areaInfoMap.entrySet();
        Iterator<Map.Entry<String, Object>> iterator = entrySet.iterator();
        while( iterator.hasNext() ){
                Map.Entry<String, Object> entry = iterator.next();
                AreaInformation areaInformation = (AreaInformation)entry.getValue();
                if(areaInformation.checkLocationInformation(location)) {
                	resultArray.add(areaInformation);
                }
        }
        
        // Returns null, not an empty list, when no area reports.
        return (resultArray.size() > 0)? resultArray:null;
	}
	
    /**
     * 区域情報更新
     * 区域情報を取得し、区域情報マップのデータを
     * 最新の区域情報へ更新する
     * 
     * @param requestParam 区域情報要求パラメータ
     * @return 成功時 0
     *  　　　 requestParamがnullの場合 3
     *  　　　 失敗時 区域情報要求の結果
     */
    public int updateAreaInfomation(Context context, HashMap<String, Object> requestParam) {
    	int retValue = GeoFenceDefine.UPDARE_RESULT_CODE_SUCCESS;

    	// A null parameter map returns the connection-error code without making a request.
    	if(requestParam == null)
    		return GeoFenceDefine.UPDARE_RESULT_CODE_CONNECTION_ERROR;
        
		// offset starts at 1 and advances by limit, so pages begin at 1, 1001, 2001 and so on.
		int offset = 1;
		int limit = 1000;
		int hitCount = 0;
		int recCount = 0;
		
        // URIの取得と区域情報要求クライアント作成
        String url = (String)requestParam.get("aiurl");
		
        AreaRequestClient areaRequestClient = new AreaRequestClient(mContext, url);
        
        // 区域情報要求クライアントにて区域情報を取得する
        ArrayList<HashMap<String, Object>> areaInfoList = new ArrayList<HashMap<String, Object>>();
        
        // Runs at least once and repeats while fewer records than the hit count have arrived.
        // Example: a hit count of 2500 fetches pages at offsets 1, 1001 and 2001. The running
        // count reaches 1000, then 2000, then 2500, and the last value ends the loop.
        do {
        	retValue = areaRequestClient.request(requestParam, offset, limit);
        	// A failed request ends the loop. Pages already received are then not applied, so no
        	// stored area is dropped for being on a page that never came, and the error code is
        	// returned.
        	if(retValue != GeoFenceDefine.UPDARE_RESULT_CODE_SUCCESS) {
        		break;
        	}
			// 利用者の区域情報を取得できればリストへ登録
			areaInfoList.addAll(areaRequestClient.getAreaInfoList());
			
			// ヒット件数を取得
			hitCount = areaRequestClient.getHitCount();
			// 取得件数を加算
			recCount += areaRequestClient.getRecCount();
			offset += limit;
        }
		// ヒット件数分の区域情報を取得するまでループ
        while(hitCount > recCount);
        
        // An empty result leaves the store untouched, so a successful reply with no areas does not
        // delete the stored ones.
        if(retValue == GeoFenceDefine.UPDARE_RESULT_CODE_SUCCESS && areaInfoList.size() > 0) {
        	mAreaInformationDataManager.updateAreaInformation(areaInfoList);
        }
        return retValue;
	}

    /**
     * 区域情報マップの全ての区域情報をクリアします。
     */
    public void clearAllAreaInformationMap() {
    	
		// Entries and their tracked state stay. Because each definition is dropped, every area
		// reports nothing until the next update sets a new one.
		HashMap<String, Object> areaInfoMap = mAreaInformationDataManager.getInformationMap();
    	
	    Set<Map.Entry<String, Object>> entrySet = areaInfoMap.entrySet();
        Iterator<Map.Entry<String, Object>> iterator = entrySet.iterator();
        while(iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                AreaInformation areaInformation = (AreaInformation)entry.getValue();
                areaInformation.setAreaInformation(null);
        }  
    }
	
	/**
	 * 区域情報保存
	 */
	public void saveInformation() {
		// 区域情報を保存ファイルに書き込む
		mAreaInformationDataManager.write();
	}
}
