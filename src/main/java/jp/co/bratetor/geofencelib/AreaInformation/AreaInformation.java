/*
 * Holds one geofence area's definition map, its shape test and its tracked state, and turns each
 * location fix into a state transition. checkLocationInformation first filters a fix by the area's
 * validity period, then by the accuracy level set for the inside or outside case. A fix that
 * passes goes to the current AreaState object, which receives this instance and the fix time and
 * whose boolean answer becomes the result. getAreainfomationMap and the map constructor convert
 * the tracked state to and from a string map for saving. The definition map and the shape come
 * only from setAreaInformation.
 */
package jp.co.bratetor.geofencelib.AreaInformation;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import jp.co.bratetor.geofencelib.AreaState.AreaState;
import jp.co.bratetor.geofencelib.AreaState.AreaStateInFixed;
import jp.co.bratetor.geofencelib.AreaState.AreaStateInFixedBefore;
import jp.co.bratetor.geofencelib.AreaState.AreaStateOutFixed;
import jp.co.bratetor.geofencelib.AreaState.AreaStateOutFixedBefore;
import jp.co.bratetor.geofencelib.AreaState.AreaStateTimeOut;
import jp.co.bratetor.geofencelib.GeoFenceDefine;
import jp.co.bratetor.geofencelib.utility.Debug;
import jp.co.bratetor.geofencelib.utility.GFLLocation;

/**
 * ジオフェンス区域情報クラス
 */
public class AreaInformation implements Serializable {

	/** シリアル番号 */
	private static final long serialVersionUID = 1L;
    /** 区域ID */
    public static final String AREA_INFO_SAVE_KEY_AREAID = "area_id";
    /** 区域情報保存用 状態 */
    public static final String AREA_INFO_SAVE_KEY_STATE_NUMBER = "state_number";
    /** 区域情報保存用 測位カウント */
    public static final String AREA_INFO_SAVE_KEY_POSITIONNING_COUNT = "positionning_count";
    /** 区域情報保存用 状態変化日時 */
    public static final String AREA_INFO_SAVE_KEY_STATE_CHSNGE_DATE = "state_change_date";
    /** 区域情報保存用 位置情報測位日時 */
    public static final String AREA_INFO_SAVE_KEY_LAST_POSITIONNING_DATE = "last_positioning_date";
    
    /** コンテキスト */
	private Context mContext = null;
    /** 区域情報 */
    private HashMap<String, Object> mAreaInfomationMap = null;
	/** 区域ID */
	private String mAreaID = null;
    /** 状態 */
    private AreaState mAreaState = null;
    /** 測位カウント */
    private int mPositioningCount = 0;
    /** 状態変化日時 */
    private Date mStateChangeDate = null;
    /** 位置情報測位日時 */
    private Date mLastPositioningDate = null;
    /** 区域からの通知イベント */
    private int mAreaInformationEvent = GeoFenceDefine.AREA_INFO_EVENT_NONE;
    /*
     * 判定区域
     */
    private DetermineAreaStrategy mDetermineArea = null;
    
    /** 区域エリア内モード */
    private static final int MODE_IN = 1;
    /** 区域エリア外モード */
    private static final int MODE_OUT = 2;

	/**
	 * コンストラクタ
	 * @param context
	 * @param areaID 区域ID
	 */
    public AreaInformation(Context context, String areaID) {
        mContext = context;
    	mAreaID = areaID;
        // A new area starts outside, with a zero count and no dates. The definition map and shape
        // stay null until setAreaInformation is called, so until then every check returns false.
        mAreaState = AreaStateOutFixed.getInstance();
        mPositioningCount = 0;
        mStateChangeDate = null;
        mLastPositioningDate = null;
    }

