/*
 * Represents an area confirmed to be outside: further outside fixes only refresh the last
 * positioning date and return false. The first inside fix starts the count toward confirming entry
 * and is passed on to the inside-pending state, which counts it as its first.
 */
package jp.co.bratetor.geofencelib.AreaState;

import java.io.Serializable;
import java.util.Date;

import jp.co.bratetor.geofencelib.AreaInformation.AreaInformation;

//---------------------------------------------------------------------------
//エリア状態パターン [エリア外確定後状態]
// エリア外が確定している状態
//---------------------------------------------------------------------------
public class AreaStateOutFixed implements AreaState, Serializable {

	private static final long serialVersionUID = 1L;
	private static AreaState mAreaStateOutFixed = new AreaStateOutFixed();
	//------------------------------------------------------------------------------------------
	// 概要：コンストラクタ
	//------------------------------------------------------------------------------------------
	private AreaStateOutFixed() {
	}
	//------------------------------------------------------------------------------------------
	// 概要：インスタンスの生成
	// 内容：
	// 引数：
	// 戻り値：AreaStateOutFixedのオブジェクト(シングルトン)
	//------------------------------------------------------------------------------------------
	public static AreaState getInstance() {
		return mAreaStateOutFixed;
	}

	//------------------------------------------------------------------------------------------
	// 概要：エリア内の発生やタイムアウトをステート毎に処理するためのメソッド
	// 内容：各AreaStateの処理内容です。移動平均による位置履歴と移動平均により
	//       エリアに入っていると結果が出た回数を引数として渡してます。
	// 引数：
	//    areaInfo       エリア情報
	//    updatedDate    位置情報の時刻
	// 戻り値：true(エリアイン状態） false(YY_X状態以外)
	//------------------------------------------------------------------------------------------
	@Override
	public boolean stateAreaIn(AreaInformation areaInfo, Date updatedDate) {
		//------------------------------------------------------------------
		// エリア内確定前状態に変更
		//------------------------------------------------------------------
		areaInfo.setPositioningCount(0);
		// With the count cleared, the inside-pending state raises it to 1 for this fix. When the
		// area's in-fix count is 1, that one fix confirms entry and this method returns true;
		// otherwise it returns false.
		areaInfo.setLastPositioningDate(updatedDate);
		AreaState nextState = AreaStateInFixedBefore.getInstance();
		areaInfo.setAreaState(nextState);
		areaInfo.setStateChangeDate(updatedDate);
		return areaInfo.getAreaState().stateAreaIn(areaInfo, updatedDate);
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
		areaInfo.setLastPositioningDate(updatedDate);
		// No exit is reported here, because the out-area event is raised only on the transition
		// out of the outside-pending state.
		return false;
	}

	//------------------------------------------------------------------------------------------
	// 概要：状態番号を取得するメソッド
	// 内容：
	// 引数：
	// 戻り値：状態番号
	//------------------------------------------------------------------------------------------
	@Override
	public int stateNumber() {
		return AREA_STATE_OUT_FIXED;
	}

}
