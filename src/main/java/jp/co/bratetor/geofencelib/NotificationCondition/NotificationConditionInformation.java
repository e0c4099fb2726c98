/*
 * Holds one notification condition, tied to an area ID and a notification ID, and decides for each
 * position fix whether a notification should go out. notifyThisInformation runs five checks in
 * turn and stops at the first that fails: event kind, days since the last notification, date
 * period, weekday and time of day. When all pass, it records the fix time as the last notification
 * date. Only the area ID, notification ID and last notification date are saved and restored, the
 * date as minute-precision yyyyMMddHHmm text. An entry rebuilt from saved data has no condition
 * map and never notifies until one is set.
 */
package jp.co.bratetor.geofencelib.NotificationCondition;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import jp.co.bratetor.geofencelib.AreaInformation.AreaInformation;
import jp.co.bratetor.geofencelib.utility.Debug;
import jp.co.bratetor.geofencelib.utility.GFLLocation;

//---------------------------------------------------------------------------
// 通知条件情報管理用クラス
//---------------------------------------------------------------------------
public class NotificationConditionInformation implements Serializable {
	private static final long serialVersionUID = 1L;
	// セーブ用データ用Key
	public static final String NOTIFICATION_INFO_SAVE_KEY_AREA_ID = "area_id";
	public static final String NOTIFICATION_INFO_SAVE_KEY_NOTIFICATION_ID = "notification_id";
	public static final String NOTIFICATION_INFO_SAVE_KEY_LAST_NOTIFICATION_DATE = "last_notification_date";

	private Context mContext = null;
	/**
	 * This is the copy of the incoming record that the checks read. It is null until
	 * setNotificationConditionInfomation is called, and while it is null no notification is
	 * allowed.
	 */
	private HashMap<String, Object> mNotificationConditionInformation = null;
	private String mAreaID = null;
	private Integer mNotificationID = null;
	/**
	 * This is set whenever notifyThisInformation approves a fix. Null means there was no earlier
	 * notification, which lets the interval check pass.
	 */
	private Date mLastNotificationDate = null;

	//------------------------------------------------------------------------------------------
	// 概要：コンストラクタ
	// 内容：
	// 引数：
	//　　　context：コンテキスト
	//       areaID：エリアID
	//       notificationID：IPエリア通知ID
	// 戻り値：
	//------------------------------------------------------------------------------------------
	public NotificationConditionInformation(Context context, String areaID, Integer notificationID) {
		mContext = context;
		mAreaID = areaID;
		mNotificationID = notificationID;
		mLastNotificationDate = null;
	}

