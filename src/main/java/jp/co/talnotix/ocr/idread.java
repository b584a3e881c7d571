/*
 * Wraps a native ID-reading library through JNI. The constructor loads the library and runs
 * Initialize, which sets the shared ready flag that gates every wrapper except setDefinition.
 * createHandle returns a native sheet object boxed as a Long. Callers pass that Object into
 * extractSheet or readQRCode, read results through getFieldData, getQRCodeResult and the
 * getExtractImage methods, then hand it to destroyHandle. When ready is false, or the handle is
 * null or zero, a wrapper skips the native call and returns a fixed fallback value.
 */
package jp.co.talnotix.ocr;

import java.io.File;

public class idread {

	private native int Initialize(String dataPath, String defPath);
	private native int SetDefinition(byte[] buff);
	private native int ExtractSheet(long sheetObj, int[] img, int width, int height, int sheetID);
	private native int[] GetExtractImage(long handle);
	private native int GetExtractImageHeight(long handle);
	private native int GetExtractImageWidth(long handle);
	private native long CreateRcgObj();
	private native int CheckMyNumberValid(String mynum);
	private native int CheckValid(String numFront, String year, String month, String day, String issue, String expire);
	private native void DestroyRcgObj(long handle);
	private native String GetFldRcgData(long sheetObj, String fldName);
	private native String GetFieldNameList(int n_type);
	private native int SetOutImageWidth(long handle, int n_width);
	private native String GetQRCodeResult(long handle);
	private native int ReadQRCode(long handle, int[] img, int width, int height);

	/**
	 * Static, so one successful Initialize serves every instance. It stays false if Initialize
	 * returns nonzero, and each later constructor then loads and initializes again.
	 */
	private static boolean	ready = false;
	
	/**
	* コンストラクタ(libERProIdRead.so / ERProIdRead.dll の存在するフォルダ指定)
	*/
	public idread(String path)
	{
		if(ready == false)
		{
			if( path == null ){
				path = "";
			}
			if( path != "" ){
				// .dll → .so → ライブラリ名 の順にロードを試す
				try{
					// System.load needs a full file path. A missing or unloadable file raises
					// UnsatisfiedLinkError, which is caught so the next candidate is tried, but
					// the final loadLibrary call is not caught and its error reaches the caller.
					System.load(path + File.separator + "ERProIdRead.dll");
				}
				catch(Exception | UnsatisfiedLinkError e){
					try{
						System.load(path + File.separator + "libERProIdRead.so");
					}
					catch(Exception | UnsatisfiedLinkError e1){
						System.loadLibrary("ERProIdRead");
					}
				}
			}
			else{
				System.loadLibrary("ERProIdRead");
			}
			// Initialize receives the same folder and an empty definition path, and only a 0
			// result marks the library usable.
			if(Initialize(path, "") == 0){
				ready = true;
			}
		}
	}

	/**
	* シート画像から情報を読み取り
	* 返値：正常：0  異常：0以外
	*/
	public int extractSheet(Object sheetObj, int[] img, int width, int height)
	{
		// A null handle is treated as 0 here, so 6 is returned.
		long id = (sheetObj == null) ? 0 : Long.parseLong(String.valueOf(sheetObj));
		if(ready && id != 0){
			// -1 is passed as the sheet ID, where the other overload forwards the caller's value.
			return(ExtractSheet(id, img, width, height, -1));
		}
		else{
			return(6);	//未対応
		}
	}

	/**
	* シート画像から情報を読み取り(SheetID指定付き)
	* 返値：正常：0  異常：0以外
	*/
	public int extractSheet(Object sheetObj, int[] img, int width, int height, int sheetID)
	{
		// The handle is parsed back from its text form, so a Long 12345 from createHandle becomes
		// "12345" and then 12345. An Object whose text is not a number throws
		// NumberFormatException.
		long id = (sheetObj == null) ? 0 : Long.parseLong(String.valueOf(sheetObj));
		if(ready && id != 0){
			return(ExtractSheet(id, img, width, height, sheetID));
		}
		else{
			return(6);	//未対応
		}
	}

	/**
	* マイナンバーの有効性チェック
	* 返値：未初期化時は1
	*/
	public int checkMyNumber(String value)
	{
		if(ready){
			return(CheckMyNumberValid(value));
		}
		else{
			return(1);
		}
	}

