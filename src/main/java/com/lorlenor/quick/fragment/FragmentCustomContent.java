/*
 * Shows one chapter's content, chosen by a numeric type. Types 3, 4 and 5 show the title and an
 * HTML description. Type 6 wraps an attached iframe snippet in a black full-size page inside a
 * WebView sized from GlobalValue.screenWidth and screenHeight. Type 8 renders the attached file as
 * HTML text, type 9 shows a link that opens an external viewer when tapped, and type 10 loads the
 * attached file as a URL. onPause and onStop blank the WebView, and onResume rebuilds it for types
 * 6 and 10; the switches read GlobalValue.currentChapter's type while the content comes from the
 * chapter field.
 */
package com.lorlenor.quick.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlenor.quick.R;
import com.lorlenor.quick.config.GlobalValue;
import com.lorlenor.quick.object.Chapter;
import com.lorlenor.quick.util.Logger;
import com.lorlenor.quick.util.StringUtility;

public class FragmentCustomContent extends Fragment {
    /**
     * Set by getInstances or, failing that, in onCreateView; initUI calls getType on it, so it
     * must be non-null before initUI runs.
     */
    public Chapter chapter;
    private View view;
    private Activity self;

    private WebView webView;
    private TextView tvTitleVideoMp3;
    private TextView tvAction;
    private TextView tvWeb;
    /**
     * Created in initUI before setWebviewSize can run, because setWebviewSize writes margins,
     * weight and height into it.
     */
    private LinearLayout.LayoutParams params;