	//------------------------------------------------------------------------------------------
	// 概要：コンストラクタ
	// 内容：
	// 引数：
	//　　　context：コンテキスト
	//       saveDataInfo：保存用のデータ情報
	//------------------------------------------------------------------------------------------
	@SuppressLint({ "SimpleDateFormat", "UseValueOf" })
	public NotificationConditionInformation(Context context, HashMap<String, Object> saveDataInfo) {
		mContext = context;
		mAreaID = (String)saveDataInfo.get(NOTIFICATION_INFO_SAVE_KEY_AREA_ID);
		mNotificationID = (Integer)saveDataInfo.get(NOTIFICATION_INFO_SAVE_KEY_NOTIFICATION_ID);
		// Only the saved keys are read here; the condition map stays null.
		mLastNotificationDate = null;
		String lastNotificationDateFormat = (String)saveDataInfo.get(NOTIFICATION_INFO_SAVE_KEY_LAST_NOTIFICATION_DATE);
		if (lastNotificationDateFormat != null) {
			try {
				// Minutes are the finest unit saved, so seconds are lost on a save and load round
				// trip. A value that does not parse leaves the date null.
				mLastNotificationDate = new SimpleDateFormat( "yyyyMMddHHmm" ).parse(lastNotificationDateFormat);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}
	
	//------------------------------------------------------------------------------------------
	// 概要：ファイル保存用データの取得
	// 内容：通知条件情報を全データから、ファイルへの保存前のデータとして作成を行う
	// 戻り値：保存用のデータ情報
	//------------------------------------------------------------------------------------------
	@SuppressLint("SimpleDateFormat")
	public HashMap<String, Object> getNotificationConditionInformationMap() {
		HashMap<String, Object> notificationConditionInformationMap =  new HashMap<String, Object>();
		if (mAreaID != null) {
			notificationConditionInformationMap.put(NOTIFICATION_INFO_SAVE_KEY_AREA_ID, mAreaID);
		}
		// The notification ID is written even when null, while a null area ID or a null date is
		// left out.
		notificationConditionInformationMap.put(NOTIFICATION_INFO_SAVE_KEY_NOTIFICATION_ID, mNotificationID);
		if(mLastNotificationDate != null){
			String lastNotificationDateString = new SimpleDateFormat( "yyyyMMddHHmm" ).format(mLastNotificationDate);
			notificationConditionInformationMap.put(NOTIFICATION_INFO_SAVE_KEY_LAST_NOTIFICATION_DATE, lastNotificationDateString);
		}
		return notificationConditionInformationMap;
	}

	//------------------------------------------------------------------------------------------
	// 概要：エリアIDの設定
	// 内容：
	// 引数：
	//　　　areaID：エリアID
	//------------------------------------------------------------------------------------------
	public void setAreaID(String areaID) {
		mAreaID = null;
		// new String throws on null, so areaID must not be null.
		mAreaID = new String(areaID);
	}

	//------------------------------------------------------------------------------------------
	// 概要：エリアIDの取得
	// 内容：
	// 戻り値：エリアID
	//------------------------------------------------------------------------------------------
	public String getAreaID() {
		return mAreaID;
	}

	//------------------------------------------------------------------------------------------
	// 概要：IPエリア通知ID設定
	// 内容：
	// 引数：
	//　　　notificationID：IPエリア通知ID
	//------------------------------------------------------------------------------------------
	public void setNotificationID(Integer notificationID) {
		mNotificationID = notificationID;
	}

	//------------------------------------------------------------------------------------------
	// 概要：IPエリア通知ID取得
	// 内容：
	// 戻り値：IPエリア通知ID
	//------------------------------------------------------------------------------------------
	public Integer getNotificationID() {
		return mNotificationID;
	}

	//------------------------------------------------------------------------------------------
	// 概要：IPエリア通知条件の最後の通知日時設定
	// 内容：
	// 引数：
	//　　　date：最新の通知時刻
	//------------------------------------------------------------------------------------------
	public void setLastNotificationDate(Date date) {
		mLastNotificationDate = date;
	}

	//------------------------------------------------------------------------------------------
	// 概要：IPエリア通知条件の最後の通知日時を取得
	// 内容：IPエリア通知条件情報の通知を出した最終時間を取得する。
	// 戻り値：Date：最後の通知日時
	//------------------------------------------------------------------------------------------
	public Date getLastNotificationDate() {
		return mLastNotificationDate;
	}


	//------------------------------------------------------------------------------------------
	// 概要：IP通知条件の設定
	// 内容：
	// 引数：
	//　　　notificationConditionInfo：IP通知条件
	//------------------------------------------------------------------------------------------
	public void setNotificationConditionInfomation(HashMap<String, Object> notificationConditionInfo) {
		// The map is copied so later changes to the caller's map do not alter the condition; the
		// copy is shallow. Passing null clears the condition.
		if (mNotificationConditionInformation != notificationConditionInfo){
			mNotificationConditionInformation = null;
			if (notificationConditionInfo != null)
				mNotificationConditionInformation = new HashMap<String, Object>(notificationConditionInfo);
		}
	}

	//------------------------------------------------------------------------------------------
	// 概要：IP通知条件の取得
	// 内容：マップのデータ情報を取得する。
	// 戻り値：HashMap<String, Object>
	//------------------------------------------------------------------------------------------
	public HashMap<String, Object> getNotificationCondition() {
		return mNotificationConditionInformation;
	}

	//------------------------------------------------------------------------------------------
	// 概要：IPエリア通知可能か否かの判定
	// 内容：引数で指定した値から判定を行う
	// 引数：areaInformation：エリア情報
	// 　　　location：位置情報
	// 戻り値：IPエリア通知情報の情報 true=通知する、false=通知しない
	//------------------------------------------------------------------------------------------
	public boolean notifyThisInformation(AreaInformation areaInformation, GFLLocation location){
		boolean result = false;
		if (mNotificationConditionInformation == null) {
			return result;
		}
		//------------------------------------------
		// eventKindIsValid()
		//------------------------------------------
		if (!eventKindIsValid(areaInformation, location)) {
			return result;
		}
		//------------------------------------------
		// notificationIntervalIsValid()
		//------------------------------------------
		if (!notificationIntervalIsValid(areaInformation, location)) {
			return result;
		}
		//------------------------------------------
		// periodIsValid()
		//------------------------------------------
		if (!periodIsValid(areaInformation, location)) {
			return result;
		}
		//------------------------------------------
		// weekIsValid()
		//------------------------------------------
		if (!weekIsValid(areaInformation, location)) {
			return result;
		}
		//------------------------------------------
		// timeIsValid()
		//------------------------------------------
		if (!timeIsValid(areaInformation, location)) {
			return result;
		}
		// Every check has passed. The fix time becomes the last notification date, so this call
		// changes state and the next interval check measures from it.
		result = true;
		mLastNotificationDate = location.getDate();
		return result;
	}

	//------------------------------------------------------------------------------------------
	// 概要：プライベートメソッド
	// 内容：IPエリア通知の可否をイベント種別判定
	// 内容：
	//　　　areaInfo：エリア情報
	//------------------------------------------------------------------------------------------
	private boolean eventKindIsValid(AreaInformation areaInfo, GFLLocation location) {
		boolean result = false;
		int eventType = areaInfo.getAreaInformationEvent();
		// Unlike the other checks, a missing ntmg value fails this one, so a condition without an
		// event kind never notifies. The value is compared with the event that the area states set
		// when they confirm entry or exit.
		Integer ntmgObj = (Integer) mNotificationConditionInformation.get("ntmg");
		if(ntmgObj != null){
			int ntmg = ntmgObj.intValue();
			result = (ntmg == eventType ) ? true : false;
		}
		return result;
	}
	
	//------------------------------------------------------------------------------------------
	// 概要：プライベートメソッド
	// 内容：IPエリア通知の可否を曜日判定
	// 内容：
	//　　　areaInfo：エリア情報
	//------------------------------------------------------------------------------------------
	private boolean weekIsValid(AreaInformation areaInfo, GFLLocation location) {
		boolean result = true;
		// 測位データの日付の曜日
		final Calendar cal = Calendar.getInstance();
		cal.setTime(location.getDate());
		// Calendar uses the default time zone. DAY_OF_WEEK runs from 1 for Sunday to 7 for
		// Saturday, so subtracting 1 gives 0 to 6.
		int date_wk = cal.get(Calendar.DAY_OF_WEEK);	// 1が日曜日(比較時に-1して0始まりにする)
		String nwk = (String)mNotificationConditionInformation.get("nwk");
		if(nwk != null){
			// nwk is a comma-separated list compared as exact strings, so entries with spaces
			// around them do not match. With "1,2,3,4,5", a Saturday fix gives 6, is not found,
			// and fails; a missing nwk allows every day.
			String[] nwkList = nwk.split(",");
			if(!Arrays.asList(nwkList).contains(String.valueOf(date_wk - 1))) {
				result = false;
				Debug.Log("#### 指定曜日外 ####", Debug.LogType_Other);
			}
		}
		return result;
	}
	
	//------------------------------------------------------------------------------------------
	// 概要：プライベートメソッド
	// 内容：IPエリア通知の可否を時間判定
	// 内容：
	//　　　areaInfo：エリア情報
	//------------------------------------------------------------------------------------------
	@SuppressLint("SimpleDateFormat")
	private boolean timeIsValid(AreaInformation areaInfo, GFLLocation location) {
		boolean result = true;
		// 測位データの時刻
		final String nstm = (String)mNotificationConditionInformation.get("nstm");
		final String netm = (String)mNotificationConditionInformation.get("netm");
		if(nstm != null && netm != null){
			final String timeString = new SimpleDateFormat( "HHmm" ).format(location.getDate());
			// Both bounds are inclusive HHmm values read as integers. With nstm "0900" and netm
			// "1800", a fix at 18:00 gives 1800 and passes, while 18:01 gives 1801 and fails.
			// Non-numeric text throws NumberFormatException, and the check runs only when both
			// bounds are present.
			if(Integer.valueOf(nstm) > Integer.valueOf(timeString) || Integer.valueOf(netm) < Integer.valueOf(timeString)) {
				result = false;
				Debug.Log("#### 指定時間外 ####", Debug.LogType_Other);
			}
		}
		return result;
	}
	
	//------------------------------------------------------------------------------------------
	// 概要：プライベートメソッド
	// 内容：IPエリア通知の可否を期間判定
	// 内容：
	//　　　areaInfo：エリア情報
	//------------------------------------------------------------------------------------------
	@SuppressLint("SimpleDateFormat")
	private boolean periodIsValid(AreaInformation areaInfo, GFLLocation location) {
		boolean result = true;
		Date nsvdDate = null;
		Date nevdDate = null;
		// 通知期間の開始、終了の日付を取得
		final String nsvd = (String)mNotificationConditionInformation.get("nsvd");
		final String nevd = (String)mNotificationConditionInformation.get("nevd");
		// The period is checked only when both ends are present and both parse; a missing or
		// unparseable end lets the fix through.
		if(nsvd != null && nevd != null){
			try {
				nsvdDate = new SimpleDateFormat( "yyyyMMddHHmm" ).parse(nsvd);
				nevdDate = new SimpleDateFormat( "yyyyMMddHHmm" ).parse(nevd);
			} catch (ParseException e) {
				Debug.Log("#### periodIsValid() ParseException ####", Debug.LogType_Exception);
				e.printStackTrace();
			}
			if(nsvdDate != null && nevdDate != null){
				final Date date = location.getDate();
				// Both ends are inclusive at minute precision, so a fix exactly at the end time
				// passes.
				if(date.compareTo(nsvdDate) < 0 || date.compareTo(nevdDate) > 0) {
					result = false;
					Debug.Log("#### 指定期間外 ####", Debug.LogType_Other);
				}
			}
		}
		return result;
	}
	
	//------------------------------------------------------------------------------------------
	// 概要：プライベートメソッド
	// 内容：IPエリア通知の可否を通知間隔判定
	// 内容：
	//　　　areaInfo：エリア情報
	//------------------------------------------------------------------------------------------
	@SuppressLint("SimpleDateFormat")
	private boolean notificationIntervalIsValid(AreaInformation areaInfo, GFLLocation location) {
		boolean result = true;
		Integer notificationInterval = (Integer)mNotificationConditionInformation.get("notnd");
		// With no earlier notification, or no notnd value, there is no interval limit.
		if(mLastNotificationDate != null && notificationInterval != null){
			// Formatting and reparsing with yyyyMMdd cuts both dates to midnight in the default
			// time zone, so the gap counts calendar days rather than 24-hour periods.
			String notifyDateString =  new SimpleDateFormat("yyyyMMdd").format(mLastNotificationDate);
			String locationDateString =  new SimpleDateFormat("yyyyMMdd").format(location.getDate());
			long notifyDate = 0 ;
			long locationDate = 0;
			try {
				notifyDate = new SimpleDateFormat("yyyyMMdd").parse(notifyDateString).getTime();
				locationDate = new SimpleDateFormat("yyyyMMdd").parse(locationDateString).getTime();
			} catch (ParseException e) {
				Debug.Log("#### notificationIntervalIsValid() ParseException ####", Debug.LogType_Exception);
				e.printStackTrace();
			}

			// With notnd 1, a notification at 23:50 on one day and a fix at 00:10 the next give a
			// difference of 1 day and pass, while a fix later the same day gives 0 and fails. An
			// interval of 0 or less never blocks a fix dated on or after the last notification.
			long diffDays =  (locationDate - notifyDate) / 86400000;
			if(notificationInterval > diffDays){
				result = false;
			}
		}
		return result;
	}
}
