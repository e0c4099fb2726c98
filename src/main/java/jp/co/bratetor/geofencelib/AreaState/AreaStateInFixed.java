/*
 * Handles position fixes for an area whose entry has already been confirmed. It stays in this
 * state while inside fixes arrive, and hands control on when a fix falls outside or too much time
 * has passed. Each transition stores the next state in the AreaInformation and then calls the same
 * method on that state, so one call can run through several states before returning. Both paths
 * refresh the last positioning date, so the next state sees no elapsed time.
 */
package jp.co.bratetor.geofencelib.AreaState;

import java.io.Serializable;
import java.util.Date;

import jp.co.bratetor.geofencelib.AreaInformation.AreaInformation;
import jp.co.bratetor.geofencelib.utility.Debug;

//---------------------------------------------------------------------------
//エリア状態パターン [エリア内確定後状態]
// エリアイン通知を行っている状態
//---------------------------------------------------------------------------
public class AreaStateInFixed implements AreaState, Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * One shared instance serves every area; the class has no instance fields, so all per-area
	 * counters and dates live in the AreaInformation passed to each call.
	 */
	private static AreaState mAreaStateInFixed = new AreaStateInFixed();
	//------------------------------------------------------------------------------------------
	// 概要：コンストラクタ
	//------------------------------------------------------------------------------------------
	private AreaStateInFixed() {
	}
	//------------------------------------------------------------------------------------------
	// 概要：インスタンスの生成
	// 内容：
	// 引数：
	// 戻り値：AreaStateInFixedのオブジェクト(シングルトン)
	//------------------------------------------------------------------------------------------
	public static AreaState getInstance() {
		return mAreaStateInFixed;
	}

	//------------------------------------------------------------------------------------------
	// 概要：エリア内の発生やタイムアウトをステート毎に処理するためのメソッド
	// 内容：各AreaStateの処理内容です。移動平均による位置履歴と移動平均により
	//       エリアに入っていると結果が出た回数を引数として渡してます。
	// 引数：
	//    areaInfo       エリア情報
	//    currentDate    現在日時
	// 戻り値：true(エリアイン確定) false(YYYY_YYY状態以外)
	//------------------------------------------------------------------------------------------
	@Override
	public boolean stateAreaIn(AreaInformation areaInfo, Date currentDate) {
		boolean result = false;
		// While the area is confirmed inside, each further inside fix only refreshes the last
		// positioning date and raises the count. The result stays false because entry was already
		// reported when this state was entered.
		if(!checkTimeOut(areaInfo,currentDate)) {
			//-------------------------------
			// タイムアウトが発生していない場合
			//-------------------------------
			areaInfo.setLastPositioningDate(currentDate);
			areaInfo.setPositioningCount(areaInfo.getPositioningCount() + 1);
		}
		else {
			//------------------------------------------------------------------
			// areaStateがタイムアウトした場合
			// 現在の状態をタイムアウトにし、タイムアウト状態のメソッドに遷移
			//------------------------------------------------------------------
			Debug.Log("#### AreaStateInFixed TimeOut ####", Debug.LogType_Other);
			timeoutOperation(areaInfo, currentDate);
			// The timeout state's stateAreaIn moves straight back to this state without an entry
			// event. Because timeoutOperation has just set the last positioning date to
			// currentDate, the rerun sees zero elapsed minutes and takes the non-timeout branch.
			result = areaInfo.getAreaState().stateAreaIn(areaInfo, currentDate);
		}
		return result;
	}

	//------------------------------------------------------------------------------------------
	// 概要：エリア状態を取得するためのメソッド
	// 内容：各AreaStateの処理内容です。移動平均による位置履歴と移動平均により
	//       エリアから外に出ていると結果が出た回数を引数として渡してます。
	// 引数：
	//    areaInfo       エリア情報
	//    currentDate    現在日時
	// 戻り値：true(エリア外状態) false(YYY_NNN状態以外)
	//------------------------------------------------------------------------------------------
	@Override
	public boolean stateAreaOut(AreaInformation areaInfo, Date currentDate) {
		boolean result = false;
		if(!checkTimeOut(areaInfo,currentDate)) {
			//-------------------------------
			// タイムアウトが発生していない場合
			//-------------------------------
			// エリア外確定前状態に変更
			areaInfo.setLastPositioningDate(currentDate);
			// The count restarts so the outside-pending state counts outside fixes from zero. Its
			// stateAreaOut then raises the count to 1 for this same fix, so an out-fix count of 1
			// or less confirms the exit at once and returns true.
			areaInfo.setPositioningCount(0);
			// エリア外確定前状態に切り替える。
			AreaState nextAreaState = AreaStateOutFixedBefore.getInstance();
			areaInfo.setStateChangeDate(currentDate);
			areaInfo.setAreaState(nextAreaState);
			result = areaInfo.getAreaState().stateAreaOut(areaInfo, currentDate);
		}
		else {
			//------------------------------------------------------------------
			// areaStateがタイムアウトした場合
			// 現在の状態をタイムアウトにし、タイムアウト状態のメソッドに遷移
			//------------------------------------------------------------------
			timeoutOperation(areaInfo, currentDate);
			result = areaInfo.getAreaState().stateAreaOut(areaInfo, currentDate);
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
		return AREA_STATE_IN_FIXED;
	}

	//------------------------------------------------------------------------------------------
	// 概要：タイムアウトを確認するプライベートメソッド
	//  areaStateの中にタイムアウトを処理するようにすれば、メンバ関数にする必要があるが
	//  基底クラスのメソッドを全て実装しなければいけないので、依存関係を無くすため、
	//  内部のプライペートメソッドにする。
	//------------------------------------------------------------------------------------------
	private boolean checkTimeOut(AreaInformation areaInfo, Date currentDate) {
		boolean retValue = false;
		// The interval is in minutes, and zero or a negative value turns the timeout off. When the
		// interval is positive, the last positioning date must be non-null because getTime is
		// called on it.
		int timeoutCount = areaInfo.getTimeoutInterval();
		if(timeoutCount > 0) {
			//------------------------------------------------------------------
			// タイムアウトのチェック
			//------------------------------------------------------------------
			Date lastCheckDate = areaInfo.getLastPositioningDate();
			long timeDifference = currentDate.getTime() - lastCheckDate.getTime();
			// Integer division truncates to whole minutes. With an interval of 10 and a last date
			// of 12:00:00, a fix at 12:09:59 gives 9 and does not time out, while 12:10:00 gives
			// 10 and does. A fix earlier than the last date gives a negative value and never times
			// out.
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
		// Stamps both dates with the fix time and stores the timeout state, which the caller then
		// reads back through getAreaState and hands the same fix to.
		areaInfo.setPositioningCount(0);
		areaInfo.setStateChangeDate(nowDate);
		areaInfo.setLastPositioningDate(nowDate);
		// タイムアウト状態の参照をAreaStateに格納
		AreaState nextAreaState = AreaStateTimeOut.getInstance();
		areaInfo.setAreaState(nextAreaState);
	}
}
