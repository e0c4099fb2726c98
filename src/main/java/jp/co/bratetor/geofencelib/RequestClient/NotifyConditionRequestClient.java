/*
 * Fetches a page of notification condition records from the server and turns its XML reply into a
 * list of maps. request() clears the previous list and loads the OAuth keys. It then builds two
 * sorted form strings from the caller's map: the body without OAuth fields, and a copy with them
 * for signing. It hands off to the base class, which posts the body and calls back into parse().
 * parse() checks the HTTP status and, only on a 2xx reply, streams the body through parseXML(),
 * which fills the base class's summary fields and one map per record element.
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
 * 通知条件検索Noリクエストクライアント.
 * 
 */
public class NotifyConditionRequestClient extends RequestClient {

  /**
   * Filled by parseXML with one map per record element, keyed by tag name; nid, ntp, ntmg and
   * notnd hold Integer values and the other keys hold the raw text. Cleared at the start of each
   * request().
   */
  private ArrayList<HashMap<String, Object>> mNotifyConditionInfoList = new ArrayList<HashMap<String, Object>>();

  /**
   * コンストラクタ.
   * 
   * @param context Context
   * @param url URL
   */
  public NotifyConditionRequestClient(Context context, String url) {
    super(context);
    // A null url keeps the default search address from the base class; any other value, even an
    // empty string, replaces it.
    mRequestURL = mNotifyConditionDefaultURL;
    if (url != null) {
      mRequestURL = url;
    }
  }
  
  /**
   * 通知条件IDリスト を取得.
   * 
   */
  public ArrayList<HashMap<String, Object>> getNotifyConditionInfoList() {
    // Returns the field itself rather than a copy, so a later request() clears the list the caller
    // is holding.
    return mNotifyConditionInfoList;
  }

  /**
   * 通知条件IDを検索.
   * 
   * @param requestParam 利用者情報
   * @param offset オフセット
   * @param limit オフセットからの検索件数
   */
  public int request(HashMap<String, Object> requestParam, int offset, int limit) {
    mNotifyConditionInfoList.clear();
    String paramStr = null;
    String oauthParamStr = null;
    // setOAuthParam must run first: createParam reads mIsOAuth to add auth_type, and
    // getOAuthParamList needs the keys it stores.
    setOAuthParam(requestParam);
    paramStr = createParam(requestParam, offset, limit, false);
    // Only this call, with is_oauth true, generates the nonce and timestamp. They are kept in
    // fields and reused by the Authorization header built inside super.request(), so the signed
    // string and the header carry the same values. The first string becomes the POST body; this
    // one is only signed.
    oauthParamStr = createParam(requestParam, offset, limit, true);
    setParamString(paramStr, oauthParamStr);
    // Returns the base class result code, which also reflects any status, stream or XML failure
    // recorded inside parse().
    return super.request();
  }

  /**
   * 取得内容を保持する.
   * 
   */
  // @see jp.co.bratetor.geofencelib.RequestClient.RequestClient#parse()
  @Override
  public void parse(HttpResponse response) {
    InputStream inStream = null;
    if (response != null) {
      // Sets mResultCode from the status: a 401 gives the unauthorized code and any other non-2xx
      // the server error code, and in both cases the body is not read.
      checkStatusCode(response.getStatusLine().getStatusCode());
      if (mResultCode == GeoFenceDefine.UPDARE_RESULT_CODE_SUCCESS) {
        HttpEntity entity = response.getEntity();
        try {
          inStream = entity.getContent();
        } catch (IllegalStateException e) {
          mResultCode = GeoFenceDefine.UPDARE_RESULT_CODE_SERVER_DATA_ERROR;
          e.printStackTrace();
        } catch (IOException e) {
          mResultCode = GeoFenceDefine.UPDARE_RESULT_CODE_SERVER_DATA_ERROR;
          e.printStackTrace();
        }
        parseXML(inStream);
        try {
          inStream.close();
        } catch (IOException e) {
          mResultCode = GeoFenceDefine.UPDARE_RESULT_CODE_SERVER_DATA_ERROR;
          e.printStackTrace();
        }
      }
    } else {
      // A null response is counted as a connection failure, the same code the base class uses for
      // exceptions.
      mResultCode = GeoFenceDefine.UPDARE_RESULT_CODE_CONNECTION_ERROR;
    }

  }

