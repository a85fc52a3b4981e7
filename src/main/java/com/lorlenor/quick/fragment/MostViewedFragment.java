/*
 * Shows the server's most-viewed books one page at a time, in a grid or a list that share one
 * ArrayList of books. The first load and each pull-down reset to page 1 and clear the list, and
 * each pull-up asks for the next page. setData sends the request and appends the parsed page,
 * records the total page count and stops the spinner on whichever widget is current. Tapping a
 * book reports a view, stores the book in GlobalValue and opens the chapter screen, and a toggle
 * button switches the grid and the list. onCreate must run before onCreateView, because the list
 * and the host activity are set there.
 */
package com.lorlenor.quick.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
public class MostViewedFragment extends Fragment implements View.OnClickListener {

    private static String TAG = "MostViewedFragment";

    private TextView lblTitle;
    private ImageView btnTopMenu, btnSearch, btnChange;
    private ArrayList<Book> arrBooks;
    private BookListViewAdapter lsv_adapter;
    private BookGridviewAdapter grv_adapter;
    /**
     * currentPage is the 1-based page last asked for. currentView tells the response callbacks
     * which widget's spinner to stop. totalPage stays 0 until the first successful response and is
     * then replaced by each response.
     */
    private int currentPage = 1, currentView, totalPage;
    /**
     * A static flag is shared by every instance and outlives the fragment, so a recreated view
     * opens in the mode last chosen.
     */
    public static boolean isGridView = true;
    private final int LIST_VIEW = 1, GRID_VIEW = 2;
    private PullToRefreshListView mListView;
    private ListView lsvBook;
    private PullToRefreshGridView mGridView;
    private GridView grvBook;
    private TextView mLblNoChappters;
    /**
     * This becomes false once a pull-up passes totalPage, and setData then shows a toast instead
     * of sending a request.
     */
    private boolean hasMoreData;

