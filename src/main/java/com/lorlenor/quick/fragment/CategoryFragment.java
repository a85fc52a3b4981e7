/*
 * Lists categories and, after a tap, the books of the chosen category on the same screen by
 * switching which of two ListViews is visible. Both lists are filled from ModelManager callbacks:
 * the response text is parsed by ParserUtility, the backing lists are cleared and refilled in
 * place, and the adapters are told to redraw. Tapping a book stores it in GlobalValue and starts
 * ListChapterAndOverviewActivity. A missing network stops each request before it is sent.
 */
package com.lorlenor.quick.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lorlenor.quick.R;
import com.lorlenor.quick.activity.ListChapterAndOverviewActivity;
import com.lorlenor.quick.adapter.BookListViewAdapter;
import com.lorlenor.quick.config.GlobalValue;
import com.lorlenor.quick.modelmanager.ErrorNetworkHandler;
import com.lorlenor.quick.modelmanager.ModelManager;
import com.lorlenor.quick.modelmanager.ModelManagerListener;
import com.lorlenor.quick.modelmanager.ParserUtility;
import com.lorlenor.quick.object.Book;
import com.lorlenor.quick.object.CatagoryObj;
import com.lorlenor.quick.util.NetworkUtil;

import java.util.ArrayList;

/**
 * The categories from the server; choosing one shows its books in place, and the header goes back
 * to the categories.
 */
public class CategoryFragment extends Fragment {
    private Activity self;
    private TextView lblCategory, lblNoData;
    private ListView lsvCategory, lsvBook;
    /**
     * arrTitles mirrors arrCategories index for index, so a tapped row's position picks the
     * matching category.
     */
    private ArrayList<CatagoryObj> arrCategories = new ArrayList<CatagoryObj>();
    private ArrayList<String> arrTitles = new ArrayList<String>();
    private ArrayList<Book> arrBooks = new ArrayList<Book>();
    /**
     * Both adapters wrap the field lists themselves, so the lists must be changed in place, never
     * replaced, for notifyDataSetChanged to show new data.
     */
    private ArrayAdapter<String> categoryAdapter;
    private BookListViewAdapter bookAdapter;

    public static CategoryFragment newInstance() {
        Bundle args = new Bundle();
        CategoryFragment fragment = new CategoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        self = getActivity();
        lblCategory = (TextView) view.findViewById(R.id.lblCategory);
        lblNoData = (TextView) view.findViewById(R.id.lblNoData);
        lsvCategory = (ListView) view.findViewById(R.id.lsvCategory);
        lsvBook = (ListView) view.findViewById(R.id.lsvBook);

        categoryAdapter = new ArrayAdapter<String>(self, android.R.layout.simple_list_item_1, arrTitles);
        lsvCategory.setAdapter(categoryAdapter);
        lsvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getBooks(arrCategories.get(position));
            }
        });

        bookAdapter = new BookListViewAdapter(self, arrBooks);
        lsvBook.setAdapter(bookAdapter);
        lsvBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Book book = arrBooks.get(position);
                // The chosen book and its image go into GlobalValue alongside the bookId and title
                // extras.
                GlobalValue.book = book;
                GlobalValue.imagebook = book.getImage();
                Intent i = new Intent(self, ListChapterAndOverviewActivity.class);
                i.putExtra("bookId", book.getId());
                i.putExtra("title", book.getTitle());
                startActivity(i);
                // Called right after startActivity so the custom enter and exit animations replace
                // the default transition.
                self.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        lblCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategories();
            }
        });
        // Always starts on the category list, even when the view is recreated while books were
        // showing.
        showCategories();
        // The lists are fields, so they outlive the view; categories are fetched only while none
        // are held, which also means an empty answer is requested again the next time the view is
        // created.
        if (arrCategories.isEmpty()) getCategories();
        return view;
    }

    private void showCategories() {
        lblCategory.setText(R.string.menuCategory);
        lsvBook.setVisibility(View.GONE);
        lsvCategory.setVisibility(View.VISIBLE);
        lblNoData.setVisibility(View.GONE);
    }

    private void getCategories() {
        // Offline, the message goes into the no-data label and no request is made.
        if (!NetworkUtil.checkNetworkAvailable(self)) {
            lblNoData.setText(R.string.no_network);
            lblNoData.setVisibility(View.VISIBLE);
            return;
        }
        ModelManager.getCategories(self, true, new ModelManagerListener() {
            @Override
            public void onError(VolleyError error) {
                ErrorNetworkHandler.processError(self, error);
            }

            @Override
            public void onSuccess(Object object) {
                arrCategories.clear();
                arrCategories.addAll(ParserUtility.parseListCategory(object.toString()));
                arrTitles.clear();
                // Titles are rebuilt from the fresh categories to keep both lists aligned.
                for (CatagoryObj category : arrCategories) arrTitles.add(category.getTitle());
                categoryAdapter.notifyDataSetChanged();
                lblNoData.setText(R.string.no_data);
                // The label shows no_data only when the server returned no categories.
                lblNoData.setVisibility(arrCategories.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void getBooks(final CatagoryObj category) {
        if (!NetworkUtil.checkNetworkAvailable(self)) {
            // A toast rather than the label, because the category list stays on screen and usable.
            Toast.makeText(self, R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        // The numeric id is turned into a string for the request.
        ModelManager.getBooksByCategory(self, category.getId() + "", true, new ModelManagerListener() {
            @Override
            public void onError(VolleyError error) {
                ErrorNetworkHandler.processError(self, error);
            }

            @Override
            public void onSuccess(Object object) {
                arrBooks.clear();
                arrBooks.addAll(ParserUtility.parseListBooks(object.toString()));
                bookAdapter.notifyDataSetChanged();
                // The header shows a prefix character and the category name; tapping it runs
                // showCategories, which restores the menu title and the category list.
                lblCategory.setText("\u2039 " + category.getTitle());
                // The views switch only on success, so after an error the category list stays
                // visible.
                lsvCategory.setVisibility(View.GONE);
                lsvBook.setVisibility(View.VISIBLE);
                lblNoData.setText(R.string.no_data);
                lblNoData.setVisibility(arrBooks.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }
}
