/*
 * Shows the comments of one chapter and lets the reader post one. onCreate reads bookId, chapterId
 * and bookTitle from the launching intent, prefills the name from the saved login and loads the
 * list. getComments replaces arrComments with the server's reply and refreshes the adapter bound
 * to that same list. addComment validates the form and posts a CommentObj; on a success status it
 * clears the content field and reloads, so the new comment appears. Request errors go to
 * ErrorNetworkHandler.
 */
package com.lorlenor.quick.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lorlenor.quick.BaseActivity;
import com.lorlenor.quick.R;
import com.lorlenor.quick.modelmanager.ErrorNetworkHandler;
import com.lorlenor.quick.modelmanager.ModelManager;
import com.lorlenor.quick.modelmanager.ModelManagerListener;
import com.lorlenor.quick.modelmanager.ParserUtility;
import com.lorlenor.quick.object.CommentObj;
import com.lorlenor.quick.object.User;
import com.lorlenor.quick.util.MySharedPreferences;
import com.lorlenor.quick.util.NetworkUtil;
import com.lorlenor.quick.util.StringUtility;

import java.util.ArrayList;

/**
 * The comments of one chapter, newest first, and a form that adds one.
 */
public class CommentActivity extends BaseActivity implements View.OnClickListener {

    private String bookId, chapterId;
    private ImageView btnTopBack;
    private TextView btnSend, lblNoData;
    private EditText txtName, txtContent;
    private ArrayList<CommentObj> arrComments = new ArrayList<CommentObj>();
    private ArrayAdapter<CommentObj> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        // The ids arrive as strings; addComment later runs them through Integer.parseInt, so a
        // missing or non-numeric extra throws at posting time, not here.
        bookId = getIntent().getStringExtra("bookId");
        chapterId = getIntent().getStringExtra("chapterId");
        ((TextView) findViewById(R.id.lblTopTitle)).setText(getIntent().getStringExtra("bookTitle"));
        btnTopBack = (ImageView) findViewById(R.id.btnTopBack);
        btnSend = (TextView) findViewById(R.id.btnSend);
        lblNoData = (TextView) findViewById(R.id.lblNoData);
        txtName = (EditText) findViewById(R.id.txtName);
        txtContent = (EditText) findViewById(R.id.txtContent);
        btnTopBack.setOnClickListener(this);
        btnSend.setOnClickListener(this);

        // Only a signed-in user's full name is prefilled; the field stays editable, and whatever
        // it holds is what gets posted.
        User user = MySharedPreferences.getInstance(this).getUserLogin();
        if (user != null) txtName.setText(user.getFullName());

        // simple_list_item_2 has text1 and text2; super.getView fills text1 with toString, then
        // the override puts the name and content into the two lines. The adapter wraps arrComments
        // itself, so the list must be changed in place.
        adapter = new ArrayAdapter<CommentObj>(this, android.R.layout.simple_list_item_2, android.R.id.text1, arrComments) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getName());
                ((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position).getContent());
                return view;
            }
        };
        ((ListView) findViewById(R.id.lsvComment)).setAdapter(adapter);
        getComments();
    }

    private void getComments() {
        if (!NetworkUtil.checkNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
            return;
        }
        // Comments are fetched by chapterId alone; bookId is only used when posting.
        ModelManager.getComments(this, chapterId, true, new ModelManagerListener() {
            @Override
            public void onError(VolleyError error) {
                ErrorNetworkHandler.processError(CommentActivity.this, error);
            }

            @Override
            public void onSuccess(Object object) {
                // Clear then addAll keeps the very list object the adapter holds; assigning a new
                // list would leave the adapter showing the old rows. With no network, the previous
                // rows simply stay.
                arrComments.clear();
                arrComments.addAll(ParserUtility.parseListComment(object.toString()));
                adapter.notifyDataSetChanged();
                // lblNoData shows only when the reply parsed to zero comments, and hides again on
                // any later non-empty reload.
                lblNoData.setVisibility(arrComments.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Checks run in the order name, content, network; the first that fails shows its message and
     * nothing is sent.
     */
    private void addComment() {
        if (StringUtility.isEmpty(txtName)) {
            showToast(getString(R.string.message_name_empty));
            return;
        } else if (StringUtility.isEmpty(txtContent)) {
            showToast(getString(R.string.message_content_empty));
            return;
        } else if (!NetworkUtil.checkNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
            return;
        }
        CommentObj comment = new CommentObj();
        comment.setName(txtName.getText().toString());
        comment.setContent(txtContent.getText().toString());
        comment.setBookId(Integer.parseInt(bookId));
        comment.setChapterId(Integer.parseInt(chapterId));
        // Every new comment is sent with status 1.
        comment.setStatus(1);
        ModelManager.addComment(this, comment, true, new ModelManagerListener() {
            @Override
            public void onError(VolleyError error) {
                ErrorNetworkHandler.processError(CommentActivity.this, error);
            }

            @Override
            public void onSuccess(Object object) {
                // A reply reaching onSuccess can still carry a failure status. Only a success
                // clears the content and refetches the list; the name is kept for the next
                // comment.
                if (ParserUtility.isSuccessStatus(object.toString())) {
                    txtContent.setText("");
                    getComments();
                } else {
                    showToast(getString(R.string.have_some_error));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by view identity against the two buttons registered in onCreate.
        if (v == btnSend) {
            addComment();
        } else if (v == btnTopBack) {
            onBackPressed();
        }
    }
}
