/*
 * Handles an area that was confirmed inside and has begun to get outside fixes. It counts
 * consecutive outside fixes and confirms the exit, raising the out-area event, once the count
 * reaches the area's out-fix count. An inside fix before then returns the area to the
 * confirmed-inside state without any event. A gap of at least the timeout interval since the last
 * fix moves the area to the timeout state first. As in the other states, the next state is stored
 * in the AreaInformation and the same fix is rerun on it.
 */
package jp.co.bratetor.geofencelib.AreaState;

import java.io.Serializable;
import java.util.Date;

import jp.co.bratetor.geofencelib.AreaInformation.AreaInformation;
import jp.co.bratetor.geofencelib.GeoFenceDefine;
import jp.co.bratetor.geofencelib.utility.Debug;

//---------------------------------------------------------------------------
//エリア状態パターン [エリア外確定前状態]
// アクティブ空間表示がなされている状態
// アクティブ状態通知を行っている状態
//---------------------------------------------------------------------------
public class AreaStateOutFixedBefore implements AreaState, Serializable {

	private static final long serialVersionUID = 1L;
	private static AreaState mAreaStateOutFixedBefore = new AreaStateOutFixedBefore();
	//------------------------------------------------------------------------------------------
	// 概要：コンストラクタ
	//------------------------------------------------------------------------------------------
	private AreaStateOutFixedBefore() {
	}
	//------------------------------------------------------------------------------------------
	// 概要：インスタンスの生成
	// 内容：
	// 引数：
	// 戻り値：AreaStateOutFixedBeforeのオブジェクト(シングルトン)
	//------------------------------------------------------------------------------------------
	public static AreaState getInstance() {
		return mAreaStateOutFixedBefore;
	}

