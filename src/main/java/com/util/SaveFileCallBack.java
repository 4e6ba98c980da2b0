/*
 * Single-method callback through which a caller receives a saved file's path.
 */
package com.util;

public interface SaveFileCallBack {

	public abstract void resultSaveFileCall(String path);
}
