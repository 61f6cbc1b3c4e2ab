package com.selredex.activity.listener;

/**
 * 新建文档: create a slide, or import a document.
 */
public interface OnDocListener {
    void onCreateDoc();

    void onExportDoc();
}