	//------------------------------------------------------------------------------------------
	// 概要：エリア内の発生やタイムアウトをステート毎に処理するためのメソッド
	// 内容：各AreaStateの処理内容です。移動平均による位置履歴と移動平均により
	//       エリアに入っていると結果が出た回数を引数として渡してます。
	// 引数：
	//    areaInfo       エリア情報
	//    updatedDate    位置情報の時刻
	// 戻り値：true(エリアイン確定) false(YYY状態以外)
	//------------------------------------------------------------------------------------------
	@Override
	public boolean stateAreaIn(AreaInformation areaInfo, Date updatedDate) {
		boolean result = false;
		// A returning inside fix cancels the pending exit. The count is cleared, and the
		// confirmed-inside state then counts this fix as 1 and returns false, so no second entry
		// is reported.
		if(!checkTimeOut(areaInfo,updatedDate)) {
			//-------------------------------
			// タイムアウトが発生していない場合
			//-------------------------------
			areaInfo.setPositioningCount(0);
			areaInfo.setLastPositioningDate(updatedDate);
			//--------------------------------------------------------------
			// エリア内確定後状態に切り替える。YYY_YYY_NNN_XXXが来た場合
			//--------------------------------------------------------------
			AreaState nextAreaState = AreaStateInFixed.getInstance();
			areaInfo.setStateChangeDate(updatedDate);
			areaInfo.setAreaState(nextAreaState);
			result = areaInfo.getAreaState().stateAreaIn(areaInfo, updatedDate);
		}
		else
		{
			//------------------------------------------------------------------
			// areaStateがタイムアウトした場合
			// 現在の状態をタイムアウトにし、タイムアウト状態のメソッドに遷移
			//------------------------------------------------------------------
			Debug.Log("#### AreaStateOutFixedBefore TimeOut ####", Debug.LogType_Other);
			timeoutOperation(areaInfo, updatedDate);
			// The timeout state sends an inside fix straight to the confirmed-inside state, again
			// with no entry event.
			result = areaInfo.getAreaState().stateAreaIn(areaInfo, updatedDate);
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
	//　　　　XXX_NNN_YYYの測位位置が来たとき、エリア外確定後状態に遷移し出力
	//------------------------------------------------------------------------------------------
	@Override
	public boolean stateAreaOut(AreaInformation areaInfo, Date updatedDate) {
		boolean result = false;
		if(!checkTimeOut(areaInfo,updatedDate)) {
			//-------------------------------
			// タイムアウトが発生していない場合
			//-------------------------------
			areaInfo.setLastPositioningDate(updatedDate);
			// This test uses >=, so the exit is confirmed even if the count is already past the
			// out-fix count. With an out-fix count of 2, the fix that arrived from the
			// confirmed-inside state counts as 1 and the next outside fix confirms the exit.
			areaInfo.setPositioningCount(areaInfo.getPositioningCount() + 1);
			if(areaInfo.getPositioningCount() >= areaInfo.getOutFixCount()) {
				//-----------------------------------------------------------------------------
				// アクティブ状態に移行した場合
				// エリア外となっている履歴数が移動平均のエリア外確定移動数以上となった場合
				// エリア外確定後状態に変更
				//-----------------------------------------------------------------------------
				result = true;
				AreaState nextAreaState = AreaStateOutFixed.getInstance();
				areaInfo.setPositioningCount(0);
				areaInfo.setStateChangeDate(updatedDate);
				areaInfo.setAreaState(nextAreaState);
				// エリアアウトイベント
				areaInfo.setAreaInformationEvent(GeoFenceDefine.AREA_INFO_EVENT_OUT);
				areaInfo.getAreaState().stateAreaOut(areaInfo, updatedDate);
			}
		}
		else {
			//------------------------------------------------------------------
			// areaStateがタイムアウトした場合
			// 現在の状態をタイムアウトにし、タイムアウト状態のメソッドに遷移
			//------------------------------------------------------------------
			timeoutOperation(areaInfo, updatedDate);
			// The timeout state moves an outside fix to the confirmed-outside state and returns
			// false, so an exit reached through a timeout raises no out-area event.
			result = areaInfo.getAreaState().stateAreaOut(areaInfo, updatedDate);
		}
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
		return AREA_STATE_OUT_FIXED_BEFORE;
	}

	//------------------------------------------------------------------------------------------
	// 概要：タイムアウトを確認するプライベートメソッド
	//  areaStateの中にタイムアウトを処理するようにすれば、メンバ関数にする必要があるが
	//  基底クラスのメソッドを全て実装しなければいけないので、依存関係を無くすため、
	//  内部のプライペートメソッドにする。
	//------------------------------------------------------------------------------------------
	private boolean checkTimeOut(AreaInformation areaInfo, Date currentDate) {
		boolean retValue = false;
		// This is the same minute-based test as in the confirmed-inside state. An interval of zero
		// or less disables it, and the last positioning date must be non-null when the interval is
		// positive.
		int timeoutCount = areaInfo.getTimeoutInterval();
		if(timeoutCount > 0) {
			//------------------------------------------------------------------
			// タイムアウトのチェック
			//------------------------------------------------------------------
			Date lastCheckDate = areaInfo.getLastPositioningDate();
			long timeDifference = currentDate.getTime() - lastCheckDate.getTime();
			// The gap is truncated to whole minutes. With an interval of 5, a gap of 4 minutes 59
			// seconds does not time out, and a gap of 5 minutes does.
			int timeDifferenceMinutes = (int)(timeDifference / (1000 * 60));

			if (timeDifferenceMinutes >= timeoutCount) {
				retValue = true;
			}
		}
		return retValue;
	}

	//------------------------------------------------------------------------------------------
	// 概要：タイムアウト処理
	// 内容：タイムアウトが発生したときの処理です。
	//------------------------------------------------------------------------------------------
	private void timeoutOperation(AreaInformation areaInfo,Date nowDate) {
		// Both dates take the fix time, so the timeout state and the state it hands off to start
		// with zero elapsed time.
		areaInfo.setPositioningCount(0);
		areaInfo.setStateChangeDate(nowDate);
		areaInfo.setLastPositioningDate(nowDate);
		// タイムアウト状態の参照をAreaStateに格納
		AreaState nextAreaState = AreaStateTimeOut.getInstance();
		areaInfo.setAreaState(nextAreaState);
	}
}
