/*
 * Makes a bare WebView the whole screen, takes the save folder and the document from the starting
 * Intent, makes sure the folder exists and hands all of them to DocumentDownloader, which is
 * started with the document's own token.
 */
package com.cytevia.oocllite.view;

import android.os.Bundle;
import android.webkit.WebView;

import com.cytevia.oocllite.androidlib.base.BaseActivity;
import com.cytevia.oocllite.model.entity.ToDoTaskDoc;
import com.cytevia.oocllite.util.DocumentDownloader;
import com.cytevia.oocllite.util.FileUtils;

/**
 * Downloads the document CommonWebViewFragment hands on ("savefilepath", "todotaskdoc") into the
 * save folder and opens it: html in this screen's WebView, other types through an intent.
 */
public class ToDoListOpenFileOnWebviewActivity extends BaseActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);

        String savePath = (String) getIntent().getSerializableExtra("savefilepath");
        ToDoTaskDoc document = (ToDoTaskDoc) getIntent().getSerializableExtra("todotaskdoc");
        // The folder is created before the download starts so the file has somewhere to go.
        FileUtils.createDir(savePath);
        new DocumentDownloader(this, webView, document, savePath).startWithToken(document.getToken());
    }
}
