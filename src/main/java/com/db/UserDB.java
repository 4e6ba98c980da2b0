/*
 * Stores the logged-in user's fields in the user table and reads them back into a LoginBean. Each
 * of save, get and delete opens a writable database, does its work and closes it again. No
 * connection stays open between calls, and callers need nothing beyond getInstance.
 */
package com.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Wraps the user table, which holds only the one logged-in user: save replaces whatever row was
 * there. save and delete also drop the LoginBean cache so the next getInstance reads the table.
 */
public class UserDB {
	private DBService service;
	private SQLiteDatabase db;
	public static UserDB udb;

	/**
	 * Lazy singleton built on the application context, so it never keeps a reference to whichever
	 * activity asked first.
	 */
	public static UserDB getInstance(Context context){
		if(udb==null){
			udb=new UserDB(context.getApplicationContext());
		}
		return udb;
	}

	public UserDB(Context context){
		service=new DBService(context);
	}

	public void save(LoginBean u){
		db=service.getWritableDatabase();
		// Clearing first keeps the table at zero or one rows, which get relies on when it reads
		// only the first.
		db.delete("user", null, null);
		ContentValues values=new ContentValues();
		// Columns map one to one to LoginBean getters. A new field has to be added here, in get,
		// and as a column of the table.
		values.put("fid", u.getFid());
		values.put("cid", u.getCid());
		values.put("faccount", u.getFaccount());
		values.put("fpasswd", u.getFpasswd());
		values.put("ftoken", u.getFtoken());
		values.put("fimg", u.getFimg());
		values.put("fcompany", u.getFcompany());
		values.put("fdid", u.getFdid());
		values.put("frong", u.getFrong());
		values.put("frtime", u.getFrtime());
		values.put("fnote", u.getFnote());
		values.put("cstate", u.getCstate());
		db.insert("user", null, values);
		db.close();
		LoginBean.bean=null;
	}

	/**
	 * Returns null when no user is stored.
	 */
	public LoginBean get(){
		db=service.getWritableDatabase();
		LoginBean u=null;
		Cursor c=db.rawQuery("select * from user", null);
		// moveToFirst is false on an empty table, which leaves u null; extra rows, if any existed,
		// would be ignored.
		if(c.moveToFirst()){
			u=new LoginBean();
			// Columns are found by name, so their order in the table doesn't matter. A missing
			// column gives index -1, and getString then throws.
			u.setFid(c.getString(c.getColumnIndex("fid")));
			u.setCid(c.getString(c.getColumnIndex("cid")));
			u.setFaccount(c.getString(c.getColumnIndex("faccount")));
			u.setFpasswd(c.getString(c.getColumnIndex("fpasswd")));
			u.setFtoken(c.getString(c.getColumnIndex("ftoken")));
			u.setFimg(c.getString(c.getColumnIndex("fimg")));
			u.setFcompany(c.getString(c.getColumnIndex("fcompany")));
			u.setFdid(c.getString(c.getColumnIndex("fdid")));
			u.setFrong(c.getString(c.getColumnIndex("frong")));
			u.setFrtime(c.getString(c.getColumnIndex("frtime")));
			u.setFnote(c.getString(c.getColumnIndex("fnote")));
			u.setCstate(c.getString(c.getColumnIndex("cstate")));
		}
		c.close();
		db.close();
		return u;
	}

	/**
	 * Afterwards get returns null and CommonUtil.checkLogin reports false until save runs again.
	 */
	public void delete(){
		db=service.getWritableDatabase();
		db.delete("user", null, null);
		db.close();
		LoginBean.bean=null;
	}
}
