/*
 * Turns an EPUB chapter into an ordered list of file URLs and shows them one at a time in a
 * WebView. initData either reuses an earlier extraction or starts a download whose success leads
 * to unzip; Unzipper reports completion through onUnzipSuccess, and both paths end in openBook.
 * openBook fills pages, then showPage loads one entry, updates the page label and shows each arrow
 * only when a neighbouring page exists. Every failure along the way ends in the same error dialog.
 */
package com.lorlenor.quick.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorlenor.quick.R;
import com.lorlenor.quick.config.GlobalValue;
import com.lorlenor.quick.util.DialogUtility;
import com.lorlenor.quick.util.DownloadFileAsync;
import com.lorlenor.quick.util.Unzipper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Shows an EPUB chapter: the file is downloaded into the cache and unzipped into a folder named
 * after it, then META-INF/container.xml leads to the package file whose spine gives the pages.
 */
public class EpubViewFragment extends Fragment implements View.OnClickListener, Unzipper.UnzipListener {
    private Activity self;
    private WebView webView;
    private TextView btnPrevious, btnNext, lblPage;
    private File epubFile, destination;
    private ArrayList<String> pages = new ArrayList<String>();
    /**
     * Zero-based index into pages of the entry now loaded.
     */
    private int currentPage = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_epub_view, container, false);
        self = getActivity();
        webView = (WebView) view.findViewById(R.id.webView);
        btnPrevious = (TextView) view.findViewById(R.id.btnPrevious);
        btnNext = (TextView) view.findViewById(R.id.btnNext);
        lblPage = (TextView) view.findViewById(R.id.lblPage);
        // Lets the WebView load the file: URLs built in openBook.
        webView.getSettings().setAllowFileAccess(true);
        btnPrevious.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        // Hidden until openBook shows a first page, so nothing can be paged before pages is
        // filled.
        btnPrevious.setVisibility(View.INVISIBLE);
        btnNext.setVisibility(View.INVISIBLE);
        initData();
        return view;
    }

    private void initData() {
        epubFile = new File(GlobalValue.currentChapter.getCacheAttachedFileUrl());
        String fileName = epubFile.getName();
        int dot = fileName.lastIndexOf(".");
        // book.epub gives a folder named book; a name without an extension dot, such as book,
        // gives book_epub.
        destination = new File(GlobalValue.CACHE_FOLDER, dot > 0 ? fileName.substring(0, dot) : fileName + "_epub");
        // A container.xml left by an earlier unzip means the download and extraction are both
        // skipped.
        if (new File(destination, "META-INF/container.xml").exists()) {
            openBook();
        } else {
            new DownloadFileAsync(self, GlobalValue.preferences.getAttachment(), GlobalValue.CACHE_FOLDER, new DownloadFileAsync.DownloadListener() {
                @Override
                public void onSuccess() {
                    unzip();
                }

                @Override
                public void onError() {
                    DialogUtility.alert(self, R.string.error_LoadPage);
                }
            }).execute();
        }
    }

    private void unzip() {
        destination.mkdirs();
        Unzipper unzipper = new Unzipper();
        unzipper.setUnzipListener(this);
        try {
            // Completion arrives through onUnzipSuccess rather than this call returning; only an
            // IOException thrown here is handled inline.
            unzipper.unzip(epubFile, destination);
        } catch (IOException e) {
            e.printStackTrace();
            DialogUtility.alert(self, R.string.error_LoadPage);
        }
    }

    @Override
    public void onUnzipSuccess() {
        openBook();
    }

    /**
     * Reads the package file named by META-INF/container.xml and keeps the spine's pages in order.
     */
    private void openBook() {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // With namespaces on, the "*" lookups below match elements by local name whatever
            // namespace the file declares.
            factory.setNamespaceAware(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // The first rootfile names the package file; a missing one leaves null here, and the
            // resulting exception reaches the catch below.
            Element rootFile = (Element) builder.parse(new File(destination, "META-INF/container.xml"))
                    .getElementsByTagNameNS("*", "rootfile").item(0);
            File opf = new File(destination, rootFile.getAttribute("full-path"));
            Document doc = builder.parse(opf);
            HashMap<String, String> manifest = new HashMap<String, String>();
            NodeList items = doc.getElementsByTagNameNS("*", "item");
            for (int i = 0; i < items.getLength(); i++) {
                Element item = (Element) items.item(i);
                // Maps each manifest id to its href so spine entries, which carry only ids, can be
                // resolved.
                manifest.put(item.getAttribute("id"), item.getAttribute("href"));
            }
            NodeList refs = doc.getElementsByTagNameNS("*", "itemref");
            pages.clear();
            for (int i = 0; i < refs.getLength(); i++) {
                String href = manifest.get(((Element) refs.item(i)).getAttribute("idref"));
                // hrefs are relative to the package file's folder: with the package at
                // OEBPS/content.opf and href ch1.xhtml, the URL points to OEBPS/ch1.xhtml inside
                // destination.
                pages.add("file://" + opf.getParent() + "/" + href);
            }
            // Thrown so an empty spine gets the same error dialog as a parse failure.
            if (pages.isEmpty()) throw new IOException("empty spine");
            showPage(0);
        } catch (Exception e) {
            e.printStackTrace();
            DialogUtility.alert(self, R.string.error_LoadPage);
        }
    }

    private void showPage(int page) {
        currentPage = page;
        webView.loadUrl(pages.get(page));
        // The label counts from one: index 0 of 12 pages shows 1/12.
        lblPage.setText((page + 1) + "/" + pages.size());
        btnPrevious.setVisibility(page > 0 ? View.VISIBLE : View.INVISIBLE);
        btnNext.setVisibility(page < pages.size() - 1 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v == btnPrevious && currentPage > 0) {
            showPage(currentPage - 1);
        } else if (v == btnNext && currentPage < pages.size() - 1) {
            showPage(currentPage + 1);
        }
    }
}
