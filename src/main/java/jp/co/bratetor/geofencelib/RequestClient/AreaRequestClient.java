/*
 * Fetches area records from the server one page at a time. request clears the previous page,
 * builds the body and query strings from the caller's map plus offset and limit, then runs the
 * inherited request. parse checks the HTTP status, reads the body stream and lets parseXML turn
 * each record element into a map in mAreaInfoList, while the header values go into the inherited
 * fields such as the hit and record counts.
 */
package jp.co.bratetor.geofencelib.RequestClient;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import jp.co.bratetor.geofencelib.GeoFenceDefine;
import jp.co.bratetor.geofencelib.utility.Debug;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * サーバからエリア情報を<br>
 * 取得するデータクライアント
 */
public class AreaRequestClient extends RequestClient{
	
	/** 
	 * エリア情報リスト
	 */
	private ArrayList<HashMap<String,Object>> mAreaInfoList = new ArrayList<HashMap<String,Object>>();
	
	/**
	 * コンストラクタ
	 * @param context
	 * @param url
	 */
	public AreaRequestClient(Context context, String url){
		super(context);
		// The inherited default area URL is used whenever the caller passes no URL.
		mRequestURL = mAreaInfoDefaultURL; 
		if(url != null){
			mRequestURL = url;
		}
	}
	
	/**
	 * エリア情報リストを取得するインターフェイス
	 * @return エリア情報リスト
	 */
	public ArrayList<HashMap<String,Object>> getAreaInfoList(){
		return mAreaInfoList;
	}
	
	/**
	 * リクエストを実行し、エリア情報リストを取得する
	 * @param param
	 * @param offset
	 * @param limit
	 * @return
	 */
	public int request(HashMap<String,Object> param, int offset, int limit){
		// The list is cleared on every call, so getAreaInfoList only ever holds the latest page,
		// and a caller collecting several pages must copy it before the next request.
		mAreaInfoList.clear();
		//パラメータの生成
		setOAuthParam(param);
		String bodyString = createParam(param, offset,  limit, false);
		String queryString = createParam(param, offset,  limit, true);
		setParamString(bodyString, queryString);
		return super.request();
	}

	/***
	 * 結果を解析する
	 */
	@Override
	public void parse(HttpResponse response) {
		if(response != null ){
			//ステータスコードのチェック
			checkStatusCode(response.getStatusLine().getStatusCode());
			//結果確認
			if(mResultCode == GeoFenceDefine.UPDARE_RESULT_CODE_SUCCESS){
				// Responseから本文を取得
				HttpEntity entity = response.getEntity();
				InputStream instream = null;
				// Entityから本文を取得
				try {
					instream = entity.getContent();
				} catch (IllegalStateException e) {
					// A failure reading the entity marks the result as a server data error.
					mResultCode = GeoFenceDefine.UPDARE_RESULT_CODE_SERVER_DATA_ERROR;
					e.printStackTrace();
				} catch (IOException e) {
					mResultCode = GeoFenceDefine.UPDARE_RESULT_CODE_SERVER_DATA_ERROR;
					e.printStackTrace();
				}
				//パースする
				parseXML(instream);
				try {
					instream.close();
				} catch (IOException e) {
					mResultCode = GeoFenceDefine.UPDARE_RESULT_CODE_SERVER_DATA_ERROR;
					e.printStackTrace();
				}
			}
		}
		else{
			// No response at all counts as a connection error.
			mResultCode = GeoFenceDefine.UPDARE_RESULT_CODE_CONNECTION_ERROR;
		}
	}
	
