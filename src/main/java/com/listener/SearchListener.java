/*
 * Callback that reports a search's result list with its key, or a failure.
 */
package com.listener;

import java.util.List;

public interface SearchListener {

    void onSuccess(List<Object> list, Object fkey);

    void onError();

}
