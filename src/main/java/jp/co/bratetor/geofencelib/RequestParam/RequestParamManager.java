/*
 * Checks and keeps the API request parameters in one static map shared by every instance.
 * setRequestParam runs checkParam and, only when it succeeds, stores a copy of the map, adding
 * "tmid" from the device's ANDROID_ID when it is absent. getRequestParams returns that map, or
 * null before the first successful set.
 */
package jp.co.bratetor.geofencelib.RequestParam;

import android.content.Context;
import android.provider.Settings;

import java.util.HashMap;

import jp.co.bratetor.geofencelib.GeoFenceDefine;
import jp.co.bratetor.geofencelib.utility.Debug;

public class RequestParamManager {
    
    private static HashMap<String , Object> mRequestParams = null;

    /**
     *
     * API送信パラメータをセットする
     * @param aContext context
     * @param param セットするパラメータ
     * @return 戻り値
     * 0:正常
     * 1:パラメータのエラー
     */
    public int setRequestParam(Context aContext , HashMap<String , Object> param) {
        
        // paramのnull, 空チェックを行う
        int retValue = checkParam(param);
        
        if(retValue == GeoFenceDefine.SET_PARAMS_RESULT_CODE_SUCCESS) {
            // This is a shallow copy, so later edits to the caller's map do not reach the stored
            // one, though the value objects are shared.
            mRequestParams =  new HashMap<String , Object>(param);
            // tmidチェック
            if(mRequestParams.get("tmid") == null) {
                // secure_idの取得
                String androidID = Settings.Secure.getString(aContext.getContentResolver() , Settings.Secure.ANDROID_ID);
                // Reached when "tmid" is missing or mapped to null; the device's secure ANDROID_ID
                // setting takes its place.
                mRequestParams.put("tmid" , androidID);
            }
        }
        
        // On failure the map stored by an earlier successful call stays as it was.
        return retValue;
    }
    
    public HashMap<String , Object> getRequestParams() {
        // Returns the stored map itself, not a copy, so changes made by a caller alter what every
        // later reader sees.
        return mRequestParams;
    }
    
    /**
     * 必須パラメータのチェック(最初に見つかった不正のみログ出力)
     * @param param チェックするパラメータ
     * @return 0:正常 1:パラメータのエラー
     */
    private int checkParam(HashMap<String , Object> param) {
        
        int retValue = GeoFenceDefine.SET_PARAMS_RESULT_CODE_SUCCESS;
        
        // paramのnull/空チェック
        if(param == null || param.size() == 0) {
            // A null or empty map fails here before any key is looked at, and nothing is logged.
            return GeoFenceDefine.SET_PARAMS_RESULT_CODE_NO_REQUIRED;
        }
        
        // Key:clientidの存在チェック　-> クライアントID 必須(共通)
        if(param.containsKey("clientid") == false || param.get("clientid") == null) {
            // The checks form an else-if chain in the order clientid, tntp, tatp, so only the
            // first missing key is logged; a key that is present but mapped to null counts as
            // missing.
            Debug.Log ("#### クライアントID ####" , Debug.LogType_Param);
            retValue = GeoFenceDefine.SET_PARAMS_RESULT_CODE_NO_REQUIRED;
        }
        
        // Key:tntpの存在チェック ->　要求条件種別
        else if(param.containsKey("tntp") == false || param.get("tntp") == null) {
            Debug.Log ("#### 取得対象通知条件種別不正 ####" , Debug.LogType_Param);
            retValue = GeoFenceDefine.SET_PARAMS_RESULT_CODE_NO_REQUIRED;
        }

        // Key:tatpの存在チェック -> 要求エリア情報種別 - 必須(共通)
        else if(param.containsKey("tatp") == false || param.get("tatp") == null) {
            Debug.Log ("#### 取得対象エリア情報種別 ####" , Debug.LogType_Param);
            retValue = GeoFenceDefine.SET_PARAMS_RESULT_CODE_NO_REQUIRED;
        }
        
        return retValue;
    }
}
