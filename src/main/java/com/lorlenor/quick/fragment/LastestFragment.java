/*
 * Shows a paged catalogue of new books as either a grid or a list, with both views bound to the
 * same `arrBooks` list, and opens a book's chapter screen when one is tapped. `onCreateView`
 * builds the views, attaches both adapters through `initControl`, then loads page 1 through
 * `setData` if the list is still empty. Pulling down resets paging and reloads from page 1, while
 * pulling up advances `currentPage` and appends the next page to `arrBooks`. Each response updates
 * `totalPage`, which later pull-ups check through `hasMoreData`, and ends the refresh spinner of
 * the view that started the load. The grid/list choice is a static flag, so every instance shares
 * it and it survives the fragment being recreated.
 */
package com.lorlenor.quick.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lorlenor.quick.R;
import com.lorlenor.quick.activity.ListChapterAndOverviewActivity;
import com.lorlenor.quick.activity.SearchActivity;
import com.lorlenor.quick.adapter.BookGridviewAdapter;
import com.lorlenor.quick.adapter.BookListViewAdapter;
import com.lorlenor.quick.config.GlobalValue;
import com.lorlenor.quick.modelmanager.ErrorNetworkHandler;
import com.lorlenor.quick.modelmanager.ModelManager;
import com.lorlenor.quick.modelmanager.ModelManagerListener;
import com.lorlenor.quick.modelmanager.ParserUtility;
import com.lorlenor.quick.object.Book;
import com.lorlenor.quick.pulltorefresh.library.PullToRefreshBase;
import com.lorlenor.quick.pulltorefresh.library.PullToRefreshGridView;
import com.lorlenor.quick.pulltorefresh.library.PullToRefreshListView;
import com.lorlenor.quick.util.NetworkUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class LastestFragment extends Fragment implements View.OnClickListener {
    private TextView lblTitle;
    private ImageView btnTopMenu;
    private ImageView btnSearch;
    private ImageView btnChange;
    private GridView grvBook;
    private ListView lsvBook;
    private BookGridviewAdapter grv_adapter;
    private BookListViewAdapter lsv_adapter;
    private ArrayList<Book> arrBooks;
    /**
     * Static, so the chosen layout is shared by every instance and kept across view recreation;
     * `onClick` flips it and `updateShowView` writes it.
     */
    public static  boolean isGridView=true;
    private Activity self;
    private PullToRefreshGridView mGridView;
  	private PullToRefreshListView mListView;
    /**
     * One-based page number; a pull-up increments it before the request, and a failed pull-up
     * steps it back.
     */
    private int currentPage = 1;
    /**
     * Set from each successful response and 0 until the first one, so a pull-up before any load
     * succeeds gives 2 > 0 and turns `hasMoreData` off.
     */
    private int totalPage;
    /**
     * When false, `setData` makes no request and only shows a toast; only a pull-down sets it back
     * to true.
     */
    private boolean hasMoreData;
    private static String TAG = "AllBookFragment";
 	private TextView mLblNoChappters;
    /**
     * Records which widget started the current load so that the matching `onRefreshComplete` is
     * called when the response arrives.
     */
    private int currentView;
	private final int LIST_VIEW=1;
	private final int GRID_VIEW=2;
    public static LastestFragment newInstance() {
        Bundle args = new Bundle();
        LastestFragment fragment = new LastestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Starts in grid mode for refresh bookkeeping, independently of the visible layout held in
        // `isGridView`.
        currentView = GRID_VIEW;
        self = getActivity();
        // Created once per fragment instance rather than per view, so already loaded books survive
        // `onCreateView` running again.
        arrBooks = new ArrayList<Book>();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs the device check each time the fragment is shown, and only when a network
        // connection is available.
        if (!hidden) {
            if (NetworkUtil.checkNetworkAvailable(getContext())) {
                GlobalValue.checkDevice(getContext());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_book, container, false);
        // Replaces the calling thread's StrictMode policy with one that permits everything, on API
        // levels above Gingerbread; the policy stays in force for that thread after this fragment
        // is gone.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // `initUI` must run first because `initControl` uses the views it finds and creates the
        // adapters that the `setData` callbacks notify.
        initUI(view);
        initControl();

        // Fetches only when nothing is loaded yet, so returning to a recreated view reuses the
        // existing pages instead of requesting page 1 again.
        if (arrBooks.isEmpty()) {
            hasMoreData = true;
            currentPage = 1;
            setData(true, currentView);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main, menu);
    }

    private void initUI(View view) {
        lblTitle = (TextView) view.findViewById(R.id.lblTopTitle);
        btnTopMenu = (ImageView) view.findViewById(R.id.btnTopLeft);
        btnSearch = (ImageView) view.findViewById(R.id.btnTopRight);
        btnChange = (ImageView) view.findViewById(R.id.btnChange);

        mGridView = (PullToRefreshGridView) view.findViewById(R.id.grvBook);
        mListView = (PullToRefreshListView) view.findViewById(R.id.lsvBook);
        mLblNoChappters = (TextView) view.findViewById(R.id.lblNoChappers);
        // Adapters and item clicks go on the inner `ListView`/`GridView`, while refresh listeners
        // and `onRefreshComplete` go on the pull-to-refresh wrappers.
        lsvBook = mListView.getRefreshableView();
        grvBook = mGridView.getRefreshableView();
        
        mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

        	@Override
        	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

        		currentView = GRID_VIEW;
        		hasMoreData = true;
        		currentPage = 1;
        		// Clearing the list and notifying both adapters before the request empties both
        		// views at once, since they share `arrBooks`.
        		arrBooks.clear();
        		grv_adapter.notifyDataSetChanged();
        		lsv_adapter.notifyDataSetChanged();
        		setData(true, currentView);
        	}

        	@Override
        	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

        		currentView = GRID_VIEW;
        		// Example: with `totalPage` 3 and `currentPage` 3, this gives 4 > 3, so `setData`
        		// shows the no-more toast without a request; the page stays at 4 and keeps growing
        		// on later pull-ups until a pull-down resets it.
        		currentPage++;
        		if (currentPage > totalPage) {
        			hasMoreData = false;
        		}
        		setData(false, currentView);
        	}
       	});
        
           mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

        	@Override
        	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

        		currentView = LIST_VIEW;
        		hasMoreData = true;
        		currentPage = 1;
        		arrBooks.clear();
        		grv_adapter.notifyDataSetChanged();
        		lsv_adapter.notifyDataSetChanged();
        		setData(true, currentView);
        	}

        	@Override
        	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

        		currentView = LIST_VIEW;
        		currentPage++;
        		if (currentPage > totalPage) {
        			hasMoreData = false;
        		}
        		setData(false, currentView);
        	}
       	});
    }

    private void initControl() {
        btnTopMenu.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        btnChange.setOnClickListener(this);
        setGridView();
    }

    private void setGridView() {
    	
        // Both adapters wrap the same `arrBooks` instance, so appending to it or clearing it
        // changes both views once they are notified.
        grv_adapter = new BookGridviewAdapter(self, arrBooks);
        grvBook.setAdapter(grv_adapter);
        grvBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                // The grid has no header row, so `position` indexes `arrBooks` directly. A tap
                // reports the view, stores the book globally for the next screen, and passes the
                // book id and title as extras.
                countViewBook(arrBooks.get(position).getId());
                GlobalValue.book = arrBooks.get(position);
                GlobalValue.imagebook =  arrBooks.get(position).getImage();

                Bundle b = new Bundle();
                b.putString("bookId", arrBooks.get(position).getId());
                b.putString("title", arrBooks.get(position).getTitle());
                startActivity(ListChapterAndOverviewActivity.class, b);
            }
        });
        lsv_adapter = new BookListViewAdapter(self, arrBooks);
        lsvBook.setAdapter(lsv_adapter);
        lsvBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                // the pull-to-refresh header occupies position 0 of the list
                countViewBook(arrBooks.get(position - 1).getId());
                GlobalValue.book = new Book();
                GlobalValue.book = arrBooks.get(position -1);
                GlobalValue.imagebook = arrBooks.get(position -1).getImage();
                Bundle b = new Bundle();
                b.putString("bookId", arrBooks.get(position - 1).getId());
                b.putString("title", arrBooks.get(position - 1).getTitle());
                startActivity(ListChapterAndOverviewActivity.class, b);
            }
        });
      // Applies the static layout flag so that a recreated view shows the layout last chosen.
      updateShowView(isGridView);
    }

    /**
     * Fire-and-forget report of a book view; the result is only logged, JSON errors are printed,
     * and network errors go to the shared error handler.
     */
    private void countViewBook(String id) {

        ModelManager.getCountViewBook(getActivity(), id, true, new ModelManagerListener() {

            @Override
            public void onSuccess(Object object) {

                String strJson = (String) object;
                JSONObject json;
                try {
                    json = new JSONObject(strJson);
                    // `getString` throws `JSONException` if "status" is missing, which the catch
                    // below swallows.
                    if (json.getString("status").equals("SUCCESS")) {
                        Log.e(TAG, json.getString("message"));
                    } else {
                        Log.e(TAG, "Fail");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(VolleyError error) {
                ErrorNetworkHandler.processError(getActivity(),error);
            }
        });
    }

    /**
     * Writes the static flag, then hides one wrapper and shows the other; the data and the scroll
     * content are unaffected because both views share one list.
     */
    public void updateShowView(boolean isGridView) {
        LastestFragment.isGridView = isGridView;
        if (isGridView) {
            mListView.setVisibility(View.GONE);
            mGridView.setVisibility(View.VISIBLE);
        } else {
            mGridView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Three outcomes: when offline it undoes a pull-up's page increment and shows the no-network
     * label; when online with more data it requests `currentPage` and appends the result; when
     * online with no more pages it shows a toast. It reads the `currentView` field rather than its
     * `mode` argument.
     */
    private void setData(boolean isRefresh, final int mode) {
        if (NetworkUtil.checkNetworkAvailable(self)) {
            if (hasMoreData) {
                lblTitle.setText(self.getString(R.string.menuNewBook));
                ModelManager.getNewBooks(self, currentPage, true, new ModelManagerListener() {

                    @Override
                    public void onSuccess(Object object) {
                        String json = (String) object;
                        // `totalPage` is refreshed from every page response, so a change in the
                        // server's page count takes effect on the next pull-up.
                        ArrayList<Book> arr = ParserUtility.parseListNewBooks(json);
                        totalPage = ParserUtility.getTotalBookPage(json);
                        // Pages are appended, never replaced; a pull-down has already cleared the
                        // list, so page 1 starts fresh.
                        arrBooks.addAll(arr);
                        mLblNoChappters.setVisibility(View.GONE);
                        grv_adapter.notifyDataSetChanged();
                        lsv_adapter.notifyDataSetChanged();
                        
                        switch (currentView) {
                        case LIST_VIEW:
                            	mListView.onRefreshComplete();
                						break;
                        	case GRID_VIEW:
                            	mGridView.onRefreshComplete();
                						break;
                						default:
                						break;
                        	}
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // A failed pull-up steps the page back so the next pull-up asks for the
                        // same page again; for example, if page 2 fails, the page goes back to 1
                        // and the next pull-up requests 2 again. A failed refresh stays at page 1.
                        if (!isRefresh)
                            currentPage--;
                    	switch (currentView) {
                        case LIST_VIEW:
                            	mListView.onRefreshComplete();
                						break;
                        	case GRID_VIEW:
                            	mGridView.onRefreshComplete();
                						break;
                						default:
                						break;
                        	}
                    }
                });
            } else {
                Toast.makeText(getActivity(),getString(R.string.more_data),Toast.LENGTH_SHORT).show();
            	switch (currentView) {
                case LIST_VIEW:
                    	Log.e("LIST_VIEW","LIST_VIEW");
                    	mListView.onRefreshComplete();
                						break;
                	case GRID_VIEW:
                    	mGridView.onRefreshComplete();
                						break;
                						default:
                						break;
                	}
        	
            }
        } else {
            if (!isRefresh)
                currentPage--;
            mLblNoChappters.setVisibility(View.VISIBLE);
            mLblNoChappters.setText(getString(R.string.no_network));
            // Both spinners are ended because this branch does not check which view started the
            // load.
            mGridView.onRefreshComplete();
            mListView.onRefreshComplete();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the search and layout-toggle buttons are handled here; other registered views fall
        // through with no action.
        if (v == btnSearch)
            startActivity(SearchActivity.class);
        else if (v==btnChange){
            isGridView  = !isGridView;
            updateShowView(isGridView);
        }
    }

    /**
     * `overridePendingTransition` is called after `startActivity`, so the slide animation applies
     * to the transition just started; this overload also passes the extras bundle.
     */
    private void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(self, cls);
        intent.putExtras(bundle);
        startActivity(intent);
        self.overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_left);
    }

    private void startActivity(Class<?> cls) {
        Intent intent = new Intent(self, cls);
        startActivity(intent);
        self.overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_left);

    }

}
