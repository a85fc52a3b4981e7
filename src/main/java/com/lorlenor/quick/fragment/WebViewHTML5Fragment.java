/*
 * Shows a chapter's HTML5 content in a WebView by fetching its attached zip into the cache folder,
 * extracting it into a folder named after the zip without its last four characters, and loading
 * index/index.html from there. onCreateView drives everything: it picks the chapter, sets up the
 * WebView, then initData either loads an already cached folder directly or starts a download whose
 * success runs unzip. unzip relies on initialize to set the shared destination field, and the
 * Unzipper calls back onUnzipSuccess, which loads that same folder. Download and extraction
 * failures show the error_LoadPage alert.
 */
package com.lorlenor.quick.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lorlenor.quick.R;
import com.lorlenor.quick.config.GlobalValue;
import com.lorlenor.quick.object.Chapter;
import com.lorlenor.quick.util.DialogUtility;
import com.lorlenor.quick.util.DownloadFileAsync;
import com.lorlenor.quick.util.Unzipper;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipException;

public class WebViewHTML5Fragment extends Fragment implements Unzipper.UnzipListener {
    private static final String TAG = "WebViewHTML5Fragment";
    /**
     * Cached zip last handed to Unzipper; it is set only in unzip.
     */
    private File zipFile;
    /**
     * Extraction folder, written by initialize and read afterwards by unzip and onUnzipSuccess, so
     * initialize has to run before either of them.
     */
    private File destination;

    WebView webView;
    public Chapter chapter;
    private View view;
    private Activity self;

    /**
     * chapter is set here before the view is created, because initData reads it from onCreateView;
     * a fragment the system recreates falls back to GlobalValue.currentChapter.
     */
    public static WebViewHTML5Fragment getInstances(Chapter chapter) {
        WebViewHTML5Fragment frag = new WebViewHTML5Fragment();
        frag.chapter = chapter;
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_html_js, container, false);
        self = getActivity();
        if (chapter == null) chapter = GlobalValue.currentChapter;
        // Order matters: initControl uses the WebView found by initUI, and initData may load a
        // page at once when the file is already cached.
        initUI(view);
        initControl();
        initData();
        return view;
    }

    private void initUI(View v) {
        webView = (WebView) v.findViewById(R.id.webviewInFragment);

    }

    private void initControl() {
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
    }

    private void initData() {
        // Keeps only the part after the last '/', e.g. files/lesson.zip gives lesson.zip.
        final String fileName = getFileName(chapter.getAttachedFile());
        // Not cached yet: download into CACHE_FOLDER, then extract on success.
        if (!chapter.isCacheAttachedFile()) {
            new DownloadFileAsync(self, chapter.getAttachedFile(), GlobalValue.CACHE_FOLDER, new DownloadFileAsync.DownloadListener() {

                @Override
                public void onSuccess() {
                    unzip(fileName);
                }

                @Override
                public void onError() {
                    DialogUtility.alert(self, R.string.error_LoadPage);
                }
            }).execute();

        } else {
            // Cached: the folder name is the file name minus its last four characters, e.g.
            // lesson.zip gives CACHE_FOLDER + lesson, with no separator added, the same way
            // initialize builds it.
            String path = GlobalValue.CACHE_FOLDER
                    + fileName.substring(0, fileName.length() - 4) ;
            loadToWebview(path);
        }
    }

    protected void loadToWebview(String path) {
        final String fullPath = "file://" + path + "/index/index.html";
        Log.e("Devuser FULL PATH: ",fullPath);
        // Posting queues the load on the WebView's UI thread, so callers such as onUnzipSuccess
        // can come from any thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(fullPath);
            }
        });
    }

    private void unzip(String fileName) {
        // initialize must succeed first because it sets and creates the destination folder the
        // extraction writes into.
        if (initialize()) {
            // The zip is looked up in CACHE_FOLDER, the folder DownloadFileAsync was given in
            // initData.
            zipFile = new File(GlobalValue.CACHE_FOLDER + "/", fileName);
            try {

                Log.e("PATH",""+zipFile.getAbsolutePath());
                Unzipper unzipper = new Unzipper();
                unzipper.setUnzipListener(this);
                // On success Unzipper calls back onUnzipSuccess through the listener set above,
                // which loads the page.
                unzipper.unzip(zipFile, destination);
                Log.e(TAG, "Extracted to \n" + destination.getAbsolutePath());

            } catch (ZipException e) {
                Log.e(TAG, e.getMessage());
                DialogUtility.alert(self, R.string.error_LoadPage);

            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                DialogUtility.alert(self, R.string.error_LoadPage);
            }
        } else {
            Log.e(TAG, "Unable to initialize sd card.");
        }

    }

    public boolean initialize() {
        boolean result = false;


        // Rebuilds the folder name exactly as initData's cached branch does, so both paths point
        // at the same folder.
        final String fileName = getFileName(chapter.getAttachedFile());
        String folderUnzipPath = fileName.substring(0, fileName.length()
                - 4);

        File folder = new File(GlobalValue.CACHE_FOLDER
                + folderUnzipPath + "/");
        if (folder != null) {
            destination = folder;
            // Returns true when the folder already exists or mkdirs creates it; on false, unzip
            // only logs and nothing is shown.
            if (!destination.exists()) {
                if (destination.mkdirs()) {
                    result = true;
                } else {
                    result = false;
                }
            } else {
                result = true;
            }

        }
        return result;
    }

    private String getFileName(String name) {
        // lastIndexOf gives -1 when there is no '/', so pos + 1 is 0 and the whole string is
        // returned.
        int pos = name.lastIndexOf("/");
        return name.substring(pos + 1);
    }

    /**
     * Listener callback; destination still holds the folder that initialize set before extraction.
     */
    @Override
    public void onUnzipSuccess() {
        Log.e("devuser",destination.getAbsolutePath());
        loadToWebview(destination.getAbsolutePath());

    }
}