    /**
     * コンストラクタ
     * @param context
     * @param saveDataInfo 保存用マップ情報
     */
    @SuppressLint("SimpleDateFormat")
	public AreaInformation(Context context, HashMap<String, Object> saveDataInfo) {
    	// With a null map every field keeps its default, including a null state. Only the tracked
    	// fields are restored. The definition map, shape and event are not part of the saved map,
    	// so setAreaInformation must run before this area can report anything.
    	if(saveDataInfo != null) {
    		mContext = context;
    		mAreaID = (String)saveDataInfo.get(AreaInformation.AREA_INFO_SAVE_KEY_AREAID);
            // Saved numbers are strings, as written by getAreainfomationMap. An unknown state
            // number is logged and leaves the state null.
            int stateNum = Integer.valueOf((String)saveDataInfo.get(AREA_INFO_SAVE_KEY_STATE_NUMBER));
                switch(stateNum) {
                    case AreaState.AREA_STATE_IN_FIXED_BEFORE: mAreaState = AreaStateInFixedBefore.getInstance(); break;
                    case AreaState.AREA_STATE_IN_FIXED: mAreaState = AreaStateInFixed.getInstance(); break;
                    case AreaState.AREA_STATE_OUT_FIXED_BEFORE: mAreaState = AreaStateOutFixedBefore.getInstance(); break;
                    case AreaState.AREA_STATE_OUT_FIXED: mAreaState = AreaStateOutFixed.getInstance(); break;
                    case AreaState.AREA_STATE_TIMEOUT: mAreaState = AreaStateTimeOut.getInstance(); break;
                    default:
                        Debug.Log("#### invalid state number = " + stateNum + " ####", Debug.LogType_Other);
                        mAreaState = null;
                        break;
            }
            
    		mPositioningCount = Integer.valueOf((String)saveDataInfo.get(AREA_INFO_SAVE_KEY_POSITIONNING_COUNT));
    		mStateChangeDate = null;
    		mLastPositioningDate = null;

            // Both date keys are optional, and a missing key leaves its field null.
            String stateChangeDateFormat = (String)saveDataInfo.get(AREA_INFO_SAVE_KEY_STATE_CHSNGE_DATE);
            String lastPositioningDateFormat = (String)saveDataInfo.get(AREA_INFO_SAVE_KEY_LAST_POSITIONNING_DATE);
    		// 保存データ日付文字列からDate型への変換
    	    try {
    			// Parsing uses the same minute-precision pattern as saving. The fields were
    			// cleared just above, so if the state change date fails to parse, the positioning
    			// date is not attempted and both stay null.
    			mStateChangeDate = (stateChangeDateFormat != null)?
    				new SimpleDateFormat("yyyyMMddHHmm").parse(stateChangeDateFormat) : null;
    			mLastPositioningDate = (lastPositioningDateFormat != null)?
    				new SimpleDateFormat("yyyyMMddHHmm").parse(lastPositioningDateFormat) : null;
    		} catch (ParseException e) {
                Debug.Log("#### AreaInformation() Date ParseException ####", Debug.LogType_Exception);
    			e.printStackTrace();
    		}
    	}
    }
    
    /**
     * 保存用マップ情報を取得する
     * @return 保存用マップ情報
     */
    @SuppressLint({ "SimpleDateFormat" })
	public HashMap<String, Object> getAreainfomationMap() {
    	// Builds a fresh map of strings for the save file. The area ID and the dates are added
    	// only when non-null, while the state number and count are always added, so the state must
    	// be non-null here. The yyyyMMddHHmm pattern keeps a 12-digit year-to-minute value, so
    	// seconds and milliseconds are lost when an area is saved and read back.
    	HashMap<String, Object> areainfomationMap = new HashMap<String, Object>();
    	
    	if(mAreaID != null) {
    		areainfomationMap.put(AreaInformation.AREA_INFO_SAVE_KEY_AREAID, mAreaID);
    	}
    	areainfomationMap.put(AreaInformation.AREA_INFO_SAVE_KEY_STATE_NUMBER, String.valueOf(mAreaState.stateNumber()));
    	areainfomationMap.put(AreaInformation.AREA_INFO_SAVE_KEY_POSITIONNING_COUNT, String.valueOf(mPositioningCount));
    	if(mStateChangeDate != null) {
    		// 保存日時DateをString型に変換
    		String stateChangeDateString = new SimpleDateFormat("yyyyMMddHHmm").format(mStateChangeDate);
    		areainfomationMap.put(AreaInformation.AREA_INFO_SAVE_KEY_STATE_CHSNGE_DATE, stateChangeDateString);
    	}
    	if(mLastPositioningDate != null) {
    		// 保存日時DateをString型に変換
    		String lastPositioningDateString = new SimpleDateFormat("yyyyMMddHHmm").format(mLastPositioningDate);
    		areainfomationMap.put(AreaInformation.AREA_INFO_SAVE_KEY_LAST_POSITIONNING_DATE, lastPositioningDateString);
    	}
		
    	return areainfomationMap;
    }


