/*
 * Opens the app's SQLite database and defines its schema. onCreate builds all tables for a new
 * database. onUpgrade adds to an existing one whichever of its listed columns and tables it finds
 * missing, using checkColumnExist and checkTableExist as probes. Both probes close their cursor
 * and report false on any error.
 */
package com.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBService extends SQLiteOpenHelper {

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database the next
	 * time it is opened.
	 */
	private final static int VERSION = 7;
	
	public DBService(Context context) {
		super(context, "db_name", null, VERSION);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table user(fid integer primary key, cid integer, faccount varchar2(12)," +
				" fpasswd varchar2(64), ftoken varchar2(128), fimg varchar2(200), fcompany varchar2(64))");
		db.execSQL("create table search_history(fname varchar(200))");
		db.execSQL("create table userinfo(faccount varchar2(12), fimg varchar2(200), fcompany varchar2(64))");
		// These columns are added by alter statements instead of in the create statement, so a new
		// database ends with the same user columns that onUpgrade adds one at a time.
		db.execSQL("alter table user add fdid integer");
		db.execSQL("alter table user add frong varchar2(20)");
		db.execSQL("alter table user add frtime varchar2(20)");
		db.execSQL("alter table user add fnote integer");
		db.execSQL("alter table user add cstate integer");
		db.execSQL("create table type(fid varchar2(100) ,tid varchar2(100) ,name varchar2(100))");
		db.execSQL("create table sindex(fid integer,flogo varchar2(1000))");
	}
	/**
	 * Ignores oldVersion and newVersion and runs each step only when its probe reports the column
	 * or table absent, so a step already applied to the file is skipped.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(!checkColumnExist(db, "user", "fdid")){
			db.execSQL("alter table user add fdid integer");
		}
		if(!checkColumnExist(db, "user", "frong")){
			db.execSQL("alter table user add frong varchar2(20)");
		}
		if(!checkTableExist(db, "type")){
			db.execSQL("create table type(fid varchar2(100) ,tid varchar2(100) ,name varchar2(100))");
		}
		if(!checkColumnExist(db, "user", "frtime")){
			db.execSQL("alter table user add frtime varchar2(20)");
		}
		if(!checkColumnExist(db, "user", "fnote")){
			db.execSQL("alter table user add fnote integer");
		}
		if(!checkColumnExist(db, "user", "cstate")){
			db.execSQL("alter table user add cstate integer");
		}
		if(!checkTableExist(db, "sindex")){
			db.execSQL("create table sindex(fid integer,flogo varchar2(1000))");
		}
	}
	
	private boolean checkColumnExist(SQLiteDatabase db, String table, String column){
        boolean result = false ;
        Cursor cursor = null ;
        try {
			// LIMIT 0 returns no rows, but the cursor still carries the column names, so
			// getColumnIndex gives -1 only when the column is absent.
			cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
			result = cursor != null && cursor.getColumnIndex(column) != -1;
		} catch (Exception e) {
		} finally{
			if(null != cursor && !cursor.isClosed()){
			    cursor.close();
			}
        }
        return result ;
    }
    public boolean checkTableExist(SQLiteDatabase db, String tableName) {
        boolean result = false;
        if(tableName == null){
            return false;
        }
        Cursor cursor = null;
        try {
            // Counts sqlite_master entries of type table with the trimmed name; a count above zero
            // means true, while a null name, a query error or no result row gives false.
            String sql = "select count(*) as c from sqlite_master where type ='table' and name = ? ";
            cursor = db.rawQuery(sql, new String[]{tableName.trim()});
            if(cursor.moveToNext()){
                int count = cursor.getInt(0);
                if(count>0){
                    result = true;
                }
            }
        } catch (Exception e) {
        } finally {
            if(null != cursor && !cursor.isClosed()){
                cursor.close();
            }
        }
        return result;
    }
}
