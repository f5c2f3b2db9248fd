package cn.com.fenrovex.darwin.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

public class Fileutils {
	
	private static final String SD_PATH_PREFIX = "file:///storage/sdcard";
	private static final String SD_PATH_PREFIX2= "file:///storage/external_SD";
	private static final int  SD_PATH_PREFIX_LENGTH = SD_PATH_PREFIX.length();
	
	/**
	 * 从sdcard的绝对路径中截取sdcard的目录
	 */
	public static String getExternalSdCardFoloder(String path){
		if(path.contains(SD_PATH_PREFIX)){
			//file:///storage/sdcard/DCIM/100OLYMP/P9181806.JPG
			//file:///storage/external_SD/DCIM/100OLYMP/P9181806.JPG
			int i = path.indexOf("/", SD_PATH_PREFIX_LENGTH+2);
			if(i!=-1){
				return path.substring(SD_PATH_PREFIX_LENGTH+2,i);
			}
		}else if(path.contains(SD_PATH_PREFIX2)){
			int i = path.indexOf("/", SD_PATH_PREFIX2.length()+2);
			if(i!=-1){
				return path.substring(SD_PATH_PREFIX2.length()+1,i);
			}
		}
		return null;
	}

	public static List<String> getFolders(Cursor cursor) {
		List<String> folders = new ArrayList<String>();
		// Reads from the cursor's current position to its end, so earlier rows are skipped and
		// closing the cursor is left to the caller.
		while (cursor.moveToNext()) {
			String uri = cursor.getString(cursor
					.getColumnIndex(MediaStore.Images.Media.DATA));
			String fileUri = "file://" + uri;
//			file:///storage/sdcard/DCIM/100OLYMP/P9181806.JPG
//			file:///storage/sdcard1/Tencent/QQfile_recv/OLYMPUS DIGITAL CAMERA/OLYMPUS DIGITAL CAMERA/P9181806.JPG
			int indexof = 0;
			int endindex = 0;
			if(fileUri.contains("ext_sd")){
				indexof = 23;
				endindex = fileUri.indexOf("/", indexof);
				System.out.println("headindex&&&&&&&&&&&&&&&&&&"+indexof);
				System.out.println("headindex&&&&&&&&&&&&&&&&&&"+endindex);
			}else{
				indexof = fileUri.indexOf("0") + 2;
				endindex = fileUri.indexOf("/", indexof);
			}
			if(endindex==-1){
				String folderPath = getExternalSdCardFoloder(fileUri);
				if (folderPath!=null && !folders.contains(folderPath)) {
					folders.add(folderPath);
				}
				continue;
			}
			String folderPath = fileUri.substring(indexof, endindex);
			System.out.println(folderPath);
			// The list lookup drops duplicates and keeps folders in the order they are first seen.
			if (!folders.contains(folderPath)) {
				folders.add(folderPath);
			}
		}
		return folders;
	}
	
	/** 
	 * 判断当前网络是否连接 
	 * @param context 
	 * @return true、连接  false、断开 
	 */  
	public static boolean isOnline(Context context) {
		try {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService (Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			// A connecting network counts as online. Any exception, such as one from a null
			// ConnectivityManager, yields false.
			return (info != null && info.isConnectedOrConnecting());
		} catch (Exception e) {
			return false;
		}
	}
}
