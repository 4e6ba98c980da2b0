/*
 * Stores one user profile row per account in the userinfo table and reads it back, mapping between
 * UserBean and table columns by reflection. Each public operation opens a database from DBService,
 * works on it and closes it again, using the db field only as scratch. save and get rely on
 * setValues and cursorToEntity, which treat a private String or Integer/int field as a column of
 * the same name. list instead reads three named columns directly.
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
import java.util.HashMap;
import java.util.Map;

public class UserInfoDB {
	private DBService service;
	private SQLiteDatabase db;
	/**
	 * Created lazily in getInstance, so the first Context passed decides which DBService backs
	 * every later caller.
	 */
	public static UserInfoDB udb;
	
	public static UserInfoDB getInstance(Context context){
		if(udb==null){
			udb=new UserInfoDB(context);
		}
		return udb;
	}
	
	public UserInfoDB(Context context){
		service=new DBService(context);
	}
	
	public void save(UserBean pb){
		db=service.getWritableDatabase();
		// Removing any existing row for the account first makes save replace that row rather than
		// add a second one.
		db.execSQL("delete from userinfo where faccount = ?", new Object[]{pb.getFaccount()});
		ContentValues values=new ContentValues();
		values=setValues(values, pb);
		db.insert("userinfo", null, values);
		db.close();
	}
	
	public UserBean get(String faccount){
		db=service.getWritableDatabase();
		UserBean p=null;
		Cursor cursor=db.rawQuery("select * from userinfo where faccount = ?", new String[]{faccount});
		if(cursor.moveToFirst()){
			p=(UserBean)cursorToEntity(cursor,UserBean.class);
		}
		cursor.close();
		db.close();
		return p;
	}
	
	public Map<String, UserBean> list(){
		db=service.getWritableDatabase();
		Map<String, UserBean> maps= new HashMap<String, UserBean>();
		Cursor cursor=db.rawQuery("select * from userinfo", null);
		// Rows that share a faccount collapse to the last one read, since the map is keyed by
		// account.
		while(cursor.moveToNext()){
			String fcompany = cursor.getString(cursor.getColumnIndex("fcompany"));
			String faccount = cursor.getString(cursor.getColumnIndex("faccount"));
			String fimg = cursor.getString(cursor.getColumnIndex("fimg"));
			UserBean user = new UserBean(fcompany, faccount, fimg);
			maps.put(faccount, user);
		}
		cursor.close();
		db.close();
		return maps;
	}
	
	public ContentValues setValues(ContentValues values,UserBean c){
		try{
			Field[] fields = c.getClass().getDeclaredFields();
			for(Field field:fields){
				field.setAccessible(true);
				// The check is an exact match, so private static or private final fields fail it
				// and are not stored.
				if(field.getModifiers() == Modifier.PRIVATE){ //只取得private的,不包括public 和 static
					String fieldName=field.getName();
					Type type = field.getGenericType();
					Object o =field.get(c);
					// Null fields are left out of values, so their columns get no value from this
					// insert.
					if(o == null){
						continue;
					}
					if(type.equals(String.class)){
						values.put(fieldName, (String)field.get(c));
					}else if(type.equals(Integer.class)||type.toString().equals("int")){
						values.put(fieldName, (Integer)field.get(c));
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return values;
	}
	
	public Object cursorToEntity(Cursor cursor,Class<?> c){
		Object o=null;
		try{
			o=c.newInstance();
			for(Field field:c.getDeclaredFields()){
				field.setAccessible(true);
				if(field.getModifiers() ==Modifier.PRIVATE){
					try{
						String fieldName=field.getName();
						// A field with no matching column gets -1 from getColumnIndex; the
						// getString failure is swallowed by the outer empty catch and the field
						// keeps its default.
						String value=cursor.getString(cursor.getColumnIndex(fieldName));
						if(value!=null){
							try{
								Type type = field.getGenericType();
								if(type.equals(String.class)){
									field.set(o,value.trim());
								}
								if(type.equals(Integer.class)||type.toString().equals("int")){
									// A non-numeric value for an int field throws here and is only
									// logged, leaving that field unset.
									field.set(o,new Integer(value.trim()));
								}
							}catch(Exception e){
								Log.e("TAG",e.getMessage());
							}
						}
					}catch(Exception e){
						
					}
				}
			}
		}catch(Exception e){
			Log.e("TAG",e.getMessage());
		}
		// Null when the class cannot be instantiated, in which case get returns that null.
		return o;
	}
	
}