	/**
	 * 区域情報設定
	 * @param areaInfo 区域情報  
	 */
    public void setAreaInformation(HashMap<String, Object> areaInfo) {
    	// Compares references, so passing the same map object again keeps the existing copy and
    	// shape, while an equal but distinct map rebuilds both. The stored map is a shallow copy,
    	// and the shape is built from the argument. Passing null clears both, after which
    	// checkLocationInformation returns false.
    	if(mAreaInfomationMap != areaInfo) {
        	mAreaInfomationMap = null;
	    	if(areaInfo != null) {
	    		mAreaInfomationMap = new HashMap<String, Object>(areaInfo);
	    	}
	    	mDetermineArea = DetermineAreaCreator.determineAreaStrategy(areaInfo);
    	}
    }

    /**
     * 区域情報取得
     */
    public HashMap<String, Object> getAreaInfomation() {
    	return mAreaInfomationMap;
    }
    
	/**
	 * エリアイン状態を処理する
	 * @param date 現在の日時
	 */
	public void stateAreaIn(Date date) {
    	// Drives the state directly, skipping the period, shape and accuracy checks, and discards
    	// the state's boolean answer.
    	mAreaState.stateAreaIn(this, date);
	}

	/**
	 * エリアアウト状態を処理する
	 * @param date 現在の日時
	 */
	public void stateAreaOut(Date date) {
    	mAreaState.stateAreaOut(this, date);
	}
    
	/**
	 * 区域ID設定
	 * @param areaID 区域ID  
	 */
    public void setAreaID(String areaID) {
    	mAreaID = null;
		mAreaID = new String(areaID);
    }
    
    /**
     * 区域ID取得
     * @return 区域ID
     */
    public String getAreaID() {
    	return mAreaID;
    }

	/**
	 * 状態設定
	 * @param state 状態  
	 */
    public void setAreaState(AreaState state) {
    	mAreaState = state;
    }

    /**
     * 状態取得
     * @return 状態
     */
    public AreaState getAreaState() {
    	return mAreaState;
    }

	/**
	 * 測位カウント設定
	 * @param positioningCount 測位カウント  
	 */
    public void setPositioningCount(int positioningCount) {
    	mPositioningCount = positioningCount;
    }
    
    /**
     * 測位カウント取得
     * @return 測位カウント
     */
    public int getPositioningCount() {
    	return mPositioningCount;
    }

	/**
	 * 状態変化日時設定
	 * @param stateChangeDate 状態変化日時  
	 */
    public void setStateChangeDate(Date stateChangeDate) {
    	mStateChangeDate = stateChangeDate;
    }
    
    /**
     * 状態変化日時取得
     * @return 状態変化日時
     */
    public Date getStateChangeDate() {
    	return mStateChangeDate;
    }
    
	/**
	 * 位置情報測位日時設定
	 * @param lastPositioningDate 位置情報測位日時
	 */
    public void setLastPositioningDate(Date lastPositioningDate) {
    	mLastPositioningDate = lastPositioningDate;
    }
    
