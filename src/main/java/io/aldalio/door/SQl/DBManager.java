/*
 * Opens a local SQLite database and exposes two generic entry points for the React Native bridge.
 * select runs any query and returns its rows as an array of string maps, and handleSql runs any
 * non-query statement and reports a status string. Both report through a bridge Callback and close
 * the database handle after use. The schema has four tables: a type table and a scan table, plus a
 * "_post" copy of each with the same columns.
 */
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

    /**
     * The version passed in is what SQLiteOpenHelper compares with the stored version to decide
     * whether to run onUpgrade on the next open.
     */
    public DBManager(Context context, int version) {
        super(context, DATABASE_NAME, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //类型的表的创建
        createTypeTable(db,TABLE_NAME);
        createTypeTable(db,"Invoic_type_post");

        //类型的扫码
        createScanTable(db,TABLE_NAME2);
        createScanTable(db,"Invoic_scan_post");
    }

    /**
     * Rows are unique per (type, effectiveType) pair, so the same type may appear once for each
     * effectiveType value.
     */
    private void createTypeTable(SQLiteDatabase db,String tableName){
        String str = "CREATE TABLE if not exists " + tableName + " (" + COUNTENT + " text, "
                + ISSUCCESS + " INTEGER, "
                + TYPE + " text, "
                + "typekey" + " text,"
                + "gdcode" + " text, "
                + "qcprice" + " text,"
                + "effectiveType"+" INTEGER,"
                +"primary key (type,effectiveType));";
        db.execSQL(str);
    }
    /**
     * Scan rows are keyed by (scan, effectiveType), so a scanned code can be stored once per
     * effectiveType.
     */
    private void createScanTable(SQLiteDatabase db,String tableName){
        String str = "CREATE TABLE if not exists " + tableName + " (" + SCAN + " text, "
                + TYPE + " text, "
                + "typekey" + " text,"
                + "gdcode" + " text, "
                + TIME + " text,"
                + "effectiveType"+" INTEGER,"
                +"primary key (scan,effectiveType));";
        db.execSQL(str);
    }
    private void dropTable(SQLiteDatabase db,String tableName){
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every upgrade drops all four tables and recreates them empty, so stored rows are lost
        // rather than migrated.
        dropTable(db,TABLE_NAME);
        dropTable(db,"Invoic_type_post");

        dropTable(db,TABLE_NAME2);
        dropTable(db,"Invoic_scan_post");

        onCreate(db);
    }

    public void select(String sql, Callback callback){
        try{
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = null;
            WritableNativeArray list = new WritableNativeArray();
            try {
                cursor = db.rawQuery(sql, null);
                int cols_len = cursor.getColumnCount();
                if (cursor.moveToFirst()){
                    do {

                        WritableNativeMap  map = new WritableNativeMap ();
                        for (int i = 0; i < cols_len; i++) {
                            String columnName = cursor.getColumnName(i);
                            // Every column is read as a string, SQL NULL becomes an empty string,
                            // and columns with no name are skipped.
                            String columnValue = cursor.getString(cursor.getColumnIndex(columnName));
                            if (columnValue == null) columnValue = "";
                            if (columnName == null || columnName.equals("")) continue;
                            map.putString(columnName, columnValue);
                        }
                        // Rows whose num column equals "0" are left out, and rows without a num
                        // column are always kept.
                        if (!map.hasKey("num") || !map.getString("num").equals("0")) list.pushMap(map);
                    } while (cursor.moveToNext());//游标向下移动
                }
                cursor.close();
                db.close();
            }catch (Exception e){
                // On a query error, the list built so far, possibly empty, is still sent to the
                // callback below.
                Log.d("==Exception==", e.toString());
                db.close();
            }
            callback.invoke(list);

        }catch (Exception e){
            // Reached if opening the database fails, in which case the callback is never invoked,
            // or if the callback itself throws.
            Log.d("==Exception=null=", e.toString());
        }
    }

    public void handleSql(String sql, Callback callback) {
        SQLiteDatabase db = getWritableDatabase();
        try{
            db.execSQL(sql);
            db.close();
            // The callback receives the literal "success" or, on failure, the exception's text, so
            // callers must compare strings to tell the two apart.
            callback.invoke("success");
        }catch (Exception e){
            Log.d("==Exception==", e.toString());
            callback.invoke(e.toString());
            db.close();
        }
    }
}
