/*
 * Front end of the library: it stores request parameters, checks locations against stored areas
 * and notification conditions, and refreshes both stores from the server. All working state is
 * static, so every instance shares one context, both managers, the check counter and the request
 * flags, and building a new instance replaces the context and managers for all of them.
 * checkLocation asks the area manager which areas match, then asks the condition manager which
 * conditions apply, and saves both stores when the check count reaches mSaveInterval or a result
 * is produced. updateAreaInfomation clears both stores, runs the condition request and, only if
 * that succeeds, the area request, each on an AsyncTask whose end it waits for by polling
 * mIsRequest.
 */
package jp.co.bratetor.geofencelib;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jp.co.bratetor.geofencelib.AreaInformation.AreaInformation;
import jp.co.bratetor.geofencelib.AreaInformation.AreaInformationManager;
import jp.co.bratetor.geofencelib.NotificationCondition.NotificationConditionManager;
import jp.co.bratetor.geofencelib.RequestParam.RequestParamManager;
import jp.co.bratetor.geofencelib.utility.Debug;
import jp.co.bratetor.geofencelib.utility.GFLLocation;

/**
 * GeoFence管理クラス.
 */

public class GeoFenceManager {



	/** ライブラリバージョン */
	public static final String GEOFENCE_LIBRALY_VERSION = "1.1.0";



	//************************************************************************
	//  publicメンバ変数定義
	//************************************************************************
	/**
	 * 地点情報更新処理結果コード
	 */
	public static final int UPDARE_RESULT_CODE_SUCCESS              = 0;    // 正常
	/**
	 * These codes repeat the values in GeoFenceDefine; updateAreaInfomation returns these, so the
	 * two sets have to keep equal numbers.
	 */
	public static final int UPDARE_RESULT_CODE_SERVER_DATA_ERROR    = 1;    // サーバデータ異常
	public static final int UPDARE_RESULT_CODE_SERVER_ERROR         = 2;    // サーバエラー
	public static final int UPDARE_RESULT_CODE_CONNECTION_ERROR     = 3;    // サーバ接続エラー
	public static final int UPDARE_RESULT_CODE_UNAUTHORIZED         = 4;    // 認証エラー

	/**
	 * リクエストパラメータ設定処理結果コード
	 */
	public static final int SET_PARAMS_RESULT_CODE_SUCCESS          = 0;    // 正常
	public static final int SET_PARAMS_RESULT_CODE_NO_REQUIRED      = 1;    // 必須項目不正




	/**
	 * リクエストパラメータ
	 */
	// 必須
	/** key：認証キー	                                 */ public static final String REQUEST_PARAM_KEY_CLIENTID   = "clientid";
	/** key：トランザクションID                         */ public static final String REQUEST_PARAM_KEY_TMID       = "tmid";
	// 任意
	/** key：表示開始位置                               */ public static final String REQUEST_PARAM_KEY_OFFSET     = "offset";
	/** key：表示件数                                   */ public static final String REQUEST_PARAM_KEY_LIMIT      = "limit";
	/** key：シークレットキー                           */ public static final String REQUEST_PARAM_KEY_SECRET     = "secret";
	/** key：location時間                              */ public static final String REQUEST_PARAM_KEY_TNTP       = "tntp";
	// 任意（呼び出し先依存）
	/** key：名称変更情報同期ID                         */ public static final String REQUEST_PARAM_KEY_TNID       = "tnid";
	/** key：名称変更情報URL                           */ public static final String REQUEST_PARAM_KEY_NCURL      = "ncurl";
	/** key：名称変更情報最終更新時                     */ public static final String REQUEST_PARAM_KEY_TATP       = "tatp";
	/** key：地点情報変更同期ID                        */ public static final String REQUEST_PARAM_KEY_TAID       = "taid";
	/** key：地点情報URL                               */ public static final String REQUEST_PARAM_KEY_AIURL      = "aiurl";




