package io.aldalio.door.SQl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

public class DBManager extends SQLiteOpenHelper {
    public static final int DATABASE_VERSION = 8;
    private static final String DATABASE_NAME = "CG_SQL.db";
    private static final String TABLE_NAME = "Invoic_type";  //出入库类型--
    private static final String TABLE_NAME2 = "Invoic_scan";  //出入库扫码的信息
    private static final String COUNTENT = "countent";
    private static final String ISSUCCESS = "issuccess";//是否入库成功
    private static final String TYPE = "type";
    private static final String ID = "id";
    private static final String SCAN = "scan";
    private static final String TIME = "time";

    public DBManager(Context context, int version) {
        super(context, DATABASE_NAME, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase paramSQLiteDatabase) {
        //类型的表的创建
        createTypeTable(paramSQLiteDatabase,TABLE_NAME);
        createTypeTable(paramSQLiteDatabase,"Invoic_type_post");

        //类型的扫码
        createScanTable(paramSQLiteDatabase,TABLE_NAME2);
        createScanTable(paramSQLiteDatabase,"Invoic_scan_post");
    }

    private void createTypeTable(SQLiteDatabase paramSQLiteDatabase,String tableName){
        String str = "CREATE TABLE if not exists " + tableName + " (" + COUNTENT + " text, "
                + ISSUCCESS + " INTEGER, "
                + TYPE + " text, "
                + "typekey" + " text,"
                + "gdcode" + " text, "
                + "qcprice" + " text,"
                + "effectiveType"+" INTEGER,"
                +"primary key (type,effectiveType));";
        paramSQLiteDatabase.execSQL(str);
    }
    private void createScanTable(SQLiteDatabase paramSQLiteDatabase,String tableName){
        String str = "CREATE TABLE if not exists " + tableName + " (" + SCAN + " text, "
                + TYPE + " text, "
                + "typekey" + " text,"
                + "gdcode" + " text, "
                + TIME + " text,"
                + "effectiveType"+" INTEGER,"
                +"primary key (scan,effectiveType));";
        paramSQLiteDatabase.execSQL(str);
    }
    private void dropTable(SQLiteDatabase paramSQLiteDatabase,String tableName){
        paramSQLiteDatabase.execSQL("DROP TABLE IF EXISTS " + tableName);
    }
    @Override
    public void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2) {
        dropTable(paramSQLiteDatabase,TABLE_NAME);
        dropTable(paramSQLiteDatabase,"Invoic_type_post");

        dropTable(paramSQLiteDatabase,TABLE_NAME2);
        dropTable(paramSQLiteDatabase,"Invoic_scan_post");

        onCreate(paramSQLiteDatabase);
    }

    public void select(String paramString, Callback paramCallback){
        try{
            SQLiteDatabase db = getReadableDatabase();
            Cursor localCursor = null;
            WritableNativeArray list = new WritableNativeArray();
            try {
                localCursor = db.rawQuery(paramString, null);
                int cols_len = localCursor.getColumnCount();
                if (localCursor.moveToFirst()){
                    do {

                        WritableNativeMap  map = new WritableNativeMap ();
                        for (int i = 0; i < cols_len; i++) {
                            String columnName = localCursor.getColumnName(i);
                            String columnValue = localCursor.getString(localCursor.getColumnIndex(columnName));
                            if (columnValue == null) columnValue = "";
                            if (columnName == null || columnName.equals("")) continue;
                            map.putString(columnName, columnValue);
                        }
                        if (!map.hasKey("num") || !map.getString("num").equals("0")) list.pushMap(map);
                    } while (localCursor.moveToNext());//游标向下移动
                }
                localCursor.close();
                db.close();
            }catch (Exception e){
                Log.d("==Exception==", e.toString());
                db.close();
            }
            paramCallback.invoke(list);

        }catch (Exception e){
            Log.d("==Exception=null=", e.toString());
        }
    }

    public void handleSql(String paramString, Callback paramCallback) {
        SQLiteDatabase db = getWritableDatabase();
        try{
            db.execSQL(paramString);
            db.close();
            paramCallback.invoke("success");
        }catch (Exception localException){
            Log.d("==Exception==", localException.toString());
            paramCallback.invoke(localException.toString());
            db.close();
        }
    }
}