  /**
   * Xmlからパースする.
   * 
   * @param inStream InputStream
   */
  private void parseXML(InputStream inStream) {
    XmlPullParser xmlParser = Xml.newPullParser();
    String tagName = "";
    int eventType;
    HashMap<String, Object> notifyConditionInfo = null;
    // isRecord marks being inside a record element and isRecordChild marks being inside any other
    // element; together they tell a record's own end tag apart from a child's end tag.
    Boolean isRecordChild = false;
    Boolean isRecord = false;
    try {
      xmlParser.setInput(inStream, "UTF-8");
      eventType = xmlParser.getEventType();
      while (eventType != XmlPullParser.END_DOCUMENT) {
        if (eventType == XmlPullParser.START_TAG) {
          tagName = xmlParser.getName();
          if ("record".equals(tagName)) {
            isRecord = true;
            notifyConditionInfo = new HashMap<String, Object>();
          } else {
            isRecordChild = true;
          }
        } else if (eventType == XmlPullParser.END_TAG) {
          // Trace for <record><nid>5</nid></record>: record sets isRecord, nid sets isRecordChild,
          // text 5 goes into the map, the nid end tag only clears isRecordChild, and the record
          // end tag, seen with isRecord set and isRecordChild clear, adds the map. Top-level
          // elements such as returnCode only toggle isRecordChild.
          if (isRecord && !isRecordChild) {
            mNotifyConditionInfoList.add(notifyConditionInfo);
            isRecord = false;
          } else {
            isRecordChild = false;
          }
          tagName = "";
        } else if (eventType == XmlPullParser.TEXT) {
          if ("errMsgId".equals(tagName)) {
            mMsgCode = xmlParser.getText();
            Debug.Log("#### メッセージコード = " + xmlParser.getText() + " ####", Debug.LogType_Parse);
          } else if ("errMsg".equals(tagName)) {
            mMessage = xmlParser.getText();
            Debug.Log("#### メッセージ = " + xmlParser.getText() + " ####", Debug.LogType_Parse);
          } else if ("returnCode".equals(tagName)) {
            // Integer.valueOf throws NumberFormatException on non-numeric text; it is not caught
            // here and ends in the base request()'s catch as a connection error.
            mReturnCode = Integer.valueOf(xmlParser.getText());
            Debug.Log("#### リターンコード = " + xmlParser.getText() + " ####", Debug.LogType_Parse);
          } else if ("recCount".equals(tagName)) {
            mRecCount = Integer.valueOf(xmlParser.getText());
            Debug.Log("#### レコード数 = " + xmlParser.getText() + " ####", Debug.LogType_Parse);
          } else if ("hitCount".equals(tagName)) {
            mHitCount = Integer.valueOf(xmlParser.getText());
            Debug.Log("#### ヒット数 = " + xmlParser.getText() + " ####", Debug.LogType_Parse);
          } else if ("nid".equals(tagName)) {
            notifyConditionInfo.put("nid", Integer.valueOf(xmlParser.getText()));
            Debug.Log("#### nid = " + xmlParser.getText() + " ####", Debug.LogType_Parse);
          } else if ("clientid".equals(tagName)) {
            notifyConditionInfo.put("clientid", xmlParser.getText());
            Debug.Log("#### clientid = " + xmlParser.getText() + " ####", Debug.LogType_Parse);
          } else if ("mid".equals(tagName)) {
            notifyConditionInfo.put("mid", xmlParser.getText());
            Debug.Log("#### mid = " + xmlParser.getText() + " ####", Debug.LogType_Parse);
          } else if ("aid".equals(tagName)) {
            notifyConditionInfo.put("aid", xmlParser.getText());
            Debug.Log("#### aid = " + xmlParser.getText() + " ####", Debug.LogType_Parse);
          } else if ("ntp".equals(tagName)) {
            notifyConditionInfo.put("ntp", Integer.valueOf(xmlParser.getText()));
            Debug.Log("#### ntp = " + xmlParser.getText() + " ####", Debug.LogType_Parse);
          } else if ("ntmg".equals(tagName)) {
            notifyConditionInfo.put("ntmg", Integer.valueOf(xmlParser.getText()));
            Debug.Log("#### ntmg = " + xmlParser.getText() + " ####", Debug.LogType_Parse);
          } else if ("nwk".equals(tagName)) {
            notifyConditionInfo.put("nwk", xmlParser.getText());
            Debug.Log("#### nwk = " + xmlParser.getText() + " ####", Debug.LogType_Parse);
          } else if ("nstm".equals(tagName)) {
            notifyConditionInfo.put("nstm", xmlParser.getText());
            Debug.Log("#### nstm = " + xmlParser.getText() + " ####", Debug.LogType_Parse);
          } else if ("netm".equals(tagName)) {
            notifyConditionInfo.put("netm", xmlParser.getText());
            Debug.Log("#### netm = " + xmlParser.getText() + " ####", Debug.LogType_Parse);
          } else if ("nsvd".equals(tagName)) {
            notifyConditionInfo.put("nsvd", xmlParser.getText());
            Debug.Log("#### nsvd = " + xmlParser.getText() + " ####", Debug.LogType_Parse);
          } else if ("nevd".equals(tagName)) {
            notifyConditionInfo.put("nevd", xmlParser.getText());
            Debug.Log("#### nevd = " + xmlParser.getText() + " ####", Debug.LogType_Parse);
          } else if ("notnd".equals(tagName)) {
            notifyConditionInfo.put("notnd", Integer.valueOf(xmlParser.getText()));
            Debug.Log("#### notnd = " + xmlParser.getText() + " ####", Debug.LogType_Parse);
          }
          // tagName is reset after each text event and each end tag. Whitespace text after an end
          // tag, even of an empty element, is then ignored instead of overwriting the field or
          // failing Integer.valueOf.
          tagName = "";
        }
        eventType = xmlParser.next();
      }
    } catch (XmlPullParserException e) {
      // Records added before the malformed part stay in the list, but the result is marked as a
      // server data error.
      mResultCode = GeoFenceDefine.UPDARE_RESULT_CODE_SERVER_DATA_ERROR;
      e.printStackTrace();
    } catch (IOException e) {
      mResultCode = GeoFenceDefine.UPDARE_RESULT_CODE_SERVER_DATA_ERROR;
      e.printStackTrace();
    }
  }

