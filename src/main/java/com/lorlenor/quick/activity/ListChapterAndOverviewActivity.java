/*
 * Hosts a book's two tabs in R.id.frameContent. Both fragments are created once in onCreate with
 * the same arguments and showTab swaps between them while recolouring the tab labels. A fragment
 * can register a PaypalResultInterface, so that the payment result, which arrives at this
 * activity, is handed on to it.
 */
package com.lorlenor.quick.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlenor.quick.BaseActivity;
import com.lorlenor.quick.R;
import com.lorlenor.quick.fragment.ListChapterFragment;
import com.lorlenor.quick.fragment.OverviewFragment;
import com.lorlenor.quick.interfaces.PaypalResultInterface;

/**
 * A book's page: its chapters and its overview, one at a time behind two tabs.
 */
public class ListChapterAndOverviewActivity extends BaseActivity implements View.OnClickListener {

    private TextView tabChapter, tabOverview;
    private ImageView btnTopBack;
    private Fragment chapterFragment, overviewFragment;
    /**
     * Null until setPaypalResultInterface is called; while null, onActivityResult forwards
     * nothing.
     */
    public PaypalResultInterface resultInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_chapter_and_overview);
        String bookId = getIntent().getStringExtra("bookId");
        String title = getIntent().getStringExtra("title");

        ((TextView) findViewById(R.id.lblTopTitle)).setText(title);
        tabChapter = (TextView) findViewById(R.id.tabChapter);
        tabOverview = (TextView) findViewById(R.id.tabOverview);
        btnTopBack = (ImageView) findViewById(R.id.btnTopBack);
        tabChapter.setOnClickListener(this);
        tabOverview.setOnClickListener(this);
        btnTopBack.setOnClickListener(this);

        // Both fragments get this same Bundle: the book id under "ID" and the title under "title".
        Bundle b = new Bundle();
        b.putString("ID", bookId);
        b.putString("title", title);
        chapterFragment = new ListChapterFragment();
        chapterFragment.setArguments(b);
        overviewFragment = new OverviewFragment();
        overviewFragment.setArguments(b);
        // The chapter tab is the one shown first.
        showTab(true);
    }

    public void setPaypalResultInterface(PaypalResultInterface resultInterface) {
        this.resultInterface = resultInterface;
    }

    private void showTab(boolean chapters) {
        int active = getResources().getColor(R.color.primary);
        // The active tab takes the primary colour and the other a fixed opaque grey, 0xFF9E9E9E in
        // ARGB.
        tabChapter.setBackgroundColor(chapters ? active : 0xFF9E9E9E);
        tabOverview.setBackgroundColor(chapters ? 0xFF9E9E9E : active);
        // replace removes whatever fragment sits in frameContent; because the two instances from
        // onCreate are reused, switching back shows the same fragment object, not a new one.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameContent, chapters ? chapterFragment : overviewFragment).commit();
    }

    @Override
    public void onClick(View v) {
        if (v == tabChapter) {
            showTab(true);
        } else if (v == tabOverview) {
            showTab(false);
        } else if (v == btnTopBack) {
            onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 582 is the payment started from the chapter list; its result goes back there.
        if (requestCode == 582 && resultInterface != null) {
            // requestCode, resultCode and data are passed on untouched; the receiver decides
            // whether the payment went through.
            resultInterface.onSuccess(requestCode, resultCode, data);
        }
    }
}
