/*
 * Shared constants: result codes for area updates and for parameter setting, in/out state values,
 * and string keys for request parameters, response fields and XML tags. GeoFenceManager declares
 * its own copies of most of these with the same values; the result codes it returns come from its
 * copies, so code comparing them with constants from here depends on both sets keeping equal
 * numbers. The sets differ in places: REQUEST_PARAM_KEY_AUTHTYPE exists only here, and the "ncurl"
 * and "aiurl" keys are named NOTIFICATION_CONDITION_URL and AREA_INFORMATION_URL here but
 * REQUEST_PARAM_KEY_NCURL and REQUEST_PARAM_KEY_AIURL there.
 */
package jp.co.bratetor.geofencelib;

/**
 * GeoFence定義クラス.
 */

public class GeoFenceDefine {

	/**
	 * 地点情報更新処理結果コード
	 */
	public static final int UPDARE_RESULT_CODE_SUCCESS              = 0;    // 正常
	/**
	 * Update result codes are plain ints running from 0 to 4 with no gaps; only 0 means success,
	 * so a test for any failure can use a nonzero check.
	 */
	public static final int UPDARE_RESULT_CODE_SERVER_DATA_ERROR    = 1;    // サーバデータ異常
	/**
	 * Value 2, kept apart from 1 so a failure reported by the server can be told from data that
	 * came back but could not be used.
	 */
	public static final int UPDARE_RESULT_CODE_SERVER_ERROR         = 2;    // サーバエラー
	/**
	 * Value 3, for when the server could not be reached at all.
	 */
	public static final int UPDARE_RESULT_CODE_CONNECTION_ERROR     = 3;    // サーバ接続エラー
	/**
	 * Value 4, the last of the update codes; any new update code would need a value not already
	 * used in 0 to 4.
	 */
	public static final int UPDARE_RESULT_CODE_UNAUTHORIZED         = 4;    // 認証エラー

	/**
	 * リクエストパラメータ設定処理結果コード
	 */
	public static final int SET_PARAMS_RESULT_CODE_SUCCESS          = 0;    // 正常
	/**
	 * Shares the value 1 with UPDARE_RESULT_CODE_SERVER_DATA_ERROR, so a returned 1 only has
	 * meaning alongside the method that produced it: setParams or an area update.
	 */
	public static final int SET_PARAMS_RESULT_CODE_NO_REQUIRED      = 1;    // 必須項目不正


	/**
	 * 地点情報イン・アウト状態定義
	 */
	public static final int AREA_INFO_EVENT_NONE = 0;  // 未判定
	/**
	 * 0 marks a place whose state has not yet been decided, distinct from both in and out; a newly
	 * created state presumably starts here because int fields default to 0.
	 */
	public static final int AREA_INFO_EVENT_IN   = 1;  // In状態
	/**
	 * In and out take 1 and 2, so none of the three states share a value and each can be compared
	 * with == directly.
	 */
	public static final int AREA_INFO_EVENT_OUT  = 2;  // Out状態


	/**
	 * リクエストパラメータ
	 */
// 必須
	/** key：認証キー             */ public static final String REQUEST_PARAM_KEY_CLIENTID   = "clientid";
	/** key：プロバイダ関連認証形式 */ public static final String REQUEST_PARAM_KEY_AUTHTYPE   = "auth_type";
	/** key：トランザクションID     */ public static final String REQUEST_PARAM_KEY_TMID       = "tmid";
// 任意
	/** key：表示開始位置          */ public static final String REQUEST_PARAM_KEY_OFFSET     = "offset";
	/** key：表示件数             */ public static final String REQUEST_PARAM_KEY_LIMIT      = "limit";
	/** key：シークレットキー      */ public static final String REQUEST_PARAM_KEY_SECRET     = "secret";
	/** key：location時間        */ public static final String REQUEST_PARAM_KEY_TNTP       = "tntp";

// 任意（呼び出し先依存）
	/** key：名称変更情報同期ID    */ public static final String REQUEST_PARAM_KEY_TNID       = "tnid";
	/** key：名称変更情報URL       */ public static final String NOTIFICATION_CONDITION_URL   = "ncurl";
	/** key：名称変更情報最終更新時 */ public static final String REQUEST_PARAM_KEY_TATP       = "tatp";
	/** key：地点情報変更同期ID     */ public static final String REQUEST_PARAM_KEY_TAID       = "taid";
	/** key：地点情報URL           */ public static final String AREA_INFORMATION_URL        = "aiurl";

// レスポンス
	/** key：response           */ public static final String RESPONSE_KEY_RESPONSE          = "response";
	/** key：status             */ public static final String RESPONSE_KEY_STATUS            = "status";
	/** key：return code        */ public static final String RESPONSE_KEY_RETURN_CODE       = "returnCode";
	/** key：エラー情報          */ public static final String RESPONSE_KEY_ERROR_INFO        = "errorInfo";
	/** key：エラーメッセージID   */ public static final String RESPONSE_KEY_ERR_MSG_ID       = "errMsgId";
	/** key：エラーメッセージ     */ public static final String RESPONSE_KEY_ERR_MSG          = "errMsg";
	/** key：レコード出力数      */ public static final String RESPONSE_KEY_REC_COUNT        = "recCount";
	/** key：ヒット件数          */ public static final String RESPONSE_KEY_HIT_COUNT        = "hitCount";
	/** key：リザルトノード       */ public static final String RESPONSE_KEY_RESULT           = "result";
	/** key：レコードノード       */ public static final String RESPONSE_KEY_RECORD           = "record";

