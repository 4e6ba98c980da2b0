/*
 * Caches index entries in the sindex table: insert appends rows, list reads all of them back and
 * delete empties the table, each opening the database and closing it again.
 */
package com.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class IndexDB {

	private SQLiteDatabase db;
	private DBService service;

	public IndexDB(Context ctx) {
		this.service = new DBService(ctx);
	}
	public void insert(List<Object> list){
		db = service.getWritableDatabase();
		try {
			// Each element must be an IndexBean; a failed cast ends the loop silently and keeps
			// rows inserted before it. The table has no key, so inserting the same list twice
			// stores each entry twice.
			for (Object object : list) {
				IndexBean bean = (IndexBean)object;
				ContentValues values = new ContentValues();
				values.put("fid", bean.getFid());
				values.put("flogo", bean.getFlogo());
				db.insert("sindex", null, values);
			}
		} catch (Exception e) {
		}
		db.close();
	}
	
	public List<Object> list(){
		db = service.getWritableDatabase();
		List<Object> list = new ArrayList<Object>();
		Cursor cur = db.rawQuery("select * from sindex", null);
		while(cur.moveToNext()){
			String fid = cur.getString(cur.getColumnIndex("fid"));
			String flogo = cur.getString(cur.getColumnIndex("flogo"));
			IndexBean bean = new IndexBean();
			bean.setFid(fid);
			bean.setFlogo(flogo);
			list.add(bean);
		}
		cur.close();
		db.close();
		return list;
	}
	
	public void delete() {
		db = service.getWritableDatabase();
		db.execSQL("delete from sindex");
		db.close();
	}
}