	/** XML要素タグキー：通知条件情報要素	     */      public static final String RESPONSE_TAG_KEY_CONDITION      = "ConditionInfo";
	/** XML要素タグキー：地点情報要素	            */      public static final String RESPONSE_TAG_KEY_AREA           = "AreaInfo";



//レスポンスキー

	// 必須項目
	/** key：認証キー	                            */ public static final String RESPONSE_KEY_CLIENTID      = "clientid";
	/** key：プロバイダ関連認証ID                  */ public static final String RESPONSE_KEY_MID           = "mid";
	/** key：アプリID                              */ public static final String RESPONSE_KEY_AID           = "aid";
	/** key：通知条件ID                            */ public static final String RESPONSE_KEY_NID           = "nid";
	/** key：設定期間終了時刻                       */ public static final String RESPONSE_KEY_NTP           = "ntp";
	/** key：イベント通知閾値                       */ public static final String RESPONSE_KEY_NTMG          = "ntmg";
	/** key：課金用地点情報ID(0-1)                 */ public static final String RESPONSE_KEY_NWK           = "nwk";
	/** key：通知時間帯開始時刻                     */ public static final String RESPONSE_KEY_NSTM          = "nstm";
	/** key：通知時間帯終了時刻                     */ public static final String RESPONSE_KEY_NETM          = "netm";
	/** key：通知位置情報なし状態                　　*/ public static final String RESPONSE_KEY_NSVD          = "nsvd";
	/** key：通知GPS機能OFF状態                   　*/ public static final String RESPONSE_KEY_NEVD          = "nevd";
	/** key：通知条件配列不定キー                   */ public static final String RESPONSE_KEY_NOTND         = "notnd";

	/** key：地点情報更新用定期取得間隔             */ public static final String RESPONSE_KEY_ATP        = "atp";
	/** key：地点情報配列不定キー                  　 */ public static final String RESPONSE_KEY_PINF       = "pinf";
	/** key：緯度                                 　 */ public static final String RESPONSE_KEY_LAT        = "lat";
	/** key：経度                                 　 */ public static final String RESPONSE_KEY_LON        = "lon";
	/** key：指定半径                             　 */ public static final String RESPONSE_KEY_RAD        = "rad";
	/** key：同時通知メッセージ                       */ public static final String RESPONSE_KEY_MSG          = "msg";  
	/** key：In状態カウンタ閾値                      */ public static final String RESPONSE_KEY_INLV        = "inlv";
	/** key：In状態通知回数                        */ public static final String RESPONSE_KEY_INFNUM      = "infnum";
	/** key：In状態最小間隔(秒)                      */ public static final String RESPONSE_KEY_INFTIM      = "inftim";
	/** key：In状態閾値関連最小時間(秒)               */ public static final String RESPONSE_KEY_INMITIM    = "inmitim";


	/** key：Out状態カウンタ閾値                     */ public static final String RESPONSE_KEY_OUTLV       = "outlv";
	/** key：Out状態通知回数                       */ public static final String RESPONSE_KEY_OUTFNUM     = "outfnum";
	/** key：Out状態最小間隔                       */ public static final String RESPONSE_KEY_OUTFTIM     = "outftim";
	/** key：Out状態閾値関連最小時間                */ public static final String RESPONSE_KEY_OUTMITIM   = "outmitim";

	/** key：地点情報有効開始時刻                    */ public static final String RESPONSE_KEY_VST        = "vst";
	/** key：地点情報有効終了時刻                    */ public static final String RESPONSE_KEY_VET        = "vet";
	/** key：地点情報対応コード                     */ public static final String RESPONSE_KEY_TOUT        = "tout";



	//************************************************************************
	//  privateメンバ変数定義
	//************************************************************************

	/** Context                               */ private static Context mContext = null;

	/** リクエストパラメータ管理インスタンス   */ private static RequestParamManager mRequestParamManager = new RequestParamManager();

	/** 地点情報データ管理クラス                */ private static AreaInformationManager mAreaInformationManager = null;