	/***
	 * レスポンス解析
	 * @param instream レスポンスストリーム
	 */
	private void parseXML(InputStream instream) {
		// Pull パーサーのインスタンスを取得
		XmlPullParser parser = Xml.newPullParser();
		// name holds the tag whose text is awaited; it is cleared after each value and at each end
		// tag, so whitespace text between tags is not taken as a value.
		String name= "";
		HashMap<String, Object> items = null;
		// isItem is true inside a record element and isSubItem inside any other element. For
		// example, with record, aid "5", end aid, end record: record starts a new map, aid sets
		// isSubItem, the text stores aid "5", end aid clears isSubItem, and end record, seen with
		// isItem true and isSubItem false, adds the map.
		Boolean isItem = false;
		Boolean isSubItem = false;
		try {
			// パーサーへの入力を設定
			parser.setInput(instream, "UTF-8");
			// 最初のイベントを取得
			int eventType = parser.getEventType();
			// "END_DOCUMENT"(文章終わり)が来るまでループ
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					// タグの名前（キー）を取得
					name = parser.getName();
					// Every record start replaces items with a new map, so each record gets its
					// own map in the list.
					if("record".equals(name)){
						isItem = true;
						items = new HashMap<String,Object>();
					}else{
						isSubItem = true;
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if(isItem && !isSubItem){
						//レコードの終わりでリストに追加
						mAreaInfoList.add(items);
						isItem = false;
					}
					else{
						isSubItem = false;
					}
					name = "";
				} else if (eventType == XmlPullParser.TEXT ) {
					//タグに対する値を取得
					if("errMsgId".equals(name)){
						mMsgCode = parser.getText();
						Debug.Log("#### メッセージコード = " + parser.getText() + " ####", Debug.LogType_Parse);
					}
					else if("errMsg".equals(name)){
						mMessage = parser.getText();
						Debug.Log("#### メッセージ = " + parser.getText() + " ####", Debug.LogType_Parse);
					}
					else if("returnCode".equals(name)){
						// A non-numeric value makes Integer.valueOf or Double.valueOf throw
						// NumberFormatException, which the two catch blocks below do not handle.
						mReturnCode = Integer.valueOf(parser.getText());
						Debug.Log("#### リターンコード = " + parser.getText() + " ####", Debug.LogType_Parse);
					}
					else if("recCount".equals(name)){
						mRecCount = Integer.valueOf(parser.getText());
						Debug.Log("#### レコード数 = " + parser.getText() + " ####", Debug.LogType_Parse);
					}
					else if("hitCount".equals(name)){
						mHitCount = Integer.valueOf(parser.getText());
						Debug.Log("#### ヒット数 = " + parser.getText() + " ####", Debug.LogType_Parse);
					}
					else if("aid".equals(name)){
						items.put("aid", parser.getText());
						Debug.Log("#### aid = " + parser.getText() + " ####", Debug.LogType_Parse);
					}
					else if("clientid".equals(name)){
						items.put("clientid", parser.getText());
						Debug.Log("#### clientid = " + parser.getText() + " ####", Debug.LogType_Parse);
					}
					else if("mid".equals(name)){
						items.put("mid", parser.getText());
						Debug.Log("#### mid = " + parser.getText() + " ####", Debug.LogType_Parse);
					}
					else if("atp".equals(name)){
						items.put("atp", Integer.valueOf(parser.getText()));
						Debug.Log("#### atp = " + parser.getText() + " ####", Debug.LogType_Parse);
					}
					else if("pinf".equals(name)){
						items.put("pinf", parser.getText());
						Debug.Log("#### pinf = " + parser.getText() + " ####", Debug.LogType_Parse);
					}
					else if("lat".equals(name)){
						// lat and lon are stored as Double; the other numeric tags are stored as
						// Integer and the rest as String.
						items.put("lat", Double.valueOf(parser.getText()));
						Debug.Log("#### lat = " + parser.getText() + " ####", Debug.LogType_Parse);
					}
					else if("lon".equals(name)){
						items.put("lon", Double.valueOf(parser.getText()));
						Debug.Log("#### lon = " + parser.getText() + " ####", Debug.LogType_Parse);
					}
					else if("rad".equals(name)){
						items.put("rad", Integer.valueOf(parser.getText()));
						Debug.Log("#### rad = " + parser.getText() + " ####", Debug.LogType_Parse);
					}
					else if("msg".equals(name)){
						items.put("msg", parser.getText());
						Debug.Log("#### msg = " + parser.getText() + " ####", Debug.LogType_Parse);
					}
					else if("inlv".equals(name)){
						items.put("inlv", Integer.valueOf(parser.getText()));
						Debug.Log("#### inlv = " + parser.getText() + " ####", Debug.LogType_Parse);
					}
					else if("infnum".equals(name)){
						items.put("infnum", Integer.valueOf(parser.getText()));
						Debug.Log("#### infnum = " + parser.getText() + " ####", Debug.LogType_Parse);
					}
					else if("inftim".equals(name)){
						items.put("inftim", Integer.valueOf(parser.getText()));
						Debug.Log("#### inftim = " + parser.getText() + " ####", Debug.LogType_Parse);
					}
					else if("inmitim".equals(name)){
						items.put("inmitim", Integer.valueOf(parser.getText()));
						Debug.Log("#### inmitim = " + parser.getText() + " ####", Debug.LogType_Parse);
					}
					else if("outlv".equals(name)){
						items.put("outlv", Integer.valueOf(parser.getText()));
						Debug.Log("#### outlv = " + parser.getText() + " ####", Debug.LogType_Parse);
					}
					else if("outfnum".equals(name)){
						items.put("outfnum", Integer.valueOf(parser.getText()));
						Debug.Log("#### outfnum = " + parser.getText() + " ####", Debug.LogType_Parse);
					}
					else if("outftim".equals(name)){
						items.put("outftim", Integer.valueOf(parser.getText()));
						Debug.Log("#### outftim = " + parser.getText() + " ####", Debug.LogType_Parse);
					}
					else if("outmitim".equals(name)){
						items.put("outmitim", Integer.valueOf(parser.getText()));
						Debug.Log("#### outmitim = " + parser.getText() + " ####", Debug.LogType_Parse);
					}
					else if("vst".equals(name)){
						items.put("vst", parser.getText());
						Debug.Log("#### vst = " + parser.getText() + " ####", Debug.LogType_Parse);
					}
					else if("vet".equals(name)){
						items.put("vet", parser.getText());
						Debug.Log("#### vet = " + parser.getText() + " ####", Debug.LogType_Parse);
					}
					else if("tout".equals(name)){
						items.put("tout", Integer.valueOf(parser.getText()));
						Debug.Log("#### tout = " + parser.getText() + " ####", Debug.LogType_Parse);
					}
					//リセット
					name = "";
				}
				// 次のイベントを取得
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			// Records added before the parse error stay in the list, but the result code reports a
			// server data error.
			mResultCode = GeoFenceDefine.UPDARE_RESULT_CODE_SERVER_DATA_ERROR;
			e.printStackTrace();
		} catch (IOException e) {
			mResultCode = GeoFenceDefine.UPDARE_RESULT_CODE_SERVER_DATA_ERROR;
			e.printStackTrace();
		}
	}

