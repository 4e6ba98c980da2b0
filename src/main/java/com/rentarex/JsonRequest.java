/*
 * Builds the JSON envelope posted to the single server endpoint and turns replies back into beans.
 * newInstens serialises a bean with Gson, merges optional extra string pairs, and produces
 * {"task": ..., "body": [ {...} ]}. sendResultBean posts it through the application's Volley queue
 * and maps the reply's body array to a typed list with jsonToList, while sendResultJson hands back
 * the raw JSONObject. The listener base classes show a toast on timeout or lost connection and log
 * the error.
 */
package com.rentarex;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.db.BaseBean;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.util.CommonUtil;
import com.util.MyApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据交互实体类,通过json发起请求，接收json,json转成实体
 */
public class JsonRequest {

	private Context context;
	public static Gson gson = new Gson();
	private final String taskKey = "task";
	private final String bodykey = "body";
	/**
	 * Each instance carries one request: body holds the serialised parameter object and json is
	 * the envelope that is posted.
	 */
	private JSONArray body = new JSONArray();
	private JSONObject json = new JSONObject();

	private JsonRequest(Context context) {
		this.context = context;
	}

	/**
	 * The Gson output is reparsed into a JSONObject so extra pairs can be merged in, and an extra
	 * key that matches a bean field replaces its value; for example {"page":1} plus add("uid","7")
	 * gives {"page":1,"uid":"7"}.
	 */
	private void addRequestPrameter(String task, Object pojo, RequesetParameter arg) {
		try {
			JSONObject jsonObject = new JSONObject(gson.toJson(pojo));
			if (arg != null && arg.isAdd()) {
				Iterator<String> iterator = arg.getIterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					jsonObject.put(key, arg.get(key));
				}
			}
			body.put(jsonObject);
			json.put(taskKey, task);
			json.put(bodykey, body);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Variant without a bean: the body object holds only the extra pairs, and is empty when arg is
	 * null or has no pairs.
	 */
	private void addRequestPrameter(String task, RequesetParameter arg) {
		try {
			JSONObject jsonObject = new JSONObject();
			if (arg != null && arg.isAdd()) {
				Iterator<String> iterator = arg.map.keySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					jsonObject.put(key, arg.get(key));
				}
			}
			body.put(jsonObject);
			json.put(taskKey, task);
			json.put(bodykey, body);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static JsonRequest newInstens(Context context, String task, Object bean, RequesetParameter arg) {
		JsonRequest jsonRequest = new JsonRequest(context);
		jsonRequest.addRequestPrameter(task, bean, arg);
		return jsonRequest;
	}

	public static JsonRequest newInstens(Context context, String task, RequesetParameter arg) {
		JsonRequest jsonRequest = new JsonRequest(context);
		jsonRequest.addRequestPrameter(task, arg);
		return jsonRequest;
	}

	/**
	 * String-only key/value pairs that are merged into the body object; add returns this so calls
	 * can be chained.
	 */
	public static class RequesetParameter {
		protected Map<String, String> map = new HashMap<String, String>();

		public static RequesetParameter newInstens() {
			return new RequesetParameter();
		}

		public RequesetParameter add(String key, String value) {
			map.put(key, value);
			return this;
		}

		public boolean isAdd() {
			return !map.isEmpty();
		}

		public String get(String key) {
			return map.get(key);
		}

		public Iterator<String> getIterator() {
			return map.keySet().iterator();
		}

	}

	/**
	 * 调用post 请求数据
	 * 
	 * @param linsenner
	 */
	public void sendResultJson(final JsonLinstenner linsenner) {
		// Logs the envelope, then posts it; the context's application must be a MyApplication, or
		// the cast below throws ClassCastException.
		Log.e("send", json.toString());
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, RequestContants.SERVER_URL, json,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.e("success", response.toString());
						linsenner.onSuccess(response);
					}
				}, new Response.ErrorListener() {

					public void onErrorResponse(VolleyError error) {
						Log.e("=====>onErrorResponse", error.toString());
						linsenner.onError(error);
					}
				});
		// The first attempt times out after 30 s, with one retry; with a multiplier of 1.0, Volley
		// doubles the retry's timeout to 60 s.
		request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
		((MyApplication) context.getApplicationContext()).getRequestQueue().add(request);
	}

	/**
	 * 调用post 请求数据
	 * 
	 * @param classOfT
	 * @param linsenner
	 */
	public <T> void sendResultBean(final Class<T> classOfT, final BeanLinstener<T> linsenner) {
		Log.e("send", json.toString());
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, RequestContants.SERVER_URL, json,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.e("success", response.toString());
						if (linsenner != null) {
							try {
								// A reply without a body key ends in onError(null); if Gson cannot
								// parse the body, jsonToList returns null and onSuccess receives
								// null.
								String body = response.getString("body");
								List<T> t = jsonToList(body, classOfT);
								linsenner.onSuccess(t);
							} catch (JSONException e) {
								e.printStackTrace();
								linsenner.onError(null);
							}
						}
					}
				}, new Response.ErrorListener() {

					public void onErrorResponse(VolleyError error) {
						Log.e("=====>onErrorResponse", error.toString());
						linsenner.onError(error);
					}
				});
		request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
		((MyApplication) context.getApplicationContext()).getRequestQueue().add(request);
	}

	/**
	 * Listener for sendResultJson: the list-based onSuccess is final and empty, so subclasses
	 * implement only the JSONObject overload.
	 */
	public abstract static class JsonLinstenner<E> extends BeanLinstener<E> implements IBean<E> {

		@Override
		public final void onSuccess(List<E> t) { };

		@Override
		public void onError(VolleyError error) {
			// Only timeouts and missing connections produce a toast; all other errors are only
			// logged.
			if (error instanceof TimeoutError || error instanceof NoConnectionError) {
				CommonUtil.showToastShort(MyApplication.context, "连接超时，请检查您的网络");
			}
			Log.e("Tag", error.getMessage(), error);
		}

		public abstract void onSuccess(JSONObject response);
	}

	public abstract static class BeanLinstener<T> implements IBean<T> {

		public abstract void onSuccess(List<T> t);

		@Override
		public void onError(VolleyError error) {
			if (error instanceof TimeoutError || error instanceof NoConnectionError) {
				CommonUtil.showToastShort(MyApplication.context, "连接超时，请检查您的网络");
			}
			// error is null when the response could not be parsed
			if (error != null) {
				Log.e("Tag", error.getMessage(), error);
			}
		}
	}

	/**
	 * Parses JSON array text in two steps, first into Gson JsonObjects and then each into
	 * classOfT. Any failure, including a body that is not an array, returns null instead of
	 * throwing, and an empty array gives an empty list.
	 */
	public static <T> ArrayList<T> jsonToList(String json, Class<T> classOfT) {
		try {
			Type type = new TypeToken<ArrayList<JsonObject>>() {
			}.getType();
			ArrayList<JsonObject> jsonObjs = new Gson().fromJson(json, type);

			ArrayList<T> listOfT = new ArrayList<T>();
			for (JsonObject jsonObj : jsonObjs) {
				listOfT.add(new Gson().fromJson(jsonObj, classOfT));
			}

			return listOfT;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Reflection-based mapping: for each object in the body array, creates an instance of c and
	 * fills its own fields and its direct superclass's fields by name. Only String, Integer and
	 * int fields are set, numbers go through their text, and a missing key or failed parse skips
	 * that field; for example {"fid":5} sets an int fid to 5. If c has no usable no-argument
	 * constructor, the entities built so far are returned.
	 */
	public static List<Object> jsonToEntitys(JSONObject json, Class<? extends BaseBean> c) {
		List<Object> entitys = new ArrayList<Object>();

		try {
			JSONArray jsonArray = json.getJSONArray("body");
			Field[] fieldArrayChild = c.getDeclaredFields();
			Field[] fieldArraySuper = c.getSuperclass().getDeclaredFields();

			List<Field> fieldListChild = Arrays.asList(fieldArrayChild);
			List<Field> fieldListSuper = Arrays.asList(fieldArraySuper);
			List<Field> allFields = new ArrayList<Field>();
			allFields.addAll(fieldListChild);
			allFields.addAll(fieldListSuper);

			for (int i = 0; i < jsonArray.length(); i++) {
				Object entity = c.newInstance();
				JSONObject jsObject = jsonArray.getJSONObject(i);

				for (Field field : allFields) {
					field.setAccessible(true);
					try {
						String fieldName = field.getName();
						Object raw = jsObject.get(fieldName);
						String value = raw instanceof Number ? raw.toString() : (String) raw;
						if (value != null) {
							Type type = field.getGenericType();
							if (type.equals(String.class)) {
								field.set(entity, value.trim());
							}
							if (type.equals(Integer.class) || type.toString().equals("int")) {
								field.set(entity, Integer.parseInt(value.trim()));
							}
						}
					} catch (Exception e) {
						continue;
					}
				}
				entitys.add(entity);
			}
			return entitys;
		} catch (Exception e) {
			Log.e("TAG", e.getMessage());
		}
		return entitys;
	}

	/**
	 * Common callback shape implemented by both listener base classes.
	 */
	public interface IBean<T> {
		void onSuccess(List<T> t);

		void onError(VolleyError error);
	}

}