    /**
     * 位置情報測位日時取得
     * @return 位置情報測位日時
     */
    public Date getLastPositioningDate() {
    	return mLastPositioningDate;
    }
    
    /**
     * 区域からの通知イベントを設定する
     * @param areaInformationEvent 区域からの通知イベント
     */
    public void setAreaInformationEvent(int areaInformationEvent) {
    	mAreaInformationEvent = areaInformationEvent;
    }
    
    /**
     * 区域からの通知イベントを取得する
     * @return 区域からの通知イベント
     */
    public int getAreaInformationEvent() {
    	return mAreaInformationEvent;
    }
    
    /**
     * エリア入判定連続回数の取得
     * @return int 
     */
    public int getInFixCount() {
    	// Reads the consecutive-inside threshold from key infnum and accepts a numeric string or
    	// an Integer. A missing key or any other type gives 0. The definition map must already be
    	// set, because it is read here without a null check.
    	int retValue=0;
    	
    	Object obj = mAreaInfomationMap.get("infnum");
    	if(obj instanceof String)
    		retValue = Integer.valueOf((String)obj);
    	else if(obj instanceof Integer)
    		retValue = (Integer)obj;
    	
    	return retValue;
    }
    
    /**
     * エリア出判定連続回数を取得する
     * @return int 
     */
    public int getOutFixCount() {
    	// Works like getInFixCount, for key outfnum.
    	int retValue=0;
    	
    	Object obj = mAreaInfomationMap.get("outfnum");
    	if(obj instanceof String)
    		retValue = Integer.valueOf((String)obj);
    	else if(obj instanceof Integer)
    		retValue = (Integer)obj;
    	
    	return retValue;
    }
    
    /**
     * エリア時間外判定時間取得
     * @return タイムアウトまでの時間　初期値 -1を返却
     */
    public int getTimeoutInterval() {
    	// Reads key tout the same way, but a missing or other-typed value gives -1 rather than 0,
    	// which keeps an absent timeout apart from a zero one.
    	int retValue=-1;
    	
    	Object obj = mAreaInfomationMap.get("tout");
    	if(obj instanceof String)
    		retValue = Integer.valueOf((String)obj);
    	else if(obj instanceof Integer)
    		retValue = (Integer)obj;
    	
    	return retValue;
    }
    
    /**
     * Returns the same field as getAreaID.
     */
    public String getmAreaID(){
    	return mAreaID;
    }
    
    /**
     * 位置情報判定チェック
     * @param location 利用位置情報
     * @return true:区域通知有り,false:区域通知なし
     */
    public boolean checkLocationInformation(GFLLocation location)
    {
    	// The event is reset first so that after this call it reflects only this fix. Each early
    	// return below leaves it at NONE.
    	mAreaInformationEvent = GeoFenceDefine.AREA_INFO_EVENT_NONE; // 通知イベント初期化
    	boolean result = false;
    	
    	// 区域情報がnullの場合は処理を中断
    	if(mAreaInfomationMap == null) {
            return false;
        }
    	
    	// 区域情報に判定区域情報がnullの場合は処理を中断
    	if(mDetermineArea == null) {
    		return false;
    	}
    	
    	/* 位置情報からの有効期限判定 */
    	// 入力された位置情報が有効期限外の場合は処理を中断
    	if(checkAreaValidityPeriod(location.getDate()) == false) {
    		// A fix outside the validity period is dropped before the shape test, so the state is
    		// not consulted.
    		return result;
    	}
    	
    	// エリア内判定
    	boolean isIn = mDetermineArea.isContainLocation(location);
    	
    	// エリア内
    	if(isIn) {
   			// 位置情報精度の有効性チェック
    		if(checkAccuracyValidity(location, MODE_IN) == true) {
    			// エリアイン
    			result = mAreaState.stateAreaIn(this, location.getDate());
    		}
    	}
    	// エリア外
    	else {
    		// 位置情報精度の有効性チェック
    		if(checkAccuracyValidity(location, MODE_OUT) == true) {
    			// エリアアウト
    			result = mAreaState.stateAreaOut(this, location.getDate());
    		}
    	}

    	// True only when the state call ran and returned true. A fix whose accuracy fails the
    	// level for its inside or outside case is ignored.
    	return result;
    }