	/** 通知条件データ管理クラス                */ private static NotificationConditionManager mNotificationConditionManager = null;

	/** 保存間隔設定値                         */ private static int mSaveInterval = 0;

	/** 現在チェック回数                       */ private static int mCheckCount = 0;

	/** リクエスト中フラグ                     */ private static volatile boolean mIsRequest = false;

	/** 地点情報更新結果                       */ private static volatile int mRequestResult = UPDARE_RESULT_CODE_SUCCESS;


	//************************************************************************
	//  コンストラクタ
	//************************************************************************

	/**
	 * コンストラクタ
	 */
	public GeoFenceManager( Context context ){
		// メンバ初期化
		mContext                     = context;
		// Held in static fields, so the most recently constructed GeoFenceManager sets the
		// managers that every instance uses.
		mAreaInformationManager      = AreaInformationManager.getInstance( mContext );
		mNotificationConditionManager = NotificationConditionManager.getInstance( mContext );
	}



	/**
	 * リクエストパラメータ設定処理
	 * @param inParam リクエストパラメータ
	 * @param saveInterval 保存間隔
	 * @return status 処理結果コード
	 */
	public int setParams( HashMap<String, Object> inParam, int saveInterval ){

		Debug.Log("#### setParams InParam = " +  String.valueOf( inParam ) + " ####", Debug.LogType_Param);

		// 保存間隔設定値
		mSaveInterval = saveInterval;

		// mSaveInterval has already been stored above, whatever code RequestParamManager returns
		// here.
		return mRequestParamManager.setRequestParam( mContext, inParam );
	}



	/**
	 * チェック処理
	 * @param latidude 緯度
	 * @param longidude 経度
	 * @param accuracy 精度
	 * @param date 現在時刻
	 * @return 地点情報IDリスト
	 */
	public List<?> checkLocation( double latidude, double longidude, float accuracy, Date date ){

		// Stays null when no area matches, so callers can get null rather than an empty list.
		ArrayList<HashMap<String, Object>> resultArrayList = null;
		boolean needSave = false;

		// チェック
		GFLLocation location = new GFLLocation( latidude, longidude, accuracy, date );


		// With mSaveInterval 5, calls 1 to 4 only count up and call 5 saves and resets to 0; with
		// 0, the value before setParams runs, or 1, every call saves.
		mCheckCount++;
		// チェック回数が保存間隔以上の場合、保存フラグON、現在チェック回数初期化
		if( mCheckCount >= mSaveInterval ){
			needSave = true;
			mCheckCount = 0;
		}

		// mAreaInformationManager is null until a GeoFenceManager has been constructed, so a
		// constructor call must come first.
		ArrayList<AreaInformation> areaList = mAreaInformationManager.checkLocation( location );
		if( areaList != null ){
			if( areaList.size() != 0 ){
				// The condition check only runs when at least one area matched.
				resultArrayList = mNotificationConditionManager.checkEnableNotificationCondition( areaList, location );
				if( resultArrayList != null ){
					if( resultArrayList.size() > 0 ){
						// A non-empty result forces a save even between intervals, but does not
						// reset mCheckCount.
						needSave = true;
					}
				}
			}
		}

		if( needSave == true ){
			// 保存情報ファイルに保存
			mAreaInformationManager.saveInformation();
			// The two stores are always saved together, so the files on disk reflect the same
			// check.
			mNotificationConditionManager.saveInformation();
		}

		// Null when no area matched or the condition manager returned null; otherwise the
		// condition manager's list, which can be empty.
		return resultArrayList;
	}


	/**
	 * 地点情報更新処理スレッド：通知条件情報リクエスト　
	 *
	 */
	public class UpdateNotificationConditionInfoThread extends AsyncTask<Object, Integer, Integer>
	{
		private Context m_Context;

		public UpdateNotificationConditionInfoThread( Context _context )
		{
			m_Context   = _context;
		}

