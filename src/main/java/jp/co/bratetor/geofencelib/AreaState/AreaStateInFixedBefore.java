/*
 * Counts consecutive inside fixes for an area not yet confirmed inside, and confirms entry with
 * the in-area event once the count reaches the area's in-fix count. A single outside fix in this
 * state drops it straight to the confirmed-outside state without any event. Both paths pass the
 * same fix on to the next state after storing that state in the AreaInformation.
 */
package jp.co.bratetor.geofencelib.AreaState;

import java.io.Serializable;
import java.util.Date;

import jp.co.bratetor.geofencelib.AreaInformation.AreaInformation;
import jp.co.bratetor.geofencelib.GeoFenceDefine;

//---------------------------------------------------------------------------
//エリア状態パターン [エリア内確定前状態]
// パッシブ空間表示がなされている状態
// パッシブ状態通知を行っている状態
//---------------------------------------------------------------------------
public class AreaStateInFixedBefore implements AreaState, Serializable {

	private static final long serialVersionUID = 1L;
	private static AreaState mAreaStateInFixedBefore = new AreaStateInFixedBefore();

	//------------------------------------------------------------------------------------------
	// 概要：コンストラクタ
	//------------------------------------------------------------------------------------------
	private AreaStateInFixedBefore() {
	}

	//------------------------------------------------------------------------------------------
	// 概要：インスタンスの生成
	// 内容：
	// 引数：
	// 戻り値：AreaStateInFixedBeforeのオブジェクト(シングルトン)
	//------------------------------------------------------------------------------------------
	public static AreaState getInstance() {
		return mAreaStateInFixedBefore;
	}

	//------------------------------------------------------------------------------------------
	// 概要：エリア内の発生やタイムアウトをステート毎に処理するためのメソッド
	// 内容：各AreaStateの処理内容です。移動平均による位置履歴と移動平均により
	//       エリアに入っていると結果が出た回数を引数として渡してます。
	// 引数：
	//    areaInfo       エリア情報
	//    updatedDate    位置情報の時刻
	// 戻り値：true(エリアインが確定した) false(YYY状態以外)
	//------------------------------------------------------------------------------------------
	@Override
	public boolean stateAreaIn(AreaInformation areaInfo, Date updatedDate) {
		boolean result = false;
		areaInfo.setLastPositioningDate(updatedDate);
		areaInfo.setPositioningCount(areaInfo.getPositioningCount() + 1);
		// Equality is tested right after the increment. With an in-fix count of 3, the first two
		// fixes return false and the third confirms entry and returns true.
		if(areaInfo.getPositioningCount() == areaInfo.getInFixCount()) {
			//------------------------------------------------------------------
			// 移動平均による測位履歴がエリアインを確定したとき
			// エリア内確定後状態に変更
			//------------------------------------------------------------------
			AreaState nextState = AreaStateInFixed.getInstance();
			// The count is cleared before delegating. The confirmed-inside state's stateAreaIn
			// sees the just-refreshed date, finds no timeout, and counts this fix as its first.
			areaInfo.setPositioningCount(0);
			areaInfo.setStateChangeDate(updatedDate);
			areaInfo.setAreaState(nextState);
			// エリアインイベント
			areaInfo.setAreaInformationEvent(GeoFenceDefine.AREA_INFO_EVENT_IN);
			areaInfo.getAreaState().stateAreaIn(areaInfo, updatedDate);
			result = true;
		}
		return result;
	}

	//------------------------------------------------------------------------------------------
	// 概要：エリア状態を取得するためのメソッド
	// 内容：各AreaStateの処理内容です。移動平均による位置履歴と移動平均により
	//       エリアから外に出ていると結果が出た回数を引数として渡してます。
	// 引数：
	//    areaInfo       エリア情報
	//    updatedDate    位置情報の時刻
	// 戻り値：true(エリア外状態) false(YYYY_NNN状態以外)
	//   エリア外と判断されると一発でエリア外確定後状態に遷移する。
	//------------------------------------------------------------------------------------------
	@Override
	public boolean stateAreaOut(AreaInformation areaInfo, Date updatedDate) {
		areaInfo.setLastPositioningDate(updatedDate);
		areaInfo.setPositioningCount(0);
		//------------------------------------------------------------------
		// エリア状態を変更し、エリア外確定後状態に変更
		//------------------------------------------------------------------
		AreaState nextState = AreaStateOutFixed.getInstance();
		areaInfo.setAreaState(nextState);
		areaInfo.setStateChangeDate(updatedDate);
		// The confirmed-outside state's stateAreaOut only refreshes the date and returns false, so
		// this path never reports an exit.
		return areaInfo.getAreaState().stateAreaOut(areaInfo, updatedDate);
	}

	//------------------------------------------------------------------------------------------
	// 概要：状態番号を取得するメソッド
	// 内容：
	// 引数：
	// 戻り値：状態番号
	//------------------------------------------------------------------------------------------
	@Override
	public int stateNumber() {
		return AREA_STATE_IN_FIXED_BEFORE;
	}

}
