package jp.co.bratetor.geofencelib.AreaState;

import java.util.Date;

import jp.co.bratetor.geofencelib.AreaInformation.AreaInformation;

//---------------------------------------------------------------------------
//エリア状態パターン インターフェース
//---------------------------------------------------------------------------
public interface AreaState {

	// 状態なし
	public final static int AREA_STATE_NONE = -1;
	// エリア内確定前状態
	public final static int AREA_STATE_IN_FIXED_BEFORE = 0;
    // エリア内確定後状態
	public final static int AREA_STATE_IN_FIXED = 1;
	// エリア外確定前状態
	public final static int AREA_STATE_OUT_FIXED_BEFORE = 2;
	// エリア外確定後状態
	public final static int AREA_STATE_OUT_FIXED = 3;
	// タイムアウト状態
	public final static int AREA_STATE_TIMEOUT = 4;

	//------------------------------------------------------------------------------------------
	// 概要：エリア内の発生やタイムアウトをステート毎に処理するためのメソッド
	// 内容：各AreaStateの処理内容です。移動平均による位置履歴と移動平均により
	//       エリアに入っていると結果が出た回数を引数として渡してます。
	// 引数：
	//    areaInfo       エリア情報
	//    updatedDate    位置情報の時刻
	// 戻り値：
	//　  true  エリアイン発生
	// 　 false エリアイン無し。
	//------------------------------------------------------------------------------------------
	public boolean stateAreaIn(AreaInformation areaInfo, Date updatedDate);

	//------------------------------------------------------------------------------------------
	// 概要：エリア状態を取得するためのメソッド
	// 内容：各AreaStateの処理内容です。移動平均による位置履歴と移動平均により
	//       エリアから外に出ていると結果が出た回数を引数として渡してます。
	// 引数：
	//    areaInfo       エリア情報
	//    updatedDate    位置情報の時刻
	// 戻り値：
	//　  true  エリアアウト発生
	// 　 false エリアアウト無し。
	//------------------------------------------------------------------------------------------
	public boolean stateAreaOut(AreaInformation areaInfo, Date updatedDate);

	//------------------------------------------------------------------------------------------
	// 概要：状態番号を取得するメソッド
	// 内容：
	// 引数：
	// 戻り値：状態番号
	//------------------------------------------------------------------------------------------
	public int stateNumber();

}
