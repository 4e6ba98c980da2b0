package com.listener;

import java.util.List;

public interface SearchListener {

    void onSuccess(List<Object> newsone, Object newsthree);

    void onError();

}