	/**
	* 4情報読取データからの有効性チェック
	* 返値：未初期化時は1
	*/
	public int checkValid(String numFront, String year, String month, String day, String issue, String expire)
	{
		if(ready){
			return(CheckValid(numFront, year, month, day, issue, expire));
		}
		else{
			return(1);
		}
	}

	/**
	* 定義データを読み込む
	*/
	public int setDefinition(byte[] xmlUtf8)
	{
		// Forwards the bytes directly, without checking ready.
		return(SetDefinition(xmlUtf8));
	}

	/**
	* シートオブジェクトを生成
	* 返値：シートオブジェクト
	*/
	public Object createHandle()
	{
		if(ready){
			// The native long is boxed so it can travel as an Object. The null returned when not
			// ready is read as handle 0 by the other methods, so they fall back.
			return(Long.valueOf(CreateRcgObj()));
		}
		else{
			return(null);
		}
	}

	/**
	* 項目の読取結果を取得
	* 返値：項目の読取結果
	*/
	public String getFieldData(Object sheetObj, String fldName)
	{
		long id = (sheetObj == null) ? 0 : Long.parseLong(String.valueOf(sheetObj));
		if(ready && id != 0){
			return(GetFldRcgData(id, fldName));
		}
		else{
			return("");	//未対応
		}
	}

	/**
	* 項目名一覧取得
	* 返値：項目名一覧
	*/
	public String[] getFieldNames(int itemNameNo)
	{
		String[] fieldNameList = new String[0];
		if(ready){
			String fieldNames = GetFieldNameList(itemNameNo);
			if(fieldNames != null){
				// A limit of 0 drops trailing empty entries, so "NAME;DATE;" gives two names. A
				// null list or an unready library yields an empty array, not null.
				fieldNameList = fieldNames.split(";",0);
			}
		}
		return(fieldNameList);
	}

	/**
	* シートオブジェクトを破棄
	*/
	public void destroyHandle(Object sheetObj)
	{
		long id = (sheetObj == null) ? 0 : Long.parseLong(String.valueOf(sheetObj));
		if(ready && id != 0){
			DestroyRcgObj(id);
		}
	}

	/**
	* 出力する画像の幅を指定
	*/
	public void setOutImageWidth(Object sheetObj, int width)
	{
		long id = (sheetObj == null) ? 0 : Long.parseLong(String.valueOf(sheetObj));
		if(ready && id != 0){
			SetOutImageWidth(id, width);
		}
	}

	/**
	* QRコード読取を実行
	* 返値：未初期化時は1
	*/
	public int readQRCode(Object sheetObj, int[] img, int width, int height)
	{
		long id = (sheetObj == null) ? 0 : Long.parseLong(String.valueOf(sheetObj));
		if(ready && id != 0){
			// The fallback here is 1, unlike the 6 returned by extractSheet, so each method's code
			// must be checked on its own terms.
			return(ReadQRCode(id, img, width, height));
		}
		else{
			return(1);
		}
	}

	/**
	* QRコードの読取結果文字列取得
	* 返値：QRコードの読取結果
	*/
	public String getQRCodeResult(Object sheetObj)
	{
		long id = (sheetObj == null) ? 0 : Long.parseLong(String.valueOf(sheetObj));
		if(ready && id != 0){
			return(GetQRCodeResult(id));
		}
		else{
			return("");
		}
	}

	/**
	* 抽出後の画像取得
	* 返値：画像データ
	*/
	public int[] getExtractImage(Object sheetObj)
	{
		long id = (sheetObj == null) ? 0 : Long.parseLong(String.valueOf(sheetObj));
		if(ready && id != 0){
			// Returns null on fallback, while the width and height getters return 0.
			return(GetExtractImage(id));
		}
		else{
			return(null);
		}
	}

	/**
	* 抽出後の画像高さ取得
	* 返値：画像データの高さ
	*/
	public int getExtractImageHeight(Object sheetObj)
	{
		long id = (sheetObj == null) ? 0 : Long.parseLong(String.valueOf(sheetObj));
		if(ready && id != 0){
			return(GetExtractImageHeight(id));
		}
		else{
			return(0);
		}
	}

	/**
	* 抽出後の画像幅取得
	* 返値：画像データの幅
	*/
	public int getExtractImageWidth(Object sheetObj)
	{
		long id = (sheetObj == null) ? 0 : Long.parseLong(String.valueOf(sheetObj));
		if(ready && id != 0){
			return(GetExtractImageWidth(id));
		}
		else{
			return(0);
		}
	}
}
