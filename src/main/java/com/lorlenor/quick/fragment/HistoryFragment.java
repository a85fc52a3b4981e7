/*
 * Reloads the reading history from DatabaseUtility each time the fragment resumes and lists it
 * with a two-line row per entry. Tapping an entry looks up the stored chapter by id and, when it
 * exists, seeds GlobalValue and starts DetailBookActivity with that single chapter.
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

import com.lorlenor.quick.R;
import com.lorlenor.quick.activity.DetailBookActivity;
import com.lorlenor.quick.config.GlobalValue;
import com.lorlenor.quick.database.DatabaseUtility;
import com.lorlenor.quick.object.Book;
import com.lorlenor.quick.object.Chapter;

import java.util.ArrayList;

/**
 * The chapters read, newest first, from the local database; a row reopens its chapter offline.
 */
public class HistoryFragment extends Fragment {
    private Activity self;
    private TextView lblNoData;
    /**
     * Backs the adapter directly, so it is refilled in place on each resume.
     */
    private ArrayList<Book> arrHistory = new ArrayList<Book>();
    private ArrayAdapter<Book> adapter;

    public static HistoryFragment newInstance() {
        Bundle args = new Bundle();
        HistoryFragment fragment = new HistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        self = getActivity();
        lblNoData = (TextView) view.findViewById(R.id.lblNoData);
        ListView lsvHistory = (ListView) view.findViewById(R.id.lsvHistory);
        // text1 is the field ArrayAdapter fills by default; getView then overwrites both lines, so
        // the text from Book.toString never shows.
        adapter = new ArrayAdapter<Book>(self, android.R.layout.simple_list_item_2, android.R.id.text1, arrHistory) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                Book item = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(item.getTitle());
                ((TextView) row.findViewById(android.R.id.text2)).setText(item.getTitleChapter() + " - " + item.getTime());
                return row;
            }
        };
        lsvHistory.setAdapter(adapter);
        lsvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openChapter(arrHistory.get(position));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume so chapters read on another screen appear when the user comes
        // back.
        arrHistory.clear();
        arrHistory.addAll(DatabaseUtility.getListHistory(self));
        adapter.notifyDataSetChanged();
        // The no-data label shows only when the history table is empty.
        lblNoData.setVisibility(arrHistory.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void openChapter(Book item) {
        // The history mapper stored the chapter id as an int; it is turned back into text for the
        // lookup and the extra.
        String chapterId = item.getChapterId() + "";
        Chapter chapter = DatabaseUtility.getChapterById(self, chapterId);
        // Only chapters saved for offline reading can be reopened; others get a short toast and
        // nothing starts.
        if (chapter == null) {
            Toast.makeText(self, R.string.no_data, Toast.LENGTH_SHORT).show();
            return;
        }
        // DetailBookActivity reads the chapter list before it narrows it to this one chapter.
        GlobalValue.book = item;
        GlobalValue.imagebook = item.getImage();
        GlobalValue.arrChapter.clear();
        GlobalValue.arrChapter.add(chapter);
        Intent i = new Intent(self, DetailBookActivity.class);
        // type travels as an int and pageIndex as the string "0", so the reading side must use the
        // matching getters.
        i.putExtra("type", 1);
        i.putExtra("chapterId", chapterId);
        i.putExtra("bookTitle", item.getTitle());
        i.putExtra("imageBook", item.getImage());
        i.putExtra("pageIndex", "0");
        startActivity(i);
        self.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }
}
