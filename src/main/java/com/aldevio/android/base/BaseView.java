package com.aldevio.android.base;

/**
 * A screen or tab of the MVP parts: it is handed its presenter and shows errors.
 */
public interface BaseView<T> {
    void setPresenter(T presenter);

    void onError(int errorResourceId);

    void onError(String errorMessage);
}