		protected void onPreExecute()
		{
			// execute() calls onPreExecute before returning, so the flag is already true when the
			// wait loop in updateAreaInfomation first reads it; setting it in doInBackground would
			// let that loop exit at once.
			mIsRequest = true;
		}


		@Override
		protected Integer doInBackground(Object... params)
		{
			// The result is written before the flag is cleared, so the waiting thread reads this
			// request's code once it sees the flag go false.
			mRequestResult = mNotificationConditionManager.updateNotificationConditionInfo( mContext, mRequestParamManager.getRequestParams() );
			// Clearing the flag is what ends the sleep loop in updateAreaInfomation.
			mIsRequest =false;
			// The same value is also in mRequestResult, which is where updateAreaInfomation reads
			// it.
			return mRequestResult;

		}



		/**
		 * Nothing is needed here: the waiting caller takes the outcome from mRequestResult.
		 */
		@Override
		protected void onPostExecute(Integer result)
		{
		}
	}



	/**
	 * 地点情報更新処理スレッド：地点情報リクエスト
	 *
	 */
	public class UpdateAreaInfomationThread extends AsyncTask<Object, Integer, Integer>
	{
		private Context m_Context;

		public UpdateAreaInfomationThread( Context _context )
		{
			m_Context   = _context;
		}

		protected void onPreExecute()
		{
			// As with the condition task, the flag must be true before execute() returns so the
			// second wait loop does not exit at once.
			mIsRequest = true;
		}


		@Override
		protected Integer doInBackground(Object... params)
		{

			// Same order as the condition task: the result is stored before mIsRequest is cleared.
			mRequestResult =  mAreaInformationManager.updateAreaInfomation( mContext, mRequestParamManager.getRequestParams() );
			mIsRequest =false;
			return mRequestResult;
		}



		@Override
		protected void onPostExecute(Integer result)
		{

		}
	}


	/**
	 * 地点情報更新処理
	 * @return status 処理結果コード
	 */
	public int updateAreaInfomation(){

		// Reset before the requests start; each task then overwrites it with its own code.
		mRequestResult = UPDARE_RESULT_CODE_SUCCESS;

		// 地点情報、通知条件地点情報クリア
		mNotificationConditionManager.clearAllNotificationConditionInformationMap();
		// Both stores are emptied before any request runs, whatever the requests later return.
		mAreaInformationManager.clearAllAreaInformationMap();

		//通知条件情報リクエスト！！
		UpdateNotificationConditionInfoThread updateNotificationConditionThread = new UpdateNotificationConditionInfoThread( mContext );
		// The calling thread then blocks in the loop below until doInBackground clears mIsRequest.
		updateNotificationConditionThread.execute();

		// Polls once per second, so each request adds up to about one extra second: a request
		// ending 0.2 s after a check is seen about 0.8 s later.
		while( mIsRequest == true ){
			try {
				// 処理終了待ち
				Thread.sleep( 1000 );
			} catch (InterruptedException e) {
				// An interrupt does not end the wait; the loop keeps polling until the flag
				// clears.
				e.printStackTrace();
			}
			Debug.Log("#### UpdateNotificationConditionInfoThread while() ####", Debug.LogType_Wait);
		}

		// 通知条件リクエスト結果が正常の場合、地点情報リクエスト実行
		if( mRequestResult == UPDARE_RESULT_CODE_SUCCESS ){
			//地点情報リクエスト
			UpdateAreaInfomationThread    updateAreaInfomationThread    = new UpdateAreaInfomationThread( mContext );
			// Runs only after the condition request returned 0; otherwise its failure code is
			// returned and no area request is made.
			updateAreaInfomationThread.execute();

			// 処理終了待ち
			while( mIsRequest == true ){
				try {
					// 処理終了待ち
					Thread.sleep( 1000 );
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Debug.Log("#### UpdateAreaInfomationThread while() ####", Debug.LogType_Wait);
			}
		}

		// The code of the last request run: the condition request's code if that failed, otherwise
		// the area request's.
		return mRequestResult;
	}



}
