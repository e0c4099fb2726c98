/*
 * Gates debug output to Android's log and to toasts behind static boolean switches. Every output
 * needs the master Debug switch on. The typed Log overload also needs the switch that matches its
 * type, and showToast also needs Debug_Toast. With the switches as set here, nothing is logged or
 * shown.
 */
package jp.co.bratetor.geofencelib.utility;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class Debug {	

	/**
	 * These are the type codes passed to the two-argument Log; each one maps to one Debug_ switch
	 * below, except LogType_None, which maps to none.
	 */
	public static final int LogType_None = 0;
	public static final int LogType_Other = 1;
	public static final int LogType_Param = 2;
	public static final int LogType_ReadWrite = 3;
	public static final int LogType_Parse = 4;
	public static final int LogType_Exception = 5;
	public static final int LogType_Wait = 6;
	public static final int LogType_OAuth = 7;
	
	/////////////////////////////////////////
	// Debug
	////////////////////////////////////////
    private static final String TAG = "GeoFenceLibrary";
	
    /**
     * This is the master switch: while it is false, every method in this class does nothing,
     * whatever the other switches say.
     */
    private static boolean Debug = false;
	private static boolean Debug_Toast = true;
	private static boolean Debug_Other = false;
	private static boolean Debug_Param = false;
	private static boolean Debug_ReadWrite = false;
	private static boolean Debug_Parse = false;
	private static boolean Debug_Exception = false;
	private static boolean Debug_Wait = false;
	private static boolean Debug_OAuth = false;

	/*---------------------------------------------
	/* 
		[機能]標準出力クラス
		
		[引数]メッセージ
		
		[戻り値]なし
		
		[補足]
		・none
	*/
	public static void Log ( String message){
		if(Debug){
			// Log.d resolves to android.util.Log here, because no variable is named Log, so this
			// does not call back into this class's Log methods.
			Log.d (TAG , message);			
		}
	}

	/*---------------------------------------------
	/* 
		[機能]LogType付き標準出力クラス
		
		[引数]メッセージ、出力種別
		
		[戻り値]なし
		
		[補足]
		・none
	*/
	public static void Log ( String message , int nLogType){
		switch(nLogType) {
		case LogType_None:
		// Unknown type codes fall through to here along with LogType_None and are dropped without
		// output.
		default:
			break;

		case LogType_Other:
		    if(Debug && Debug_Other) {
		        Log.d (TAG , message);
		    }
		    break;
		    
		case LogType_Param:
		    if(Debug && Debug_Param) {
		        Log.d (TAG , message);
		    }
		    break;
		    
		case LogType_ReadWrite:
		    if(Debug && Debug_ReadWrite) {
		        Log.d (TAG , message);
		    }
		    break;
		    
		case LogType_Parse:
		    if(Debug && Debug_Parse) {
		        Log.d (TAG , message);
		    }
		    break;
		    
		case LogType_Exception:
		    if(Debug && Debug_Exception) {
		        Log.d (TAG , message);
		    }
		    break;
		    
		case LogType_Wait:
		    if(Debug && Debug_Wait) {
		        Log.d (TAG , message);
		    }
			break;
		case LogType_OAuth:
			if(Debug && Debug_OAuth) {
				Log.d (TAG , message);
			}
			break;
			
		}
	}

	/*---------------------------------------------
	/* 
		[機能]トースト表示
		
		[引数]コンテキスト、メッセージ、表示時間
		
		[戻り値]なし
		
		[補足]
		・none
	*/
	public static void showToast (Context context, CharSequence text,  int duration)
	{
		if(Debug && Debug_Toast){
			// The duration is passed straight through, so callers use Toast.LENGTH_SHORT or
			// Toast.LENGTH_LONG.
			Toast.makeText(context, text, duration).show();
		}
	}

}