    /**
     * 区域有効期限チェック
     * @param locationDate 利用位置情報の位置情報取得日時
     * @result true:有効期限内  false:有効期限外
     */
    @SuppressLint("SimpleDateFormat")
	private boolean checkAreaValidityPeriod(Date locationDate)
    {
    	// Start and end are read from keys vst and vet as yyyyMMddHHmm strings. If either key is
    	// missing, the area is always valid.
    	boolean retValue=true;

    	// 区域情報から有効期限の開始日時と終了日時を取得
    	Object vstObj = mAreaInfomationMap.get("vst");
    	Object vetObj = mAreaInfomationMap.get("vet");
    	
    	// 有効期限の開始日時と終了日時が消えている場合は常に有効と判断
    	if((vstObj == null) || (vetObj == null)){
    		return true;
    	}
    	
    	// 開始日時と終了日時をDate型にキャスト
    	Date vstDate = null;
		Date vetDate = null;
		try {
			// Both values must be strings, and they are parsed again on every fix.
			vstDate = new SimpleDateFormat("yyyyMMddHHmm").parse((String)vstObj);
			vetDate = new SimpleDateFormat("yyyyMMddHHmm").parse((String)vetObj);
		} catch (ParseException e) {
			e.printStackTrace();
		}

    	// 位置情報の測位取得時刻と有効期限開始日時の比較
    	// Both bounds are exclusive, so a reading taken exactly at vst or vet is outside the
    	// period.
    	if(locationDate.after(vstDate) == false || locationDate.before(vetDate) == false) {
    		Debug.Log("#### エリア有効期限外 ####",Debug.LogType_Other);
    		retValue = false;
    	}
    	
    	return retValue;
    }
    
    /**
     * 位置情報精度の有効性チェック
     * @param location 利用位置情報
     * @param mode 判定モード（MODE_IN:区域エリア内モード/MODE_OUT:区域エリア外モード）
     * @result true:有効  false:無効
     */
    private boolean checkAccuracyValidity(GFLLocation location,int mode) {
    	// Looks up inlv for MODE_IN or outlv for MODE_OUT, and a missing key accepts any accuracy.
    	// The value must be an Integer here, unlike the count keys, which also accept strings.
    	boolean retValue=true;
		Object accuracyLevelObj = null;

		// 指定モードに応じた区域情報から精度情報を取得
		if(mode == MODE_IN) {
			accuracyLevelObj = mAreaInfomationMap.get("inlv");
		}
		else if(mode == MODE_OUT) {
			accuracyLevelObj = mAreaInfomationMap.get("outlv");
		}
    	
		// 精度情報がnullの場合は有効と判断
    	if(accuracyLevelObj == null)
    		return retValue;
    	
    	int accuracyLevel = (Integer)accuracyLevelObj;
    	
    	// 入力された位置情報の精度を取得
    	float accuracy = location.getAccuracy();

    	// Level 1 accepts any accuracy, level 2 requires less than 300 and level 3 less than 50,
    	// with the bound itself rejected. Any other level rejects every fix. Example: level 3 with
    	// accuracy 49.9 passes, and 50.0 fails.
    	switch(accuracyLevel) {
    	// 1:有効
		case  1:
			break;
		// 2:300m
		case 2:
			if(accuracy >= 300) {
				retValue = false;
				Debug.Log("#### 誤差範囲が300m以上で無効 ####",Debug.LogType_Other);
			}
			break;
		// 3:50m
		case 3:
			if(accuracy >= 50) {
				retValue = false;
				Debug.Log("#### 誤差範囲が50m以上で無効 ####",Debug.LogType_Other);
			}
			break;
		default:
			retValue = false;
			break;
		}
    	
    	return retValue;
    }
}