	/**
	 * POSTパラメータを生成する。
	 * OAuthの場合は署名のためのパラメータも含める
	 * @param param リクエストパラメータ
	 * @param offset オフセット
	 * @param limit リミット制限取得
	 * @param isOAuthParam OAuthの署名用のパラメータの生成を行うかの可否フラグ
	 * @return POSTパラメータ
	 */
	private String createParam(HashMap<String,Object> param, int offset, int limit, boolean isOAuthParam ){
		// A null parameter map yields an empty string, and offset and limit are then left out too.
		if(param == null){
			return "";
		}
		ArrayList<String> requestParam = new ArrayList<String>();
		Object obj = null;
		//共通ヘッダ用のパラメータ
		//クライアントID 
		obj = param.get("clientid");
		String clientid = convertObjectToString(obj);
		if( clientid != null && clientid.length() > 0){
			requestParam.add("clientid=" + encodeString(clientid));
		}
		//tatpパラメータ
		obj = param.get("tatp");
		String tatp = convertObjectToString(obj);
		if( tatp != null && tatp.length() > 0){
			requestParam.add("tatp=" + encodeString(tatp));
		}
		//tatpが2の場合は管理機器IDを付与する
		if(tatp != null && tatp.length() > 0 && Integer.valueOf(tatp) == 2){
			obj = param.get("tmid");
			String tmid = convertObjectToString(obj);
			if( tmid != null && tmid.length() > 0){
				requestParam.add("tmid=" + encodeString(tmid));
			}
		}
		//リクエストパラメータ
		requestParam.add("offset=" + encodeString(String.valueOf(offset)));
		requestParam.add("limit=" + encodeString(String.valueOf(limit)));
		//認証タイプ
		if(mIsOAuth){
			// The auth_type entry goes into both the body and the query string whenever the client
			// uses OAuth.
			requestParam.add("auth_type=" + encodeString("oauth"));
		}
		//OAuth用のパラメータ
		if(isOAuthParam){
			ArrayList<String> oAuthParam= getOAuthParamList();
			if(oAuthParam != null){
				requestParam.addAll(oAuthParam);
			}
		}
		//ソート
		Collections.sort(requestParam);
		//結合
		StringBuilder paramString = new StringBuilder();
		for(int i = 0 ; i < requestParam.size() ; i++){
			String paramStr = requestParam.get(i);
			paramString.append(paramStr);
			paramString.append("&");
		}
		//最後の&を除去
		paramString.deleteCharAt(paramString.length() - 1);
		return paramString.toString();
	}
}
