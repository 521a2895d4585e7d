/*
 * Turns the result of a contact-picker activity into a name and phone map for a React Native
 * callback. doresult reads the display name and ID of the picked contact, then looks up that
 * contact's phone rows and keeps the first number. Any exception along the way yields a map with
 * empty name and phone, and a null intent yields no callback at all.
 */
package io.aldalio.door.sandaiji;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableNativeMap;

public class ContactResult {
    public static final ContactResult Contactresult = new ContactResult();
    public static ContactResult getInstance(){
        return Contactresult;
    }
    /**
     * Neither code decides anything here; a non-null data intent is what starts the lookup.
     */
    public void doresult(int requestCode, int resultCode, Intent data,Context mContext,Callback mCallback){
        Log.d("resultCode",""+resultCode);
         if (data != null) {

             try {
                 //得到ContentResolver对象
                 ContentResolver cResolver = mContext.getContentResolver();
                 //取得电话本中开始一项的联系人

                 Uri uri = data.getData();
                 WritableNativeMap map = new WritableNativeMap();

                 Cursor cursor = cResolver.query(uri, null, null, null, null);
                 // If the picked URI returns no rows, the following getString throws and the catch
                 // answers with empty name and phone.
                 cursor.moveToFirst();
                 //取得联系人名字
                 int nameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                 String name = cursor.getString(nameIndex);
                 Log.d("dev======", name);
                 //取得联系人ID
                 String cursorId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

                 cursor.close();
                 Log.d("contactId======", cursorId);
                 //取得电话号码(可能存在多个号码)

                 Cursor phone = cResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{cursorId}, null);
                 map.putString("name", name);

                 if (phone != null) {

                     // With an empty phone cursor the read below throws; finally still closes the
                     // cursor, and the outer catch then blanks the name as well.
                     phone.moveToFirst();
                     Log.d("dev===phone===", name);
                     Log.d("onActivityResult", ContactsContract.CommonDataKinds.Phone.NUMBER);
                     String strPhoneNumber;
                     try {
                         strPhoneNumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                         // Trims surrounding spaces and drops hyphens, so " 138-0000-1111 "
                         // becomes "13800001111".
                         strPhoneNumber = strPhoneNumber.trim().replaceAll("-", "");
                     } finally {
                         phone.close();
                     }
                     map.putString("phone", strPhoneNumber);
                 } else {
                     map.putString("phone", "");
                 }

                 if (mCallback != null) {
                     mCallback.invoke(map);
                 }
             } catch (Exception e) {
                 WritableNativeMap map = new WritableNativeMap();
                 map.putString("name", "");
                 map.putString("phone", "");
                 if (mCallback != null) {
                     mCallback.invoke(map);
                 }

             }


         }
    }
}
