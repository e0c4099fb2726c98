/*
 * Shared base for clients that POST form-encoded parameters to a search service and keep the
 * parsed outcome in protected fields. A subclass stores the body and signing strings through
 * setParamString and the keys through setOAuthParam, then calls request(). request() builds an
 * HTTP client with 10-second timeouts, adds an OAuth 1.0 HMAC-SHA1 Authorization header when keys
 * were given, executes the post and passes the response to the subclass's parse(). Result, status,
 * return code, record and hit counts and server messages are read back through getters after
 * request() returns.
 */
package jp.co.bratetor.geofencelib.RequestClient;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import jp.co.bratetor.geofencelib.GeoFenceDefine;
import jp.co.bratetor.geofencelib.utility.Debug;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * リクエストクライアントの抽象クラス.
 * 
 */
public abstract class RequestClient {

  /**
   * Default search address that the notification-condition subclass copies into mRequestURL when
   * it is given no URL.
   */
  protected String mNotifyConditionDefaultURL =
      "https://api.geofence.example/mlp/v1_0/request/SearchNotifyConditionList.php";
  protected String mAreaInfoDefaultURL = 
          "https://api.geofence.example/mlp/v1_0/request/SearchAreaInfoList.php";
  protected Context mContext = null;
  protected String mRequestParamString = null;
  protected String mRequestURL = null;
  /**
   * True only while request() is running; read through getRerquest().
   */
  protected Boolean mIsRequest = false;
  /**
   * Holds one of the GeoFenceDefine result codes; reset to success at the start of each request
   * and then overwritten by status checks, parse errors or exceptions.
   */
  protected int mResultCode = GeoFenceDefine.UPDARE_RESULT_CODE_SUCCESS;
  protected int mStatusCode = 0;
  protected int mReturnCode = 0;
  protected int mRecCount = 0;
  protected int mHitCount = 0;

  protected String mMsgCode = null;
  protected String mMessage = null;
  // OAuth
  protected String mOAuthQueryString = null;
  protected String mSecretKey = null;
  protected String mConsumerKey = null;
  protected boolean mIsOAuth = false;

  /**
   * Set by getOAuthParamList and reused by addOAuthHeader, so the header carries the same nonce
   * and timestamp as the signed parameters.
   */
  protected String mNonce = null;
  protected String mOAuthTimeStamp = null;

  public abstract void parse(HttpResponse response);

  /**
   * コンストラクタ.
   * 
   * @param context Context
   */
  public RequestClient(Context context) {
    mContext = context;
  }

  /**
   * リクエストパラメータを設定.
   * 
   * @param paramString リクエストパラメータ
   */
  public void setParamString(String paramString, String paramStringOAuth) {
    mRequestParamString = paramString;
    mOAuthQueryString = paramStringOAuth;
  }

  public void setOAuthParam(HashMap<String, Object> requestParam) {
    mIsOAuth = false;
    // requestParam must not be null, and secret and clientid, when present, must be Strings for
    // these casts. OAuth turns on only when both are present; only mIsOAuth is reset, so keys from
    // an earlier call stay in the fields.
    String secret = (String) requestParam.get("secret");
    String clientid = (String) requestParam.get("clientid");
    if (secret != null && clientid != null) {
      mSecretKey = secret;
      mConsumerKey = clientid;
      mIsOAuth = true;
    }

  }

  /**
   * 通信中か判定.
   * 
   */
  public Boolean getRerquest() {
    return mIsRequest;
  }

  /**
   * ステータスコードを取得.
   * 
   */
  public int getStatusCode() {
    return mStatusCode;
  }

  /**
   * リターンコードを取得.
   * 
   */
  public int getReturnCode() {
    return mReturnCode;
  }

  /**
   * レコード数を取得.
   * 
   */
  public int getRecCount() {
    return mRecCount;
  }

  /**
   * ヒット数を取得.
   * 
   */
  public int getHitCount() {
    return mHitCount;
  }

  /**
   * メッセージコードを取得.
   * 
   */
  public String getMsgCode() {
    return mMsgCode;
  }

  /**
   * メッセージを取得.
   * 
   */
  public String getMessage() {
    return mMessage;
  }

