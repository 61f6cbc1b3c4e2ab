package com.telririx.bklib.listener;

/**
 * The steps a base screen runs in order: layout, views, data, filling, listeners; ResumeDatas on
 * every resume.
 */
public interface OnInitListener {
    void setContentView();

    void initViews();

    void initDatas();

    void setDatas();

    void setListener();

    void ResumeDatas();
}
