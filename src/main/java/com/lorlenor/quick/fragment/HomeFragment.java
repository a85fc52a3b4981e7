/*
 * Shows a paged catalogue of books that the user can switch between a grid and a list, with both
 * widgets backed by the single arrBooks list. Pages come from ModelManager.getLastChaptersBook,
 * driven by currentPage, totalPage and hasMoreData. Each loaded book not yet stored locally is
 * inserted through DatabaseUtility. A tap either opens the book through goToDetail, which fills
 * the GlobalValue chapter state and starts DetailBookActivity, or sends the user to purchase it. A
 * PayPal result passed back through onSuccess orders the book on the server and then opens it.
 */
package com.lorlenor.quick.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.lorlenor.quick.R;
import com.lorlenor.quick.activity.DetailBookActivity;
import com.lorlenor.quick.activity.MainSherkLockActivity;
import com.lorlenor.quick.activity.SearchActivity;
import com.lorlenor.quick.adapter.BookGridviewAdapter;
import com.lorlenor.quick.adapter.BookListViewAdapter;
import com.lorlenor.quick.config.GlobalValue;
import com.lorlenor.quick.database.DatabaseUtility;
import com.lorlenor.quick.interfaces.PaypalResultInterface;
import com.lorlenor.quick.modelmanager.ErrorNetworkHandler;
import com.lorlenor.quick.modelmanager.ModelManager;
import com.lorlenor.quick.modelmanager.ModelManagerListener;
import com.lorlenor.quick.modelmanager.ParserUtility;
import com.lorlenor.quick.object.Book;
import com.lorlenor.quick.object.Chapter;
import com.lorlenor.quick.pulltorefresh.library.PullToRefreshBase;
import com.lorlenor.quick.pulltorefresh.library.PullToRefreshGridView;
import com.lorlenor.quick.pulltorefresh.library.PullToRefreshListView;
import com.lorlenor.quick.util.MySharedPreferences;
import com.lorlenor.quick.util.NetworkUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class HomeFragment extends Fragment implements View.OnClickListener, PaypalResultInterface {

    private static String TAG = "AllBookFragment";
    private ImageView btnTopMenu, btnSearch, btnChange;
    private Activity self;
    private TextView lblTitle, mLblNoChappters;
    /**
     * Shared by both adapters, so a single mutation followed by notifying both keeps the grid and
     * the list identical; pages are appended to it and a pull-down clears it.
     */
    private ArrayList<Book> arrBooks;
    private PullToRefreshGridView mGridView;
    private PullToRefreshListView mListView;
    private GridView grvBook;
    private ListView lsvBook;
    /**
     * currentPage is the 1-based page last requested, and totalPage is overwritten from each
     * successful response; totalPage stays 0 until the first response arrives.
     */
    private int currentPage = 1, totalPage;
    /**
     * When false, setData sends no request and only shows the "more data" toast, so pulling up
     * past the last page costs no network call.
     */
    private boolean hasMoreData;
    private BookGridviewAdapter grv_adapter = null;
    private BookListViewAdapter lsv_adapter = null;
    /**
     * Static, so the chosen layout lasts across fragment instances in the same process;
     * updateShowView writes it and setGridView applies it when the view is built.
     */
    public static boolean isGridView = true;
    /**
     * Records which widget started the current load, so the response callbacks end only that
     * widget's refresh indicator.
     */
    private int currentView;
    private final int LIST_VIEW = 1, GRID_VIEW = 2;

    /**
     * Returns a fragment with an empty argument Bundle; no arguments are read anywhere in this
     * class.
     */
    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the framework would not call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        currentView = GRID_VIEW;
        self = getActivity();
        // Created here rather than in onCreateView, so a rebuilt view keeps the books already
        // loaded and checkData skips the reload.
        arrBooks = new ArrayList<>();
        GlobalValue.startPaypalService(self);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_book, container, false);
        // On API levels above Gingerbread, a permitAll thread policy removes StrictMode's checks
        // on the calling thread for the whole process, not only for this fragment.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy =
                    new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Each new view starts in grid mode for refresh bookkeeping, while the visible layout
        // still follows the static isGridView.
        currentView = GRID_VIEW;
        // initUI has to run first, because initControl and setGridView use the views it looks up.
        initUI(view);
        initControl();

        checkData();
        // The host is then cast to MainSherkLockActivity and this fragment is registered with it,
        // so PayPal results reach onSuccess below; any other host activity would make that cast
        // throw.
        GlobalValue.updateListBookmark(getContext());
        ((MainSherkLockActivity) getActivity()).setPaypalResultInterface(this);
        return view;
    }

    /**
     * Loads page 1 only when nothing is loaded yet, resetting the paging state first so an earlier
     * end-of-data flag does not block the request.
     */
    private void checkData() {
        if (arrBooks.isEmpty()) {
            hasMoreData = true;
            currentPage = 1;
            setData(true, currentView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The device check runs only when the fragment becomes visible again and a network is
        // available.
        if (!hidden && NetworkUtil.checkNetworkAvailable(getContext())) {
            Log.e("kiemdv", "Cliquez sur le changement caché");
            GlobalValue.checkDevice(getContext());
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main, menu);
    }

    private void initUI(View view) {
        lblTitle = (TextView) view.findViewById(R.id.lblTopTitle);
        btnTopMenu = (ImageView) view
                .findViewById(R.id.btnTopLeft);
        btnSearch = (ImageView) view
                .findViewById(R.id.btnTopRight);
        btnChange = (ImageView) view.findViewById(R.id.btnChange);
        mGridView = (PullToRefreshGridView) view
                .findViewById(R.id.grvBook);
        mListView = (PullToRefreshListView) view
                .findViewById(R.id.lsvBook);
        mLblNoChappters = (TextView) view.findViewById(R.id.lblNoChappers);
        // The inner GridView and ListView receive the adapters and item listeners, while the
        // pull-to-refresh wrappers handle gestures and visibility.
        lsvBook = mListView.getRefreshableView();
        grvBook = mGridView.getRefreshableView();

        // Pull-down restarts from page 1 with an empty list; pull-up asks for the next page.
        mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                currentView = GRID_VIEW;
                hasMoreData = true;
                currentPage = 1;
                // The list is cleared and the adapters are notified before the request, so stale
                // rows disappear at once instead of staying until the response.
                arrBooks.clear();
                updateContent();
                setData(true, currentView);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

                currentView = GRID_VIEW;

                // Example: with totalPage 3 and currentPage 3, the counter becomes 4, which is
                // greater than 3, so hasMoreData turns false and setData shows the toast instead
                // of requesting page 4.
                currentPage = currentPage + 1;
                if (currentPage > totalPage) {
                    hasMoreData = false;
                }
                // Load the next page
                setData(false, currentView);
            }
        });
        // Same paging rules as the grid listener, but it marks LIST_VIEW so the list's refresh
        // indicator is the one completed.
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

                currentPage = currentPage + 1;
                if (currentPage > totalPage) {
                    hasMoreData = false;
                }
                // Load the next page
                setData(false, currentView);
            }
        });
    }

    private void initControl() {
        btnTopMenu.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        btnChange.setOnClickListener(this);
        // Listeners are attached first, then both adapters are built and the saved layout is
        // shown.
        setGridView();
    }

    /**
     * Builds both adapters over the same arrBooks and attaches the tap rules, then shows whichever
     * widget isGridView selects.
     */
    private void setGridView() {

        grv_adapter = new BookGridviewAdapter(self, arrBooks);

        grvBook.setAdapter(grv_adapter);
        grvBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // With a subscription flag set, an expired subscription sends the user to the
                // subscription screen and closes this activity; otherwise the same access checks
                // apply as without a subscription.
                if (MySharedPreferences.getInstance(getContext()).getIsOnSubscription()) {
                    if (!GlobalValue.isExpired) {
                        // Access order is purchased, then free (price 0), then a chapter preview;
                        // only a book that passes none of these goes to purchase.
                        if (arrBooks.get(position).isPurchased()) {
                            goToDetail(position);
                        } else {
                            if (arrBooks.get(position).getPrice() == 0) {
                                goToDetail(position);
                            } else {
                                if (arrBooks.get(position).isChapterPreview()) {
                                    goToDetail(position);
                                } else {
                                    //gotopurchase le livre
                                    GlobalValue.bookWaitPurcharse = arrBooks.get(position);
                                    // The book and its index are stored before purchase, so
                                    // onSuccess can mark this book as bought and open it once
                                    // payment completes.
                                    positionBookWaitPurcharse = position;
                                    GlobalValue.goToPurchaseABook(getActivity(), arrBooks.get(position));
                                }
                            }
                        }
                    } else {
                        GlobalValue.goToSubscriptionWhenExpired(getActivity());
                        // The host activity is finished right after starting the subscription
                        // screen, so the user cannot go back to the catalogue.
                        getActivity().finish();
                    }
                } else {
                    // Without a subscription there is no expiry check; the purchased, free and
                    // preview checks decide alone.
                    if (arrBooks.get(position).isPurchased()) {
                        goToDetail(position);
                    } else {
                        if (arrBooks.get(position).getPrice() == 0) {
                            goToDetail(position);
                        } else {
                            if (arrBooks.get(position).isChapterPreview()) {
                                goToDetail(position);
                            } else {
                                //gotopurchase le livre
                                GlobalValue.bookWaitPurcharse = arrBooks.get(position);
                                positionBookWaitPurcharse = position;
                                GlobalValue.goToPurchaseABook(getActivity(), arrBooks.get(position));
                            }
                        }
                    }

                }

            }
        });
        lsv_adapter = new BookListViewAdapter(self, arrBooks);

        lsvBook.setAdapter(lsv_adapter);
        // List positions are offset by one for the pull-to-refresh header
        lsvBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Worked example: tapping the first book reports position 1, which maps to
                // arrBooks index 0 in every branch below.
                if (MySharedPreferences.getInstance(getContext()).getIsOnSubscription()) {
                    if (!GlobalValue.isExpired) {
                        if (arrBooks.get(position - 1).isPurchased()) {
                            goToDetail(position - 1);
                        } else {
                            if (arrBooks.get(position - 1).getPrice() == 0) {
                                goToDetail(position - 1);
                            } else {
                                if (arrBooks.get(position - 1).isChapterPreview()) {
                                    goToDetail(position - 1);
                                } else {
                                    GlobalValue.bookWaitPurcharse = arrBooks.get(position - 1);
                                    positionBookWaitPurcharse = position - 1;
                                    GlobalValue.goToPurchaseABook(getActivity(), arrBooks.get(position - 1));
                                }
                            }
                        }
                    } else {
                        GlobalValue.goToSubscriptionWhenExpired(getActivity());
                        getActivity().finish();
                    }
                } else {
                    if (arrBooks.get(position - 1).isPurchased()) {
                        goToDetail(position - 1);
                    } else {
                        if (arrBooks.get(position - 1).getPrice() == 0) {
                            goToDetail(position - 1);
                        } else {
                            if (arrBooks.get(position - 1).isChapterPreview()) {
                                goToDetail(position - 1);
                            } else {
                                GlobalValue.bookWaitPurcharse = arrBooks.get(position - 1);
                                positionBookWaitPurcharse = position - 1;
                                GlobalValue.goToPurchaseABook(getActivity(), arrBooks.get(position - 1));
                            }
                        }


                    }
                }


            }
        });
        // Applies the layout stored in the static flag, so a toggle made earlier in the process is
        // kept.
        updateShowView(isGridView);
    }

    /**
     * Counts a view, publishes the book and its image through GlobalValue, loads its chapters from
     * the server when online or from the local database when offline, and opens DetailBookActivity
     * at the chapter given by the book's bookmark.
     */
    private void goToDetail(final int position) {
        // The view-count request runs on its own; its outcome never blocks or changes the
        // navigation below.
        countViewBook(arrBooks.get(position).getId());
        GlobalValue.book = arrBooks.get(position);
        GlobalValue.imagebook = arrBooks.get(position).getImage();
        if (NetworkUtil.checkNetworkAvailable(self)) {
            ModelManager.getListChapterByBookId(self,
                    Integer.toString(arrBooks.get(position).getBookId()), 0,
                    true, new ModelManagerListener() {

                @Override
                public void onSuccess(Object object) {
                    String json = (String) object;
                    ArrayList<Chapter> arr = ParserUtility
                            .parseListChapters(json);
                    // Clearing and refilling keeps the same list object in GlobalValue.arrChapter,
                    // so other holders of that list see the new chapters.
                    GlobalValue.arrChapter.clear();
                    GlobalValue.arrChapter.addAll(arr);
                    // The bookmark is used as a 0-based chapter index: a bookmark of 2 selects the
                    // third chapter in the list.
                    GlobalValue.currentChapter = GlobalValue.arrChapter
                            .get(arrBooks.get(position).getBookMark());
                    Bundle b = new Bundle();
                    b.putString("bookTitle", arrBooks.get(position)
                            .getTitle());
                    // The bookmark is passed as a string extra, not an int, so the detail screen
                    // has to read it with getString.
                    b.putString("pageIndex",
                            "" + arrBooks.get(position).getBookMark());
                    startActivity(DetailBookActivity.class, b);

                }

                @Override
                public void onError(VolleyError error) {
                    ErrorNetworkHandler
                            .processError(getActivity(), error);

                }
            });
        } else {
            // Offline, the GlobalValue.arrChapter reference is replaced by the database list
            // instead of being refilled in place as in the online path.
            GlobalValue.arrChapter = DatabaseUtility.getListChapterByBook(self,
                    Integer.toString(arrBooks.get(position).getBookId()));
            GlobalValue.currentChapter = GlobalValue.arrChapter
                    .get(arrBooks.get(position).getBookMark());
            Bundle b = new Bundle();
            b.putString("bookTitle", arrBooks.get(position).getTitle());
            b.putString("pageIndex", "" + arrBooks.get(position).getBookMark());
            Log.e("lstChapster",
                    position + "====" + arrBooks.get(position).getTitle());
            startActivity(DetailBookActivity.class, b);

        }

    }

    /**
     * Reports a view of the book to the server; the result is only logged, with "status" equal to
     * "SUCCESS" logging the server's message, and a malformed reply only prints its stack trace.
     */
    private void countViewBook(String id) {
        ModelManager.getCountViewBook(getActivity(), id, true,
                new ModelManagerListener() {

                    @Override
                    public void onSuccess(Object object) {
                        String strJson = (String) object;
                        try {
                            JSONObject json = new JSONObject(strJson);
                            if (json.getString("status").equals("SUCCESS")) {
                                Log.e(TAG, json.getString("message"));
                            } else {
                                Log.e(TAG, "Échouer");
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

    ProgressDialog pDialog;

    /**
     * Dismisses and drops the progress dialog if one is set, so it does not stay attached to an
     * activity being destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    /**
     * Only visibility changes; both widgets keep their adapters and data, so switching layout
     * sends no request.
     */
    public void updateShowView(boolean isGridView) {
        HomeFragment.isGridView = isGridView;
        if (isGridView) {
            mListView.setVisibility(View.GONE);
            mGridView.setVisibility(View.VISIBLE);
        } else {
            mGridView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * isRefresh tells a first-page load from a next-page load, so a failure can roll currentPage
     * back; mode is not read, because the callbacks use the field currentView.
     */
    private void setData(boolean isRefresh, final int mode) {
        if (NetworkUtil.checkNetworkAvailable(self)) {
            if (hasMoreData) {
                lblTitle.setText(self.getString(R.string.menuHome));
                // Always asks for currentPage, which the caller has already set to 1 for a refresh
                // or advanced for a next page.
                ModelManager.getLastChaptersBook(self, currentPage, true,
                        new ModelManagerListener() {

                            @Override
                            public void onSuccess(Object object) {
                                String json = (String) object;
                                ArrayList<Book> arr = ParserUtility
                                        .parseListNewBooks(json);
                                // Each response replaces totalPage, so the pull-up limit follows
                                // the latest count reported by the server.
                                totalPage = ParserUtility.getTotalBookPage(json);
                                // Appending lets pages add up; a refresh relies on the pull-down
                                // listener or checkData having emptied the list first.
                                arrBooks.addAll(arr);
                                // The empty label follows the total list size after appending, so
                                // an empty later page leaves it hidden once earlier books are
                                // shown.
                                if (arrBooks.size() < 1) {
                                    mLblNoChappters.setVisibility(View.VISIBLE);
                                } else {
                                    mLblNoChappters.setVisibility(View.GONE);
                                }
                                // Every book in the list is checked, not only the new page, and a
                                // book is inserted only if its id is not already stored, so repeat
                                // loads do not add duplicates.
                                for (int i = 0; i < arrBooks.size(); i++) {
                                    if (!DatabaseUtility.checkBookExists(
                                            self, arrBooks.get(i).getId())) {
                                        DatabaseUtility.insertBook(self,
                                                arrBooks.get(i));
                                    }
                                }

                                grv_adapter.notifyDataSetChanged();
                                lsv_adapter.notifyDataSetChanged();

                                // Ends the spinner of the widget that started the load, leaving
                                // the other widget's state unchanged.
                                switch (currentView) {
                                    case LIST_VIEW:
                                        mListView.onRefreshComplete();
                                        break;
                                    case GRID_VIEW:
                                        mGridView.onRefreshComplete();
                                        break;
                                    default:
                                        mListView.onRefreshComplete();
                                        mGridView.onRefreshComplete();
                                        break;
                                }

                            }

                            @Override
                            public void onError(VolleyError error) {
                                // Rolls back a failed next-page request: if page 3 fails,
                                // currentPage returns to 2, so the next pull-up asks for page 3
                                // again.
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
                                        mListView.onRefreshComplete();
                                        mGridView.onRefreshComplete();
                                        break;
                                }

                            }
                        });
            } else {
                // The Handler uses the calling thread's Looper; the one-second delay keeps the
                // refresh spinner up briefly before the toast appears and the spinner is stopped.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        Toast.makeText(self,
                                self.getString(R.string.more_data), Toast.LENGTH_SHORT)
                                .show();
                        switch (currentView) {
                            case LIST_VIEW:
                                Log.e("LIST_VIEW", "LIST_VIEW");
                                mListView.onRefreshComplete();
                                break;
                            case GRID_VIEW:
                                mGridView.onRefreshComplete();
                                break;
                        }
                    }
                }, 1000);

            }
        } else {
            // Offline, a next-page attempt is rolled back the same way, and both spinners are
            // stopped because it is not tracked which one is active.
            if (!isRefresh) {
                currentPage--;
            }
            mLblNoChappters.setVisibility(View.VISIBLE);
            mLblNoChappters.setText(getString(R.string.no_network));
            mGridView.onRefreshComplete();
            mListView.onRefreshComplete();

        }
    }

    /**
     * Refreshes both widgets from arrBooks, used after the list is cleared on a pull-down.
     */
    public void updateContent() {
        grv_adapter.notifyDataSetChanged();
        lsv_adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v == btnSearch) {
            startActivity(SearchActivity.class);
        } else if (v == btnChange) {
            // Flips the static layout flag, so the choice also applies to later instances of this
            // fragment.
            isGridView = !isGridView;
            updateShowView(isGridView);
        }

    }

    /**
     * Starts the activity with the extras attached, then sets the slide animation, which has to be
     * called right after startActivity to apply to that transition.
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

    /**
     * Index into arrBooks of the book waiting for payment, written together with
     * GlobalValue.bookWaitPurcharse before the purchase screen opens.
     */
    int positionBookWaitPurcharse = 0;

    /**
     * On RESULT_OK with a confirmation, orders the stored book on the server for the logged-in
     * user, quantity "1", at the book's price; on success it marks the book purchased and opens
     * it. Cancellation and result code 2 only show a toast.
     */
    @Override
    public void onSuccess(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            PaymentConfirmation confirm =
                    data.getParcelableExtra("com.paypal.android.sdk.paymentConfirmation");
            if (confirm != null) {
                try {
                    // toString(4) can throw JSONException, which is why the order request sits
                    // inside the try block.
                    Log.i("paymentExample", "Paiement OK. Réponse :" + confirm.toJSONObject().toString(4));

                    String userId = MySharedPreferences.getInstance(getContext()).getUserLogin().getId();
                    ModelManager.orderBook(getContext(), userId, "" + GlobalValue.bookWaitPurcharse.getBookId()
                            , "1", GlobalValue.bookWaitPurcharse.getPrice(), true, new ModelManagerListener() {
                        @Override
                        public void onError(VolleyError error) {
                            Log.e("ORDER_SERVER", String.valueOf(error.getMessage()));
                            showToast("Il y a une erreur!");
                        }

                        @Override
                        public void onSuccess(Object object) throws JSONException {
                            if (ParserUtility.getStatus(object.toString())) {
                                showToast("Paiement effectué avec succès!");
                                // bookWaitPurcharse is the same object taken from arrBooks, so
                                // this marks the list entry as purchased, and later taps open it
                                // directly.
                                GlobalValue.bookWaitPurcharse.setIsPurchased(true);
                                goToDetail(positionBookWaitPurcharse);
                            }
                            Log.e("ORDER_SERVER", object.toString());
                        }
                    });
                } catch (JSONException e) {
                    Log.e("paymentExample", "une erreur extrêmement improbable s'est produite: ", e);
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            showToast("Annulé!");
            Log.e("paymentExample", "L'utilisateur a annulé.");
        } else if (resultCode == 2) {
            // Invalid payment extras
            showToast("Il y a une erreur!");
            Log.e("paymentExample", "Un paiement invalide a été soumis. S'il vous plaît voir les docs.");
        }
    }

    /**
     * Uses getContext, so it only works while the fragment is attached.
     */
    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

}
