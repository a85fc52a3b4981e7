/*
 * Renders a PDF chapter with PdfRenderer into an ImageView. initData opens the cached file
 * directly or after a download succeeds; openFile keeps the file descriptor and renderer in fields
 * and shows the first page when there is one, and onDestroyView closes both. showPage draws a page
 * into a new bitmap, then sets the page label and shows each arrow only when a neighbouring page
 * exists.
 */
package com.lorlenor.quick.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlenor.quick.R;
import com.lorlenor.quick.config.GlobalValue;
import com.lorlenor.quick.util.DialogUtility;
import com.lorlenor.quick.util.DownloadFileAsync;

import java.io.File;
import java.io.IOException;

/**
 * Shows a PDF chapter a page at a time: the file is downloaded into the cache once, then each page
 * is rendered into a bitmap as wide as the screen.
 */
public class PDFViewFragment extends Fragment implements View.OnClickListener {
    private Activity self;
    private ImageView imgPage;
    private TextView btnPrevious, btnNext, lblPage;
    /**
     * Both stay open while the view exists, because showPage opens pages on demand.
     */
    private ParcelFileDescriptor descriptor;
    private PdfRenderer renderer;
    private int currentPage = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pdf_view, container, false);
        self = getActivity();
        imgPage = (ImageView) view.findViewById(R.id.imgPage);
        btnPrevious = (TextView) view.findViewById(R.id.btnPrevious);
        btnNext = (TextView) view.findViewById(R.id.btnNext);
        lblPage = (TextView) view.findViewById(R.id.lblPage);
        btnPrevious.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnPrevious.setVisibility(View.INVISIBLE);
        btnNext.setVisibility(View.INVISIBLE);
        initData();
        return view;
    }

    private void initData() {
        final File file = new File(GlobalValue.currentChapter.getCacheAttachedFileUrl());
        if (file.exists()) {
            openFile(file);
        } else {
            new DownloadFileAsync(self, GlobalValue.preferences.getAttachment(), GlobalValue.CACHE_FOLDER, new DownloadFileAsync.DownloadListener() {
                @Override
                public void onSuccess() {
                    openFile(file);
                }

                @Override
                public void onError() {
                    DialogUtility.alert(self, R.string.error_LoadPage);
                }
            }).execute();
        }
    }

    private void openFile(File file) {
        try {
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
            // A PDF with no pages shows nothing and leaves both arrows hidden.
            if (renderer.getPageCount() > 0) showPage(0);
        } catch (IOException e) {
            e.printStackTrace();
            DialogUtility.alert(self, R.string.error_LoadPage);
        }
    }

    private void showPage(int index) {
        currentPage = index;
        // PdfRenderer allows one open page at a time, so this page is closed below before another
        // can be opened.
        PdfRenderer.Page page = renderer.openPage(index);
        // Falls back to the page's own width in points when GlobalValue.screenWidth is not
        // positive.
        int width = GlobalValue.screenWidth > 0 ? GlobalValue.screenWidth : page.getWidth();
        // Height keeps the page's aspect ratio with integer division: width 1080 on a 612 x 792
        // page gives 1080 * 792 / 612 = 1397; Math.max keeps it at least 1 for createBitmap.
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / page.getWidth()),
                Bitmap.Config.ARGB_8888);
        // A new bitmap is transparent, so pages without their own background would show through;
        // white gives them paper.
        bitmap.eraseColor(Color.WHITE);
        // With no clip and no transform, the page is scaled to fill the whole bitmap.
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        page.close();
        imgPage.setImageBitmap(bitmap);
        int count = renderer.getPageCount();
        lblPage.setText((index + 1) + "/" + count);
        btnPrevious.setVisibility(index > 0 ? View.VISIBLE : View.INVISIBLE);
        btnNext.setVisibility(index < count - 1 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v == btnPrevious && currentPage > 0) {
            showPage(currentPage - 1);
        } else if (v == btnNext && currentPage < renderer.getPageCount() - 1) {
            showPage(currentPage + 1);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // The renderer is closed before the descriptor it reads from.
            if (renderer != null) renderer.close();
            if (descriptor != null) descriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        renderer = null;
    }
}
