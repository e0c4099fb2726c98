/*
 * Holds an area after a gap in fixes and resolves it on the next fix. An inside fix moves the area
 * directly to the confirmed-inside state, and an outside fix moves it directly to the
 * confirmed-outside state. Neither move sets an area event or passes through the pending states,
 * so leaving a timeout never reports entry or exit.
 */
package jp.co.bratetor.geofencelib.AreaState;

import java.io.Serializable;
import java.util.Date;

import jp.co.bratetor.geofencelib.AreaInformation.AreaInformation;

//---------------------------------------------------------------------------
//エリア状態パターン [タイムアウト状態]
// １点通知を行う状態
//　 プログラムの停止 及び GPSの状態停止等により発生するTimeout
//　 通常、エリアイン通知後のTimeOutは、複数回は予想されない
//---------------------------------------------------------------------------
public class AreaStateTimeOut implements AreaState ,Serializable {

	private static final long serialVersionUID = 1L;
	private static AreaState mAreaStateTimeOut = new AreaStateTimeOut();

	//------------------------------------------------------------------------------------------
	// 概要：コンストラクタ
	//------------------------------------------------------------------------------------------
	private AreaStateTimeOut() {
	}

	//------------------------------------------------------------------------------------------
	// 概要：インスタンスの生成
	// 内容：
	// 引数：
	// 戻り値：AreaStateTimeOutのオブジェクト(シングルトン)
	//------------------------------------------------------------------------------------------
	public static AreaState getInstance() {
		return mAreaStateTimeOut;
	}

	//------------------------------------------------------------------------------------------
	// 概要：エリア内の発生やタイムアウトをステート毎に処理するためのメソッド
	// 内容：各AreaStateの処理内容です。移動平均による位置履歴と移動平均により
	//       エリアに入っていると結果が出た回数を引数として渡してます。
	// 引数：
	//    areaInfo          エリア情報
	//    updatedDate       位置情報の時刻
	// 戻り値：true(YYYY_YYY_NNN状態発生) false(YYYY_YYY状態以外)
	//------------------------------------------------------------------------------------------
	@Override
	public boolean stateAreaIn(AreaInformation areaInfo, Date updatedDate) {
		boolean result = false;
		// The count and dates are reset before switching, so the confirmed-inside state's timeout
		// test sees zero elapsed minutes and simply counts this fix. The value returned is that
		// state's result.
		areaInfo.setPositioningCount(0);
		areaInfo.setLastPositioningDate(updatedDate);
		// 状態遷移
		AreaState nextState = AreaStateInFixed.getInstance();
		areaInfo.setStateChangeDate(updatedDate);
		areaInfo.setAreaState(nextState);
		result = areaInfo.getAreaState().stateAreaIn(areaInfo, updatedDate);
		return result;
	}

	//------------------------------------------------------------------------------------------
	// 概要：エリア状態を取得するためのメソッド
	// 内容：各AreaStateの処理内容です。移動平均による位置履歴と移動平均により
	//       エリアから外に出ていると結果が出た回数を引数として渡してます。
	// 引数：
	//    areaInfo       エリア情報
	//    updatedDate    位置情報の時刻
	// 戻り値：常にfalse
	//------------------------------------------------------------------------------------------
	@Override
	public boolean stateAreaOut(AreaInformation areaInfo, Date updatedDate) {
		boolean result = false;
		areaInfo.setPositioningCount(0);
		areaInfo.setLastPositioningDate(updatedDate);
		// 状態遷移
		AreaState nextState = AreaStateOutFixed.getInstance();
		areaInfo.setStateChangeDate(updatedDate);
		areaInfo.setAreaState(nextState);
		// The confirmed-outside state only refreshes the date here and its result is discarded, so
		// this method always returns false.
		areaInfo.getAreaState().stateAreaOut(areaInfo, updatedDate);
		return result;
	}

	//------------------------------------------------------------------------------------------
	// 概要：状態番号を取得するメソッド
	// 内容：
	// 引数：
	// 戻り値：状態番号
	//------------------------------------------------------------------------------------------
	@Override
	public int stateNumber() {
		return AREA_STATE_TIMEOUT;
	}
}
