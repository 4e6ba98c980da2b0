/*
 * Stores search terms in the search_history table as HistoryBean rows. save inserts a term only
 * when get finds no equal row, list returns every stored term, and delete clears the table. Each
 * method opens the database through its DBService, keeps it in the shared db field and closes it
 * before returning. setValues and cursorToEntity convert by reflection between a bean's private
 * String or int fields and columns of the same name.
 */
package com.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class HistoryDB {

	private SQLiteDatabase db;
	private DBService service;
	
	public static HistoryDB udb = null;
	/**
	 * Returns the cached instance held in udb; ctx is used only on the first call and ignored
	 * afterwards.
	 */
	public static HistoryDB getInstance(Context ctx){
		if(udb == null){
			udb = new HistoryDB(ctx);
		}
		return udb;
	}
	
	public HistoryDB(Context ctx) {
		this.service = new DBService(ctx);
	}
	
	public void save(HistoryBean his){
		// get opens and closes the database itself, so the duplicate check is finished before the
		// insert opens it again.
		HistoryBean bean = get(his.getFname());
		if(bean == null){
			db = service.getWritableDatabase();
			ContentValues values = new ContentValues();
			values = setValues(values, his);
			db.insert("search_history", null, values);
			db.close();
		}
	}
	
	public HistoryBean get(String fname){
		db = service.getWritableDatabase();
		HistoryBean bean = null;
		// Only the first matching row becomes a bean; with no match the result stays null.
		Cursor cur = db.rawQuery("select * from search_history where fname = ?", new String[]{fname});
		if(cur.moveToFirst()){
			bean = (HistoryBean) cursorToEntity(cur, HistoryBean.class);
		}
		cur.close();
		db.close();
		return bean;
	}
	
	public List<HistoryBean> list(){
		db = service.getWritableDatabase();
		List<HistoryBean> list = new ArrayList<HistoryBean>();
		// There is no ORDER BY, so terms come back in whatever order SQLite returns them.
		Cursor cur = db.rawQuery("select * from search_history", null);
		while(cur.moveToNext()){
			String fname = cur.getString(cur.getColumnIndex("fname"));
			HistoryBean bean = new HistoryBean(fname);
			list.add(bean);
		}
		cur.close();
		db.close();
		return list;
	}
	
	public void delete(){
		db = service.getWritableDatabase();
		db.execSQL("delete from search_history");
		db.close();
	}
	
	public ContentValues setValues(ContentValues values, HistoryBean c) {
		try {
			Field[] field = c.getClass().getDeclaredFields();
			for (int j = 0; j < field.length; j++) {
				field[j].setAccessible(true);
				// Matches only fields whose modifiers are exactly private; a private static or
				// private final field has other bits set and is skipped.
				if(field[j].getModifiers() == Modifier.PRIVATE){
					String fieldName = field[j].getName();
					Type type = field[j].getGenericType();
					Object o = field[j].get(c);
					// A null field is not put into values, so its column is not written on insert.
					if(o !=null){
						if (type.equals(String.class)) {
							values.put(fieldName, (String) field[j].get(c));
						}else if (type.equals(Integer.class) || type.toString().equals("int")) {
							values.put(fieldName, (Integer) field[j].get(c));
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return values;
	}
	
	/**
	 * Builds an instance of c through its no-argument constructor, which c must have, and fills
	 * matching private fields from the current row. A column that fails to read leaves its field unset. Strings are
	 * trimmed. For an int field, "12" becomes 12, while a non-numeric value is logged and skipped.
	 */
	public Object cursorToEntity(Cursor cur, Class<?> c) {
		Object obj = null;
		try {
			obj = c.newInstance();
			for (Field field : c.getDeclaredFields()) {
				field.setAccessible(true);
				if(field.getModifiers() == Modifier.PRIVATE){
					try {
						String fieldName = field.getName();
						String value = cur.getString(cur.getColumnIndex(fieldName));
						if(value != null){
							try {
								Type type = field.getGenericType();
								if (type.equals(String.class)) {
									field.set(obj, value.trim());
								}
								if (type.equals(Integer.class) || type.toString().equals("int")) {
									field.set(obj, new Integer(value.trim()));
								}
							} catch (Exception e) {
								Log.e("TAG", e.getMessage());
							}
						}
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception e) {
			Log.e("TAG", e.getMessage());
		}
		return obj;
	}
}
