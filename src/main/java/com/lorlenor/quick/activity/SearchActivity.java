/*
 * Searches books by keyword and opens the one tapped. search trims the keyword, refuses an empty
 * one or a missing network, and on reply replaces the contents of arrBooks, the list the
 * BookListViewAdapter was built with, then refreshes it. A tap stores the chosen book and its
 * image in GlobalValue and opens ListChapterAndOverviewActivity with the id and title as extras.
 */
package com.lorlenor.quick.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lorlenor.quick.BaseActivity;
import com.lorlenor.quick.R;
import com.lorlenor.quick.adapter.BookListViewAdapter;
import com.lorlenor.quick.config.GlobalValue;
import com.lorlenor.quick.modelmanager.ErrorNetworkHandler;
import com.lorlenor.quick.modelmanager.ModelManager;
import com.lorlenor.quick.modelmanager.ModelManagerListener;
import com.lorlenor.quick.modelmanager.ParserUtility;
import com.lorlenor.quick.object.Book;
import com.lorlenor.quick.util.NetworkUtil;
import com.lorlenor.quick.util.StringUtility;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity {

    private EditText txtSearch;
    private ImageView btnSearch, btnTopBack;
    private ListView lsvBook;
    private TextView lblNoData;
    private ArrayList<Book> arrBooks = new ArrayList<Book>();
    private BookListViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        txtSearch = (EditText) findViewById(R.id.txtSearch);
        btnSearch = (ImageView) findViewById(R.id.btnSearch);
        btnTopBack = (ImageView) findViewById(R.id.btnTopBack);
        lsvBook = (ListView) findViewById(R.id.lsvBook);
        lblNoData = (TextView) findViewById(R.id.lblNoData);

        // The adapter keeps this same list, so search must change arrBooks in place for results to
        // show.
        adapter = new BookListViewAdapter(this, arrBooks);
        lsvBook.setAdapter(adapter);
        lsvBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes arrBooks directly, which holds because no header rows are added
                // to lsvBook here.
                Book book = arrBooks.get(position);
                // The next screen gets only id and title in the intent; the full Book and its
                // image travel through these static fields.
                GlobalValue.book = book;
                GlobalValue.imagebook = book.getImage();
                Intent i = new Intent(SearchActivity.this, ListChapterAndOverviewActivity.class);
                i.putExtra("bookId", book.getId());
                i.putExtra("title", book.getTitle());
                // This is the framework's startActivity(Intent), not the BaseActivity helper
                // taking a class, so no slide animation is applied.
                startActivity(i);
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        btnTopBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void search() {
        // Trimmed first, so a keyword of only spaces, e.g. "   ", becomes "" and is turned away by
        // the empty check.
        String keyword = txtSearch.getText().toString().trim();
        if (StringUtility.isEmpty(keyword)) {
            showToast(getString(R.string.message_keyword_empty));
            return;
        }
        if (!NetworkUtil.checkNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
            return;
        }
        ModelManager.searchBooks(this, keyword, true, new ModelManagerListener() {
            @Override
            public void onError(VolleyError error) {
                ErrorNetworkHandler.processError(SearchActivity.this, error);
            }

            @Override
            public void onSuccess(Object object) {
                // Each search replaces the previous results rather than adding to them; on an
                // error or with no network the old results stay on screen.
                arrBooks.clear();
                arrBooks.addAll(ParserUtility.parseListBooks(object.toString()));
                adapter.notifyDataSetChanged();
                // lblNoData appears only when the reply parsed to zero books.
                lblNoData.setVisibility(arrBooks.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }
}
