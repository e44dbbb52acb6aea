/*
 * Downloads a to-do document's attachment into a local folder, then opens it in the hosting
 * activity's WebView. startWithToken runs prepareDownload, which builds a cancelable spinner
 * dialog and creates the target file; the download starts only when that file is ready. The
 * DownloadListener callbacks set downloadState and then call onDownloadFinished. The dialog's
 * dismiss listener reads that same state, so dismissing the dialog before success deletes the file
 * and finishes the activity.
 */
package com.cytevia.oocllite.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.cytevia.oocllite.R;
import com.cytevia.oocllite.androidlib.net.download.DownInfo;
import com.cytevia.oocllite.callback.DownloadListener;
import com.cytevia.oocllite.model.entity.ToDoTaskDoc;
import com.cytevia.oocllite.model.repository.DownLoadRepository;
import com.cytevia.oocllite.view.ToDoListOpenFileOnWebviewActivity;

import java.io.File;

/**
 * download attachment from web to local cache
 */

public class DocumentDownloader {
    private ToDoTaskDoc document;
    private ToDoListOpenFileOnWebviewActivity activity;
    private WebView webView;
    private String downloadUrl = "";
    // 0: not finished, 1: completed, -1: failed
    private int downloadState = 0;
    /**
     * Set to 1 only when the network and external storage are both available. It stays 0
     * otherwise, and startWithToken then skips download.
     */
    private int fileReady = 0;
    /**
     * 文件保存根目录
     */
    private String folderName;
    private File targetFile;
    private ProgressDialog progressDialog;

    public DocumentDownloader(Context context, WebView webView, ToDoTaskDoc document, String folderName) {
        this.activity = (ToDoListOpenFileOnWebviewActivity)context;
        this.webView = webView;
        this.document = document;
        this.folderName = folderName;
    }

    protected void discardDownload() {
        // Builds the path from the same parts that onDownloadFinished uses. For example, id 42,
        // extension "pdf" and folder "docs" give rootDir + "docs" + separator + "42.pdf".
        String path = FileUtils.rootDir + folderName + File.separator + document.getId() + "." + document.getExtension();
        FileUtils.tryDelete(path);
        activity.finish();
    }

    /**
     * Holds the token passed to startWithToken until download hands it to DownInfo.setUserToken.
     */
    String authHeader = "";

    public void startWithToken(String authTok) {
        authHeader = authTok;
        prepareDownload();
        // With no network, no dialog is made. With no mounted storage, the dialog is made but
        // dropped. In both cases nothing downloads.
        if(fileReady == 1){
            download();
        }

    }

    protected void onDownloadFinished() {
        String extension = document.getExtension();
        if (downloadState == 1) {
            // Because the state is already 1, the dismiss listener leaves the file in place and it
            // can be opened.
            progressDialog.dismiss();
            Toast.makeText(activity, "DownLoad Completed.", Toast.LENGTH_SHORT).show();
            String path = FileUtils.rootDir + folderName + File.separator + document.getId() + "." + document.getExtension();
            FileUtils.openFile(activity, webView, extension, path);

        } else if (downloadState == -1) {
            // Dismissing the dialog deletes the partial file and finishes the activity.
            progressDialog.dismiss();
            Toast.makeText(activity, "DownLoad Failed.", Toast.LENGTH_SHORT).show();
        }

    }

    protected void prepareDownload() {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(activity.getString(R.string.todo_list_download_progress_dialog_title));
                progressDialog.setCancelable(true);
                progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // This also covers a user cancel during the download, since the dialog is
                        // cancelable and the state is still 0 then.
                        if (downloadState != 1) {
                            discardDownload();
                        }
                    }
                });
            }
            if (FileUtils.isExternalStorageMounted()) {
                progressDialog.show();
                targetFile = FileUtils.createFile(document.getId() + "." + document.getExtension(), folderName);
                fileReady = 1;
            } else {
                // The dialog was never shown; fileReady stays 0.
                progressDialog = null;
            }
        }
    }

    public void download() {
        downloadUrl = "https://portal.carrier.example" + document.getURL();
        // Only spaces are encoded. For example, "/files/My Doc.pdf" becomes "/files/My%20Doc.pdf".
        downloadUrl = downloadUrl.replace(" ", "%20");
        final DownInfo downInfo = new DownInfo(downloadUrl);
        downInfo.setUserToken(authHeader);
        // Uses the absolute path of the file that prepareDownload created, so prepareDownload must
        // have succeeded first.
        downInfo.setFileName(targetFile.getAbsolutePath());
        new DownLoadRepository().download(activity, downInfo, new DownloadListener() {
            @Override
            public void onProgress(long current, long max) {
                Log.v("dev_alpha", "" + current);

            }

            @Override
            public void onError(Throwable throwable) {
                // The state is set before onDownloadFinished so that the dismiss listener sees the
                // failure and discards the file.
                downloadState = -1;
                onDownloadFinished();
            }

            @Override
            public void onComplete() {
                Log.d("dev_beta", "download complete");
                // The state is set before onDownloadFinished so that dismissing the dialog does
                // not delete the finished file.
                downloadState = 1;
                onDownloadFinished();
            }
        });
    }
}