	// XML要素タグキー
	/** '<' と'>' を除いた通知条件情報要素値 */ public static final String RESPONSE_TAG_KEY_CONDITION  = "ConditionInfo";
	/** '<' と'>' を除いた地点情報要素値     */ public static final String RESPONSE_TAG_KEY_AREA       = "AreaInfo";

	/** key：認証キー            */ public static final String RESPONSE_KEY_CLIENTID      = "clientid";
	/** key：プロバイダ関連認証ID */ public static final String RESPONSE_KEY_MID           = "mid";
	/** key：アプリID            */ public static final String RESPONSE_KEY_AID           = "aid";
	/** key：通知条件ID           */ public static final String RESPONSE_KEY_NID           = "nid";
	/** key：設定期間終了時刻UTC   */ public static final String RESPONSE_KEY_NTP           = "ntp";
	/** key：イベント通知閾値      */ public static final String RESPONSE_KEY_NTMG          = "ntmg";
	/** key：課金用地点情報ID(0-1) */ public static final String RESPONSE_KEY_NWK           = "nwk";
	/** key：通知時間帯開始時刻     */ public static final String RESPONSE_KEY_NSTM          = "nstm";
	/** key：通知時間帯終了時刻     */ public static final String RESPONSE_KEY_NETM          = "netm";
	/** key：通知位置情報なし状態 　*/ public static final String RESPONSE_KEY_NSVD          = "nsvd";
	/** key：通知GPS機能OFF状態 　　*/ public static final String RESPONSE_KEY_NEVD          = "nevd";
	/** key：通知条件配列不定キー 　*/ public static final String RESPONSE_KEY_NOTND         = "notnd";
	/** key：地点情報更新用定期取得間隔 */ public static final String RESPONSE_KEY_ATP       = "atp";
	/** key：地点情報配列不定キー 　   */ public static final String RESPONSE_KEY_PINF       = "pinf";
	/** key：緯度 　                   */ public static final String RESPONSE_KEY_LAT          = "lat";
	/** key：経度 　                   */ public static final String RESPONSE_KEY_LON          = "lon";
	/** key：指定半径 　               */ public static final String RESPONSE_KEY_RAD          = "rad";
	/** key：同時通知メッセージ           */ public static final String RESPONSE_KEY_MSG          = "msg";  
	/** key：In状態カウンタ閾値         */ public static final String RESPONSE_KEY_INLV        = "inlv";
	/** key：In状態通知回数             */ public static final String RESPONSE_KEY_INFNUM      = "infnum";
	/** key：In状態最小間隔(秒)         */ public static final String RESPONSE_KEY_INFTIM      = "inftim";
	/** key：In状態閾値関連最小時間(秒)  */ public static final String RESPONSE_KEY_INMITIM    = "inmitim";
	/** key：Out状態カウンタ閾値         */ public static final String RESPONSE_KEY_OUTLV       = "outlv";
	/** key：Out状態通知回数             */ public static final String RESPONSE_KEY_OUTFNUM     = "outfnum";
	/** key：Out状態最小間隔             */ public static final String RESPONSE_KEY_OUTFTIM     = "outftim";
	/** key：Out状態閾値関連最小時間     */ public static final String RESPONSE_KEY_OUTMITIM   = "outmitim";
	/** key：地点情報有効開始時刻        */ public static final String RESPONSE_KEY_VST        = "vst";
	/** key：地点情報有効終了時刻        */ public static final String RESPONSE_KEY_VET        = "vet";
	/** key：地点情報対応コード         */ public static final String RESPONSE_KEY_TOUT        = "tout";


}