  /**
   * リクエストを送信.
   * 
   */
  protected int request() {
    HttpResponse response = null;
    HttpClient client;

    mIsRequest = true;
    // Resetting here means the returned code reflects only this request.
    mResultCode = GeoFenceDefine.UPDARE_RESULT_CODE_SUCCESS;
    HttpPost postMethod = new HttpPost(mRequestURL);
    postMethod.setHeader(HTTP.CONTENT_TYPE, "application/x-www-form-urlencoded");

    // リクエストのパラメータを設定
    HttpParams httpParams = new BasicHttpParams();
    HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
    HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
    // Both the connect and the socket read timeouts are 10000 ms; a timeout surfaces as an
    // exception and so as a connection error.
    HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
    HttpConnectionParams.setSoTimeout(httpParams, 10000);

    // A new client is built for every request and its connection manager is shut down in finally,
    // so no connection outlives the call.
    client = new DefaultHttpClient(httpParams);

    try {
      StringEntity requestParam = new StringEntity(mRequestParamString);
      postMethod.setEntity(requestParam);
      // The header signs mOAuthQueryString, not the body string, and must be added before execute.
      addOAuthHeader(postMethod);
      // リクエスト実行
      response = client.execute(postMethod);
      parse(response);
    } catch (Exception e) {
      Debug.Log("#### request() Exception ####", Debug.LogType_Exception);
      mResultCode = GeoFenceDefine.UPDARE_RESULT_CODE_CONNECTION_ERROR;
      e.printStackTrace();
    } finally {
      client.getConnectionManager().shutdown();
    }
    mIsRequest = false;

    return mResultCode;
  }

  /**
   * Objectを形にあった形へ変換する.
   * 
   * @param obj パラメータ
   */
  protected String convertObjectToString(Object obj) {
    String retStr = null;
    // Only String and Integer are converted; any other type or null gives null, which callers
    // treat as an absent parameter.
    if (obj instanceof String) {
      retStr = (String) obj;
    } else if (obj instanceof Integer) {
      retStr = String.valueOf(obj);
    }
    return retStr;
  }