  /**
   * リクエストパラメータの組み立てを行う.
   * 
   * @param requestParam クライアントID,通知条件識別子等を設定
   * @param offset オフセット
   * @param limit オフセットを起算とした取得する件数
   * @param is_oauth true:OAuth分のパラメータを含め作成/false:OAuth以外を作成(default)
   */
  private String createParam(HashMap<String, Object> requestParam, int offset, int limit,
          boolean is_oauth) {

    // A null map yields an empty parameter string.
    if (requestParam == null){
        return "";
    }
    ArrayList<String> param_list = new ArrayList<String>();
    Object obj = null;
    String clientid = null;
    obj = requestParam.get("clientid");
    clientid = convertObjectToString(obj);
    // Empty or missing values, and values of any type other than String or Integer, are left out
    // of the request.
    if (clientid != null && clientid.length() > 0) {
      param_list.add("clientid=" + encodeString(clientid));
    }

    obj = requestParam.get("tntp");
    String tntp = convertObjectToString(obj);
    if (tntp != null && tntp.length() > 0) {
      param_list.add("tntp=" + encodeString(tntp));
    }
    // tmid is sent only when tntp is 2. An empty tntp sends none; a tntp that is not numeric
    // throws NumberFormatException out of request().
    if ((tntp != null) && (tntp.length() > 0) && (Integer.valueOf(tntp) == 2)) {
      obj = requestParam.get("tmid");
      String tmid = convertObjectToString(obj);
      if (tmid != null && tmid.length() > 0) {
        param_list.add("tmid=" + encodeString(tmid));
      }
    }
    // offset and limit are always added, so the list is never empty and the trailing ampersand
    // removed below always exists.
    param_list.add("offset=" + encodeString(String.valueOf(offset)));
    param_list.add("limit=" + encodeString(String.valueOf(limit)));

    if (mIsOAuth == true) {
      param_list.add("auth_type=" + encodeString("oauth"));
    }

    // With is_oauth false, as for the body, no oauth_ fields are added; with true, each call
    // creates a new nonce and timestamp.
    if (is_oauth == true) {
      ArrayList<String> oauthlist = getOAuthParamList();
      if (oauthlist != null) {
        param_list.addAll(oauthlist);
      }
    }

    // Sorting the whole key=value strings puts the parameters in order for the OAuth signature
    // base string. Example: clientid=abc, tntp=2, tmid=7, offset=0, limit=10 with OAuth on gives
    // auth_type, clientid, limit, the oauth_ fields, offset, tmid, tntp, since oauth_ sorts before
    // offset and tmid before tntp.
    Collections.sort(param_list);
    StringBuilder buff_str = new StringBuilder();
    for (int i = 0; i < param_list.size(); i++) {
      String param = param_list.get(i);
      buff_str.append(param);
      buff_str.append("&");
    }
    // 文字列末の"&"を削除
    buff_str.deleteCharAt(buff_str.length() - 1);

    return buff_str.toString();

  }

}
