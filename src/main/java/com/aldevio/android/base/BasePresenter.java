package com.aldevio.android.base;

/**
 * The presenter side of the MVP parts, told when its screen is created and resumed.
 */
public interface BasePresenter {
    void onCreate();

    void onResume();
}
