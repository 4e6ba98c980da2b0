/*
 * Caches TypeBean rows in the type table, mapping fid, ftopid and fname to columns fid, tid and
 * name. insert appends a batch, list returns the rows for one tid and delete empties the table;
 * each opens the database and closes it before returning.
 */
package com.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class TypeDB {

	private SQLiteDatabase db;
	private DBService service;

	public TypeDB(Context ctx) {
		this.service = new DBService(ctx);
	}
	public void insert(List<Object> list){
		db = service.getWritableDatabase();
		try {
			for (Object object : list) {
				// A non-TypeBean element ends the loop through the swallowed cast error and keeps
				// rows already inserted.
				TypeBean type = (TypeBean)object;
				ContentValues values = new ContentValues();
				values.put("fid", type.getFid());
				values.put("tid", type.getFtopid());
				values.put("name", type.getFname());
				db.insert("type", null, values);
			}
		} catch (Exception e) {
		}
		db.close();
	}
	
	public List<Object> list(String fid){
		db = service.getWritableDatabase();
		List<Object> list = new ArrayList<Object>();
		// The argument is compared with the tid column, so it selects rows by their stored ftopid,
		// not by fid.
		Cursor cur = db.rawQuery("select * from type where tid = ?", new String[]{fid});
		while(cur.moveToNext()){
			String fid1 = cur.getString(cur.getColumnIndex("fid"));
			String tid = cur.getString(cur.getColumnIndex("tid"));
			String name = cur.getString(cur.getColumnIndex("name"));
			TypeBean type = new TypeBean(fid1, tid, name);
			list.add(type);
		}
		cur.close();
		db.close();
		return list;
	}
	
	public void delete() {
		db = service.getWritableDatabase();
		db.execSQL("delete from type");
		db.close();
	}
}
