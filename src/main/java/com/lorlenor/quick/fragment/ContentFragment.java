/*
 * Shows the quotes of the chapter held in GlobalValue.currentChapter as a list, with the search
 * key highlighted in blue inside the chapter title. onCreateView inflates the layout, binds the
 * views and attaches a QuoteAdapter to arrQuotes. onResume then, when the stored preference type
 * is 0, 3 or 4, shows the content layout, applies the font and fetches the chapter's quotes
 * through ModelManager. The success callback refills the same list the adapter reads.
 * Long-pressing a quote opens a share chooser with the quote's plain text.
 */
package com.lorlenor.quick.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lorlenor.quick.R;
import com.lorlenor.quick.adapter.QuoteAdapter;
import com.lorlenor.quick.config.GlobalValue;
import com.lorlenor.quick.modelmanager.ErrorNetworkHandler;
import com.lorlenor.quick.modelmanager.ModelManager;
import com.lorlenor.quick.modelmanager.ModelManagerListener;
import com.lorlenor.quick.modelmanager.ParserUtility;
import com.lorlenor.quick.object.Chapter;
import com.lorlenor.quick.object.Quote;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class ContentFragment extends Fragment {

    private View view;
    private ListView lsvQuote;
    private TextView lblTitle;
    private ArrayList<Quote> arrQuotes;
    private QuoteAdapter adapter;
    private Activity self;
    /**
     * Starts as an empty string and is set only by getInstances; the adapter and the title
     * highlighting both read it.
     */
    private String searchKey = "";
    private LinearLayout ll_normal;

    /**
     * Only the search key is stored on the new fragment; the chapter shown is read later from
     * GlobalValue.currentChapter.
     */
    public static ContentFragment getInstances(Chapter chapter, String searchKey) {
        ContentFragment frag = new ContentFragment();
        frag.searchKey = searchKey;
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_content, container, false);
        // Cached here so that the list listener and the adapter have an Activity; initUI must run
        // before initControl because setListView uses lsvQuote.
        self = getActivity();
        initUI();
        initControl();
        return view;
    }

    /**
     * Trims the text and wraps the ACTION_SEND intent in a chooser, so the user picks the target
     * app each time.
     */
    public static void shareText(Activity act, String text) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text.trim());
        act.startActivity(Intent.createChooser(shareIntent, "Share via..."));
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("-------->", "type =========== " + GlobalValue.preferences.getType());

        // Types 0, 3 and 4 run the same steps, so the content reloads on every resume; any other
        // type leaves the layout and list as they are.
        if (GlobalValue.preferences.getType() == 0) {
            ll_normal.setVisibility(View.VISIBLE);
            changeFont();
            setData();
        }

        if (GlobalValue.preferences.getType() == 3) {
            ll_normal.setVisibility(View.VISIBLE);
            changeFont();
            setData();
        }

        if (GlobalValue.preferences.getType() == 4) {
            ll_normal.setVisibility(View.VISIBLE);
            changeFont();
            setData();
        }
    }

    public void changeFont() {
        if (GlobalValue.preferences != null) {
            GlobalValue.setTypeFace(lblTitle);
        }
    }

    private void initUI() {
        lblTitle = (TextView) view.findViewById(R.id.lblTitle);
        lsvQuote = (ListView) view.findViewById(R.id.lsvQuote);
        ll_normal = (LinearLayout) view.findViewById(R.id.ll_normal);
    }

    private void initControl() {
        setListView();
    }

    private void setListView() {
        // The adapter keeps this list instance, so later loads must change it in place rather than
        // replace the field.
        arrQuotes = new ArrayList<Quote>();
        adapter = new QuoteAdapter(self, arrQuotes, searchKey);
        lsvQuote.setAdapter(adapter);

        lsvQuote.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                           long id) {
                // Html.fromHtml strips the quote's markup so that plain text is shared; returning
                // false leaves the long press unconsumed.
                shareText(self, Html.fromHtml(arrQuotes.get(position).getContent()).toString());
                return false;
            }
        });

    }

    /**
     * Encodes the scroll state as "first visible position,top offset of first child", e.g.
     * "12,-35" when item 12 is scrolled 35 px above the top; the offset is 0 when no child is laid
     * out.
     */
    public String getCurrentQuotePosition() {
        int lastViewedPosition = lsvQuote.getFirstVisiblePosition();
        View v = lsvQuote.getChildAt(0);
        return lastViewedPosition + "," + (v != null ? v.getTop() : 0);
    }

    private void setData() {

        if (GlobalValue.currentChapter == null) return;

        String chaptername = GlobalValue.currentChapter.getTitle();
        // Wraps each match in a font tag, e.g. title "Love and Hope" with key "Hope" becomes "Love
        // and <font color="blue">Hope</font>", which fromHtml then shows in blue.
        chaptername = chaptername.replace(searchKey, "<font color=\"blue\">" + searchKey + "</font>");
        lblTitle.setText(Html.fromHtml(chaptername));

        ModelManager.getListQuotesByChapterId(getActivity(), GlobalValue.currentChapter.getId(), 0, true, new ModelManagerListener() {

            @Override
            public void onSuccess(Object object) {
                String json = (String) object;
                ArrayList<Quote> arr = ParserUtility.parseListQuotes(json);
                // An empty parse result keeps the quotes already shown instead of blanking the
                // list.
                if (arr.size() > 0) {
                    arrQuotes.clear();
                    arrQuotes.addAll(arr);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(VolleyError error) {
                ErrorNetworkHandler.processError(getActivity(), error);
            }
        });
    }
}