    public static MostViewedFragment newInstance() {
        Bundle args = new Bundle();
        MostViewedFragment fragment = new MostViewedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The host activity, taken in onCreate, supplies the adapters, network checks, strings and
     * navigation.
     */
    private Activity self;

    public MostViewedFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Grid mode is the default for loading, matching the initial isGridView value.
        currentView = GRID_VIEW;
        self = getActivity();
        arrBooks = new ArrayList<>();
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_book, container, false);
        // On any SDK above Gingerbread, the calling thread's StrictMode policy is set to permit
        // all, so none of its disk or network calls are flagged.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
            android.os.StrictMode.ThreadPolicy policy = new android.os.StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            android.os.StrictMode.setThreadPolicy(policy);
        }
        // initUI must run first, because initControl builds adapters on the inner views it finds,
        // and setData needs those adapters.
        initUI(view);
        initControl();
        // arrBooks is created in onCreate and outlives the view, so a recreated view reuses the
        // loaded books and the page it reached, and paging only restarts when the list is empty.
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
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment becomes visible again and the network is up,
        // GlobalValue.checkDevice is called.
        if (!hidden) {
            if (NetworkUtil.checkNetworkAvailable(getContext()))
                GlobalValue.checkDevice(getContext());
        }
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

        // The pull-to-refresh wrappers hold the real ListView and GridView, which receive the
        // adapters and click listeners.
        lsvBook = mListView.getRefreshableView();
        grvBook = mGridView.getRefreshableView();

        mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Clearing the list and notifying both adapters before the request empties the
                // screen at once, and the response then refills it from page 1.
                currentView = GRID_VIEW;
                hasMoreData = true;
                currentPage = 1;
                arrBooks.clear();
                updateContent();
                setData(true, currentView);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                currentView = GRID_VIEW;
                // With totalPage 3, a pull-up from page 3 moves to page 4, which is above 3, so
                // hasMoreData turns false and setData only shows a toast. Before any response
                // arrives, totalPage is 0, so every pull-up takes this path.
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
                updateContent();
                setData(true, currentView);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                currentView = LIST_VIEW;
                // Same paging step as the grid's pull-up, but it marks the list as the widget
                // whose spinner must stop.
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
        // Both adapters wrap the same arrBooks instance, so one addAll and two notifications
        // update both views.
        grv_adapter = new BookGridviewAdapter(self, arrBooks);
        grvBook.setAdapter(grv_adapter);
        grvBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions index arrBooks directly. The view count is reported without
                // waiting, and the screen opens whatever the reply.
                countViewBook(arrBooks.get(position).getId());
                GlobalValue.book = arrBooks.get(position);
                GlobalValue.imagebook = arrBooks.get(position).getImage();
                Bundle b = new Bundle();
                b.putString("bookId", arrBooks.get(position).getId());
                b.putString("title", arrBooks.get(position).getTitle());
                startActivity(ListChapterAndOverviewActivity.class, b);
            }
        });

        lsv_adapter = new BookListViewAdapter(self, arrBooks);
        lsvBook.setAdapter(lsv_adapter);
        lsvBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // The pull-to-refresh list has a header row, so item positions are shifted by one
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                countViewBook(arrBooks.get(position - 1).getId());
                GlobalValue.book = new Book();
                GlobalValue.imagebook = arrBooks.get(position - 1).getImage();
                GlobalValue.book = arrBooks.get(position - 1);
                Bundle b = new Bundle();
                b.putString("bookId", arrBooks.get(position - 1).getId());
                b.putString("title", arrBooks.get(position - 1).getTitle());
                startActivity(ListChapterAndOverviewActivity.class, b);
            }
        });

        // The stored static mode decides which widget appears first.
        updateShowView(isGridView);
    }

    /**
     * The view count is reported without waiting for the result. A reply whose status is "SUCCESS"
     * logs the server message and any other reply logs "Fail". Malformed JSON only prints a stack
     * trace, and network errors go to ErrorNetworkHandler.
     */
    private void countViewBook(String id) {
        ModelManager.getCountViewBook(getActivity(), id, true, new ModelManagerListener() {

            @Override
            public void onSuccess(Object object) {
                String strJson = (String) object;
                try {
                    JSONObject json = new JSONObject(strJson);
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
                ErrorNetworkHandler.processError(getActivity(), error);
            }
        });
    }

    /**
     * The argument is also written back to the static flag, so later instances open in the same
     * mode.
     */
    public void updateShowView(boolean isGridView) {
        MostViewedFragment.isGridView = isGridView;
        if (isGridView) {
            mListView.setVisibility(View.GONE);
            mGridView.setVisibility(View.VISIBLE);
        } else {
            mGridView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * isRefresh is true for the first load and for pull-downs and false for pull-ups. Only
     * pull-ups undo their page increment on failure. The three outcomes are a request, a "no more
     * data" toast, or a no-network message.
     */
    private void setData(boolean isRefresh, int mode) {
        if (NetworkUtil.checkNetworkAvailable(self)) {
            if (hasMoreData) {
                // The title is set again on each request.
                lblTitle.setText(self.getString(R.string.menuMostViewed));
                ModelManager.getTopViewed(self, currentPage, true, new ModelManagerListener() {
                    @Override
                    public void onSuccess(Object object) {
                        String json = (String) object;
                        // Each page is appended, so the list holds pages in the order their
                        // responses arrive.
                        ArrayList<Book> arr = ParserUtility.parseListNewBooks(json);
                        totalPage = ParserUtility.getTotalBookPage(json);
                        arrBooks.addAll(arr);
                        mLblNoChappters.setVisibility(View.GONE);
                        grv_adapter.notifyDataSetChanged();
                        lsv_adapter.notifyDataSetChanged();

                        // The branch uses currentView as it is when the response arrives, not when
                        // the request was sent.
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
                        // The spinner is stopped on failure as well, or the widget would stay in
                        // its refreshing state. A failed pull-up gives its page back for the next.
                        if (!isRefresh) {
                            currentPage--;
                        }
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
                        ErrorNetworkHandler.processError(self, error);

                    }
                });
            } else {
                // No request is made. Only the spinner of the current widget is stopped, so the
                // pull gesture ends.
                Toast.makeText(getActivity(), getString(R.string.more_data), Toast.LENGTH_SHORT).show();
                switch (currentView) {
                    case LIST_VIEW:
                        Log.e("LIST_VIEW", "LIST_VIEW");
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
            // The message shows over the chosen list, which stays up so that a pull can retry.
            if (!isRefresh) {
                currentPage--;
            }
            mLblNoChappters.setVisibility(View.VISIBLE);
            mLblNoChappters.setText(getString(R.string.no_network));
            // Both widgets are completed here, because this path does not check which one started
            // the pull.
            mGridView.onRefreshComplete();
            mListView.onRefreshComplete();
        }
    }

    /**
     * Both adapters are notified, so the hidden one is up to date when the mode is toggled.
     */
    public void updateContent() {
        grv_adapter.notifyDataSetChanged();
        lsv_adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
    // Search opens SearchActivity with no extras. The change button flips the static mode and
    // swaps which widget is visible, with no reload.
    if (v == btnSearch) {
        startActivity(SearchActivity.class);
    } else if (v == btnChange) {
            isGridView = !isGridView;
            updateShowView(isGridView);
    }
    }

    /**
     * The bundle carries bookId and title to the started activity, and the host then plays the
     * slide-left transition.
     */
    private void startActivity(Class<?> cls, Bundle b) {
        Intent intent = new Intent(self, cls);
        intent.putExtras(b);
        startActivity(intent);
        self.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    /**
     * Same as the overload above, but the intent carries no extras.
     */
    private void startActivity(Class<?> cls) {
        Intent intent = new Intent(self, cls);
        startActivity(intent);
        self.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

}
