/*
 * Shows the quotes of GlobalValue.currentChapter in a ZoomView through a QuoteAdapter, fetching
 * them again from the server on every onResume. It also offers a static helper that shares text
 * and a method that reports the current scroll position as text.
 */
package com.lorlenor.quick.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.lorlenor.quick.R;
import com.lorlenor.quick.adapter.QuoteAdapter;
import com.lorlenor.quick.config.GlobalValue;
import com.lorlenor.quick.modelmanager.ErrorNetworkHandler;
import com.lorlenor.quick.modelmanager.ModelManager;
import com.lorlenor.quick.modelmanager.ModelManagerListener;
import com.lorlenor.quick.modelmanager.ParserUtility;
import com.lorlenor.quick.object.Quote;
import com.lorlenor.quick.widget.ZoomView;

import java.util.ArrayList;

public class ImageAndTextFragment extends Fragment implements View.OnClickListener {

    private Activity self;
    private View view;
    private ArrayList<Quote> arrQuotes;
    private ZoomView lsvQuote;
    private QuoteAdapter adapter;
    private String searchKey = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_image_and_text, container,
                false);
        self = getActivity();
        initUI();
        initControl();
        return view;
    }

    /**
     * Trims the text and opens the system chooser for a plain-text ACTION_SEND, so the user picks
     * the target app.
     */
    public static void shareText(Activity act, String text) {

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text.trim());
        act.startActivity(Intent.createChooser(shareIntent, "Share via..."));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume picks up whichever chapter GlobalValue.currentChapter points to
        // by then.
        setData();
    }

    private void initUI() {
        lsvQuote = (ZoomView) view.findViewById(R.id.lsvQuote);
    }

    private void initControl() {
        setListView();
    }

    private void setListView() {
        // The adapter keeps this list object, so later updates clear and refill it in place rather
        // than replace it.
        arrQuotes = new ArrayList<Quote>();
        adapter = new QuoteAdapter(self, arrQuotes, searchKey);
        lsvQuote.setAdapter(adapter);
    }

    /**
     * Returns "firstVisiblePosition,topOffset": for example, item 5 scrolled 40 pixels up gives
     * "5,-40", and the offset is 0 when no child view exists.
     */
    public String getCurrentQuotePosition() {
        int lastViewedPosition = lsvQuote.getFirstVisiblePosition();
        View v = lsvQuote.getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        return lastViewedPosition + "," + top;
    }

    private void setData() {

        String findText = GlobalValue.currentChapter.getTitle().replace(
                searchKey, "<font color=\"blue\">" + searchKey + "</font>");

        ModelManager.getListQuotesByChapterId(getActivity(),
                GlobalValue.currentChapter.getId(), 0, true,
                new ModelManagerListener() {

                    @Override
                    public void onSuccess(Object object) {
                        String json = (String) object;
                        ArrayList<Quote> arr = ParserUtility.parseListQuotes(json);
                        // An empty response keeps the quotes already shown instead of clearing
                        // them.
                        if (arr.size() > 0) {
                            arrQuotes.clear();
                            arrQuotes.addAll(arr);
                            adapter.notifyDataSetChanged();
                        } else {
                            Log.e("Content", "Null");
                        }

                    }

                    @Override
                    public void onError(VolleyError error) {
                        ErrorNetworkHandler.processError(getActivity(), error);
                    }
                });

    }

    @Override
    public void onClick(View v) {

    }

}
