/*
 * Saves, reads and clears string values by key in one app-private SharedPreferences file, writing
 * synchronously with commit. A null Context makes save and clear do nothing and makes reads return
 * an empty string.
 */
package io.aldalio.door;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class ToolsStorage {
	 public static void saveStorage(Context mContext,String key,String value){
		 
		 if(mContext == null){
			 Log.d("storage_debug", "===mContext==null==");
			 return ;
		 }
		 String fileName="H5D34B0F9_"+"storages";
	     SharedPreferences sp =mContext.getSharedPreferences(fileName,
	    				Context.MODE_PRIVATE);
         sp.edit().putString(key, value).commit();
     }
	 public static String getStorage(Context mContext,String key){
		 if(mContext == null){
			 return "";
		 }
		 String fileName="H5D34B0F9_"+"storages";
		SharedPreferences sp = mContext.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		// The empty default also stands for a missing key.
		return sp.getString(key, "");

	 }
	 public static void removeStorage(Context mContext,String key){

		 if(mContext == null)return ;
		 String fileName="H5D34B0F9_"+"storages";
		SharedPreferences sp = mContext.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
        // Clearing writes an empty value instead of deleting the key, so getStorage then returns
        // the same as for an absent key.
        sp.edit().putString(key, "").commit();

	 }
}