    public FragmentCustomContent() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_webview, container, false);
        // Kept for the Toast in the type 9 click listener.
        self = getActivity();
        // A fragment the system recreates has no chapter; it shows the reader's current one.
        if (chapter == null) chapter = GlobalValue.currentChapter;

        // initUI must come first: initDataAndControl uses the views it finds and relies on the
        // hidden defaults it sets.
        initUI();
        initDataAndControl();

        return view;
    }

    /**
     * chapter is set only here and is not stored in the fragment arguments; onCreateView falls back
     * to GlobalValue.currentChapter when it is null.
     */
    public static FragmentCustomContent getInstances(Chapter chapter) {
        FragmentCustomContent f = new FragmentCustomContent();
        f.chapter = chapter;
        return f;
    }

    private void initUI() {
        webView = view.findViewById(R.id.webviewInFragment);
        tvTitleVideoMp3 = view.findViewById(R.id.tvTitleVideoMp3);
        tvAction = view.findViewById(R.id.tvAction);
        tvWeb = view.findViewById(R.id.tvWeb);

        // Both start hidden; each case below makes visible only what its type uses. Types with no
        // case keep these defaults.
        tvAction.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);

        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only type 6 gets a sized player; params exists by now, so setWebviewSize can use it.
        if (chapter.getType() == 6) {
            setWebviewSize();
        }
    }

    private void initDataAndControl() {

        // The settings are applied before any case loads content into the WebView.
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        // Decides on GlobalValue.currentChapter while the shown content comes from chapter, so the
        // two must refer to the same chapter.
        switch (GlobalValue.currentChapter.getType()) {

            case 3:
                tvAction.setVisibility(View.VISIBLE);
                tvTitleVideoMp3.setVisibility(View.VISIBLE);
                tvTitleVideoMp3.setText(chapter.getTitle());
                StringUtility.setTextViewHTML(getContext(), tvAction, chapter.getDescriptionChapter());
                break;

            // Same result as types 3 and 5, in a different order.
            case 4:
                tvTitleVideoMp3.setVisibility(View.VISIBLE);
                tvTitleVideoMp3.setText(chapter.getTitle());

                tvAction.setVisibility(View.VISIBLE);
                StringUtility.setTextViewHTML(getContext(), tvAction, chapter.getDescriptionChapter());
                break;

            case 5:
                tvAction.setVisibility(View.VISIBLE);
                tvTitleVideoMp3.setVisibility(View.VISIBLE);
                tvTitleVideoMp3.setText(chapter.getTitle());
                StringUtility.setTextViewHTML(getContext(), tvAction, chapter.getDescriptionChapter());
                break;

            // Builds an HTML page around the attached snippet and loads it.
            case 6:
                tvTitleVideoMp3.setVisibility(View.VISIBLE);
                tvTitleVideoMp3.setText(chapter.getTitle());

                webView.onResume();
                webView.setVisibility(View.VISIBLE);

                String attachFile = chapter.getAttachedFile();
                // If the attached file holds no "iframe", neither branch runs and the page gets
                // only the empty black div. The file must be non-null, since contains is called on
                // it.
                String htmlHead = "";

                // Rewrite the iframe's width and height attributes to fill the container. An iframe
                // without width= then height=, each value ending at a space, is kept as given.
                if (attachFile.contains("iframe") && !attachFile.matches("(?s).*width=.* .*height=.* .*")) {
                    htmlHead = attachFile;
                } else if (attachFile.contains("iframe")) {
                    // Needs width= before height= and each value ending at a space. For
                    // "<iframe width=560 height=315 src='x'></iframe>" the result is "<iframe
                    // width='100%'   height='100%'  src='x'></iframe>". Text from the space after
                    // the height value onward is kept.
                    int posWidth = attachFile.indexOf("width=");
                    htmlHead = attachFile.substring(0, posWidth);
                    htmlHead = htmlHead + "width='100%' ";
                    String htmlEnd = attachFile.substring(posWidth, attachFile.length());
                    int posEndWidth = htmlEnd.indexOf(" ");
                    htmlEnd = htmlEnd.substring(posEndWidth, htmlEnd.length());
                    int posHeight = htmlEnd.indexOf("height=");
                    htmlHead = htmlHead + htmlEnd.substring(0, posHeight);
                    htmlEnd = htmlEnd.substring(posHeight, htmlEnd.length());
                    htmlHead = htmlHead + " height='100%' ";
                    int posEndHeight = htmlEnd.indexOf(" ");
                    htmlHead = htmlHead + htmlEnd.substring(posEndHeight, htmlEnd.length());
                }

                // The body has no margin or padding, and the div is 100vh high, so an iframe at
                // 100% height fills the WebView.
                String head = "<!DOCTYPE HTML> <html> <head></head> <body style=\"margin:0 0 0 0; padding:0 0 0 0; background: black;\">";
                String fram = "<div style = \"width:100%; height:100vh; \">";
                String iframeUrl = head + fram + htmlHead + "</div> </body></html>";

                // Loads the assembled page as text/html; the description is shown below it.
                webView.loadData(iframeUrl, "text/html", null);
                tvAction.setVisibility(View.VISIBLE);
                StringUtility.setTextViewHTML(getContext(), tvAction, chapter.getDescriptionChapter());

                break;

            case 9:
                tvTitleVideoMp3.setVisibility(View.GONE);
                tvAction.setVisibility(View.VISIBLE);

                // The link is shown as plain text; the listener opens it.
                final String download = chapter.getAttachedFile();
                tvAction.setText(download);
                tvAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the link from GlobalValue.currentChapter at click time, not the
                        // text shown in tvAction. A link no app can view shows an error.
                        Uri url = Uri.parse(GlobalValue.currentChapter.getAttachedFile());
                        Intent intent = new Intent(Intent.ACTION_VIEW, url);
                        try {
                            // Goes through the fragment, so the external viewer starts from the
                            // host activity.
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(self, R.string.error_LoadPage, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
            // The attached file is used directly as the URL, with no wrapping page, and is logged
            // under the tag "html".
            case 10:
                tvTitleVideoMp3.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                Logger.e("html",chapter.getAttachedFile());
                webView.loadUrl(chapter.getAttachedFile());
                break;
            // Type 8 renders its attached file as HTML in tvWeb, a TextView, not in the WebView.
            case 8:
                tvTitleVideoMp3.setVisibility(View.GONE);
                tvWeb.setVisibility(View.VISIBLE);
                StringUtility.setTextViewHTML(getContext(), tvWeb, chapter.getAttachedFile());
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Loading an empty URL replaces the page, so embedded media stops while the fragment is
        // paused. The null check covers a fragment whose view was never created.
        if (webView != null) webView.loadUrl("");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Repeats the blanking of onPause.
        if (webView != null) webView.loadUrl("");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView == null) return;
        // Only types 6 and 10 reload, since only they put content in the WebView that onPause and
        // onStop cleared. On first display this runs after initDataAndControl, so those pages load
        // a second time.
        switch (GlobalValue.currentChapter.getType()) {

            case 6:
                tvTitleVideoMp3.setVisibility(View.VISIBLE);
                tvTitleVideoMp3.setText(chapter.getTitle());

                // Resumes the WebView before the page is loaded again.
                webView.onResume();
                webView.setVisibility(View.VISIBLE);

                String attachFile = chapter.getAttachedFile();
                String htmlHead = "";

                // Rewrite the iframe's width and height attributes to fill the container, as above
                if (attachFile.contains("iframe") && !attachFile.matches("(?s).*width=.* .*height=.* .*")) {
                    htmlHead = attachFile;
                } else if (attachFile.contains("iframe")) {
                    // Same splice as in initDataAndControl; the two copies must be changed
                    // together.
                    int posWidth = attachFile.indexOf("width=");
                    htmlHead = attachFile.substring(0, posWidth);
                    htmlHead = htmlHead + "width='100%' ";
                    String htmlEnd = attachFile.substring(posWidth, attachFile.length());
                    int posEndWidth = htmlEnd.indexOf(" ");
                    htmlEnd = htmlEnd.substring(posEndWidth, htmlEnd.length());
                    int posHeight = htmlEnd.indexOf("height=");
                    htmlHead = htmlHead + htmlEnd.substring(0, posHeight);
                    htmlEnd = htmlEnd.substring(posHeight, htmlEnd.length());
                    htmlHead = htmlHead + " height='100%' ";
                    int posEndHeight = htmlEnd.indexOf(" ");
                    htmlHead = htmlHead + htmlEnd.substring(posEndHeight, htmlEnd.length());
                }

                String head = "<!DOCTYPE HTML> <html> <head></head> <body style=\"margin:0 0 0 0; padding:0 0 0 0; background: black;\">";
                String fram = "<div style = \"width:100%; height:100vh; \">";
                String iframeUrl = head + fram + htmlHead + "</div> </body></html>";

                webView.loadData(iframeUrl, "text/html", null);
                tvAction.setVisibility(View.VISIBLE);
                StringUtility.setTextViewHTML(getContext(), tvAction, chapter.getDescriptionChapter());

                break;
            case 10:
                tvTitleVideoMp3.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                Logger.e("html",chapter.getAttachedFile());
                webView.loadUrl(chapter.getAttachedFile());
                break;
        }
    }

    // Retries sizing after a short delay, once the screen size is known
    private void resetWebviewSize() {
        // The Handler is bound to the looper of the calling thread. It retries every 300 ms for as
        // long as the screen size stays 0 and the fragment is still added.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // isAdded guards setWebviewSize, which calls getResources and getActivity and
                // needs an attached fragment.
                if (isAdded()) setWebviewSize();
            }
        }, 300);
    }

    // Portrait: 16:9 player at screen width; landscape: fullscreen player
    public void setWebviewSize() {
        // Orientation comes from the current resources, so the branch follows the screen as it is
        // now.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            params.setMargins(0, 0, 0, 0);
            // Sets a weight of 5 and a height of 0 on params for portrait.
            params.weight = 5;
            params.height = 0;
            // Uses the shorter side, so the result is right whichever way the screen size was
            // recorded. Example: 1080 x 1920 gives width 1080 and height 1080*9/16 = 607.
            int width = GlobalValue.screenWidth < GlobalValue.screenHeight ? GlobalValue.screenWidth : GlobalValue.screenHeight;
            int height = width * 9 / 16;
            // Height is 0 only when width is 0 or 1, that is, when the screen size has not been
            // set yet.
            if (height == 0) {
                resetWebviewSize();
            } else {
                // The WebView's existing layout params are changed in place.
                webView.getLayoutParams().width = width;
                webView.getLayoutParams().height = height;
            }

        } else {
            Logger.d("", "orient:  land scape");

            // FLAG_FORCE_NOT_FULLSCREEN is cleared before FLAG_FULLSCREEN is added, so the two are not
            // set together.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            params.setMargins(0, 0, 0, 0);
            // Either dimension still 0 means the screen size is unknown, so sizing is retried
            // later.
            if (GlobalValue.screenWidth != 0 && GlobalValue.screenHeight != 0) {
                // Landscape uses the longer side as width and the shorter as height: 1080 x 1920
                // gives 1920 x 1080, which fills the screen.
                int width = GlobalValue.screenWidth < GlobalValue.screenHeight ? GlobalValue.screenHeight : GlobalValue.screenWidth;
                int height = GlobalValue.screenWidth < GlobalValue.screenHeight ? GlobalValue.screenWidth : GlobalValue.screenHeight;
                Logger.d("", "orient:  land scape" + width + " " + height);
                webView.getLayoutParams().width = width;
                webView.getLayoutParams().height = height;
            } else {
                resetWebviewSize();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This callback only arrives when the hosting activity handles the configuration change
        // itself. Otherwise the fragment is recreated, and initUI sizes the player again.
        if (chapter.getType() == 6) {
            setWebviewSize();
        }
    }
}