  /**
   * 渡されたパラメータ文字列のエスケープを行う.
   * 
   * @param baseStr エスケープする文字列
   * @return エスケープされた文字列
   */
  public String encodeString(String baseStr) {
    String encodeStr = null;
    try {
      // Form encoding: a space becomes + and reserved characters become %XX bytes in UTF-8.
      // Returns null only if the encoding is unavailable.
      encodeStr = URLEncoder.encode(baseStr, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return encodeStr;
  }

  /**
   * OAuthパラメータを作成.
   * 
   */
  public ArrayList<String> getOAuthParamList() {
    // シークレットキーとコンシューマキーが存在する場合のみ
    if (this.mSecretKey != null && this.mConsumerKey != null) {

      // Returns the five oauth_ fields as encoded key=value strings, unsorted; the caller sorts
      // them together with the other parameters.
      ArrayList<String> oAuthList = new ArrayList<String>();

      // oauth_consumer_key
      oAuthList.add("oauth_consumer_key=" + encodeString(mConsumerKey));

      // oauth_nonce
      mNonce = UUID.randomUUID().toString();
      // The nonce is a random UUID string, new on every call.
      oAuthList.add("oauth_nonce=" + encodeString(mNonce));

      // oauth_signature_method
      oAuthList.add("oauth_signature_method=" + encodeString("HMAC-SHA1"));

      // oauth_timestamp
      mOAuthTimeStamp = String.valueOf((System.currentTimeMillis())).substring(0, 10);
      // The timestamp keeps the first 10 digits of the millisecond clock, which for a 13-digit
      // value are the whole seconds: 1234567890123 becomes 1234567890.
      oAuthList.add("oauth_timestamp=" + encodeString(mOAuthTimeStamp));

      // oauth_version
      oAuthList.add("oauth_version=" + encodeString("1.0"));
      return oAuthList;

    } else {
      // パラメータが不足している場合、nullを返却
      return null;
    }

  }

  /**
   * OAuth用リクエストヘッダを付加.
   * 
   */
  private void addOAuthHeader(HttpPost postMethod) throws InvalidKeyException,
          UnsupportedEncodingException, NoSuchAlgorithmException {

    // Without OAuth keys the request goes out with no Authorization header.
    if (mIsOAuth == false) {
      return;
    }

    StringBuilder authHeader = new StringBuilder();
    authHeader.append("OAuth ");

    // oauth_consumer_key
    authHeader.append("oauth_consumer_key=\"" + encodeString(mConsumerKey) + "\",");

    // oauth_signature_method
    authHeader.append("oauth_signature_method=\"" + encodeString("HMAC-SHA1") + "\",");

    // oauth_signature
    authHeader.append("oauth_signature=\"" + createOAuthSignature() + "\",");

    // oauth_timestamp
    authHeader.append("oauth_timestamp=\"" + encodeString(mOAuthTimeStamp) + "\",");

    // oauth_nonce
    authHeader.append("oauth_nonce=\"" + encodeString(mNonce) + "\",");

    // oauth_version
    authHeader.append("oauth_version=\"1.0\"");

    Debug.Log("#### addOAuthHeader = [" + authHeader.toString() + "]" + " ####",
            Debug.LogType_OAuth);

    // The signature is already percent-encoded by createOAuthSignature, so it is inserted as is,
    // unlike the other values.
    postMethod.addHeader("Authorization", authHeader.toString());
  }

  /**
   * oauth_signatureを生成.
   * 
   * @return String oauth_signature
   */
  private String createOAuthSignature() throws UnsupportedEncodingException, InvalidKeyException,
          NoSuchAlgorithmException {
    String reqMethod = "POST";
    String paramString = mOAuthQueryString;

    // The base string is method&URL&params, each encoded. The params were already encoded pair by
    // pair, so their values end up encoded twice.
    StringBuffer strSignature =
            new StringBuffer(encodeString(reqMethod) + "&" + encodeString(mRequestURL) + "&"
                    + encodeString(paramString));
    Debug.Log("#### OAuthSignature = [" + strSignature.toString() + "]" + " ####",
            Debug.LogType_OAuth);

    byte[] strSrc = createDigestHmacSHA1(strSignature.toString().getBytes());

    // NO_WRAP keeps the Base64 text free of line breaks; it may still contain +, / and =, which is
    // why it is percent-encoded next.
    byte[] bytBase64 = base64encode(strSrc);

    String strBase64 = encodeString(new String(bytBase64));

    Debug.Log("#### OAuthSignature URLEncod = [" + strBase64 + "]" + " ####", Debug.LogType_OAuth);

    return strBase64;
  }

  /**
   * ダイジェストを作成.
   * 
   */
  private byte[] createDigestHmacSHA1(byte[] src) throws NoSuchAlgorithmException,
          InvalidKeyException {
    // The HMAC key is the secret followed by &, the OAuth 1.0 form with an empty token secret.
    String strSign = mSecretKey + "&";

    byte[] keyBase = strSign.getBytes();
    SecretKeySpec seckey = new SecretKeySpec(keyBase, "HmacSHA1");

    Mac mac = Mac.getInstance("HmacSHA1");
    mac.init(seckey);

    return mac.doFinal(src);
  }

  /**
   * Base64.
   * 
   */
  private static byte[] base64encode(byte[] src) {
    return android.util.Base64.encode(src, android.util.Base64.NO_WRAP);
  }

  /**
   * ステータスコードのチェックを行う.
   * 
   */
  protected void checkStatusCode(int statusCode) {
    mStatusCode = statusCode;
    mResultCode = GeoFenceDefine.UPDARE_RESULT_CODE_SUCCESS;
    // Any 2xx code counts as success: 204 stays success, 401 becomes unauthorized, and 404 or 500
    // becomes server error.
    if (statusCode < 200 || statusCode >= 300) {
      if (statusCode == 401) {
        mResultCode = GeoFenceDefine.UPDARE_RESULT_CODE_UNAUTHORIZED;
      } else {
        mResultCode = GeoFenceDefine.UPDARE_RESULT_CODE_SERVER_ERROR;
      }
    }
  }

}
