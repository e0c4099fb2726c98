/*
 * Saves a map of registered items to an app-private file using Java object serialization, and
 * loads it back; subclasses decide how each item is turned into and out of a per-key HashMap.
 * write() passes every entry of mInformationMap through itemToObject and serializes the resulting
 * map of maps under mSaveFileName, or deletes that file when there is nothing to store. read()
 * deserializes the file and hands each key and its inner map to convertItem. mSaveFileName starts
 * null and is not set here, so a subclass assigns it before either call.
 */
package jp.co.bratetor.geofencelib;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import jp.co.bratetor.geofencelib.utility.Debug;

/**
 * 登録地点データ完全バイナリファイルクラス.
 */
public abstract class DataFileManager {

	/** Context */
	protected Context mContext = null;
	
	/** 登録情報マップ */
	protected HashMap<String, Object> mInformationMap = null;
	
	/** 保存ファイル名 */
	protected String mSaveFileName = null;

	/**
	 * Static, so one lock covers read() on every subclass instance; write() uses mWriteObject
	 * instead, so a read and a write can run at the same time.
	 */
	private static Object mReadObject = new Object();
	/**
	 * Shared lock for write() across all subclass instances, separate from the read lock.
	 */
	private static Object mWriteObject = new Object();


	public DataFileManager( Context context ){
		// The map starts empty, and nothing is loaded until read() is called.
		mContext = context;
		mInformationMap = new HashMap<String, Object>();
	}


	/**
	 * 登録情報マップ取得
	 * @return mInformationMap 登録情報マップ
	 */
	public HashMap<String, Object> getInformationMap(){
		// Returns the field itself, so entries a caller adds or removes are what the next write()
		// stores.
		return mInformationMap;
	}


	/**
	 * 登録情報オブジェクト変換処理
	 * @return 登録情報オブジェクト
	 */
	public abstract Object itemToObject( Object _stringHashMap, String _key );


	//**********************************************************
	//  登録情報読み込み処理
	//**********************************************************

	public void read(){

		// The whole load, from the existence check through conversion, runs under the shared read
		// lock.
		synchronized( mReadObject ){

			HashMap<String, HashMap<String, Object>> readObject = null;

			File file = mContext.getFileStreamPath( mSaveFileName );
			// Checking first means a missing file, for example before any write(), just leaves
			// readObject null with no exception logged.
			boolean isExists = file.exists();			

			if( isExists ){
				try {
					FileInputStream fis = mContext.openFileInput( mSaveFileName );
					ObjectInputStream ois = new ObjectInputStream( fis );
					// The unchecked cast expects the layout write() produces: key to an inner
					// HashMap<String, Object>.
					readObject       = ( HashMap<String, HashMap<String, Object>> ) ois.readObject();
					ois.close();
				}
				catch ( FileNotFoundException e ) {
					Debug.Log("#### read() FileNotFoundException ####",Debug.LogType_Exception);
					e.printStackTrace();
				}
				catch ( StreamCorruptedException e ) {
					Debug.Log("#### read() StreamCorruptedException ####",Debug.LogType_Exception);
					e.printStackTrace();
				}
				catch ( IOException e ) {
					Debug.Log("#### read() IOException ####",Debug.LogType_Exception);
					e.printStackTrace();
				}
				catch ( ClassNotFoundException e ) {
					Debug.Log("#### read() ClassNotFoundException ####",Debug.LogType_Exception);
					e.printStackTrace();
				}
			}

			// readObject is still null when the file is absent or any caught exception occurred;
			// mInformationMap is then left as it was.
			if( readObject != null ){
				Debug.Log("#### read() readObject = " +  String.valueOf( readObject ) + " ####", Debug.LogType_ReadWrite);

				Set<Map.Entry<String, HashMap<String, Object>>> set = readObject.entrySet();
				Iterator<Map.Entry<String, HashMap<String, Object>>> it = set.iterator();
				while( it.hasNext() ) {
					Map.Entry<String, HashMap<String, Object>> entry = it.next();
					String key = entry.getKey();
					HashMap<String, Object> value = entry.getValue();

					// convertItem gets each stored key once; this loop does not itself touch
					// mInformationMap.
					convertItem( value, key );
				}
			}
			else {
				Debug.Log("#### read() readObject = null ####", Debug.LogType_ReadWrite);
			}
		}
	}


	/**
	 * Called by read() for each key in the file, with that key's inner map; the subclass rebuilds
	 * the item from it.
	 */
	public abstract void convertItem( Object object, String key );


	//**********************************************************
	//  登録情報書き込み処理
	//**********************************************************

	public void write(){

		synchronized( mWriteObject ){

			// Built fresh on each call, so keys removed from mInformationMap do not reach the
			// file.
			HashMap<String, HashMap<String, Object>> writeObject = new HashMap<String, HashMap<String, Object>>();

			Set<Map.Entry<String, Object>> informationSet = mInformationMap.entrySet();
			Iterator<Map.Entry<String, Object>> informationIterator = informationSet.iterator();
			while( informationIterator.hasNext() ) {			
				Map.Entry<String, Object> entry = informationIterator.next();
				String    key          = entry.getKey();
				Object    value        = entry.getValue();
				// itemToObject must return a HashMap<String, Object> for each entry, or this cast
				// throws.
				HashMap<String, Object> itemHashMap = (HashMap<String, Object>)itemToObject( value, key );
				writeObject.put( key, itemHashMap );
			}

			// With an empty map the file is deleted, so a later read() restores no old entries.
			if( writeObject.size() > 0 ){
				try {
					// MODE_PRIVATE replaces any existing file contents rather than appending.
					FileOutputStream fos = mContext.openFileOutput( mSaveFileName, Context.MODE_PRIVATE );
					ObjectOutputStream oos = new ObjectOutputStream( fos );
					Debug.Log("#### write() " + mSaveFileName + " = " +  String.valueOf( writeObject ) + " ####", Debug.LogType_ReadWrite);
					oos.writeObject( writeObject );
					oos.close();
				}
				catch( FileNotFoundException e ) {
					Debug.Log("#### write() FileNotFoundException ####",Debug.LogType_Exception);
					e.printStackTrace();
				}
				catch( IOException e ) {
					Debug.Log("#### write() IOException ####",Debug.LogType_Exception);
					e.printStackTrace();
				}
			}
			else {
				// Also runs on the first write with an empty map, when no file exists yet.
				mContext.deleteFile( mSaveFileName );
			}
		}
	}
}
