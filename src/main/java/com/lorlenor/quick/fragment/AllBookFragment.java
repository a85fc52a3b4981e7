/*
 * Shows the server's book catalogue, page by page, in a pull-to-refresh grid or list that share
 * one list of books. Pulling down clears the list and reloads page 1, and pulling up asks for the
 * next page until the page count from the server is passed. setData makes each request through
 * ModelManager.getBooks, appends the parsed books, notifies both adapters and stops the refresh
 * spinner of the view named by currentView. Tapping a book reports a view, stores the book in
 * GlobalValue and opens the chapter screen with its id and title.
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
public class AllBookFragment extends Fragment implements View.OnClickListener {
	private static String TAG = "AllBookFragment";
	
	private Activity self;
	//Top
	private ImageView btnTopMenu, btnSearch, btnChange;
	private TextView lblTitle, mLblNoChappters;	
	
	/**
	 * Static, so the grid-or-list choice carries over to every instance of this fragment;
	 * btnChange flips it.
	 */
	public static boolean isGridView = true;
	private GridView grvBook;
	private ListView lsvBook;
	
	private BookGridviewAdapter grv_adapter;
	private BookListViewAdapter lsv_adapter;
	
	private PullToRefreshListView mListView;
	private PullToRefreshGridView mGridView;
	
	
	public static AllBookFragment newInstance() {
	    Bundle args = new Bundle();
	    AllBookFragment fragment = new AllBookFragment();
	    fragment.setArguments(args);
	    return fragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);
		// currentView records which pull view started the last request, so that view's spinner is
		// the one stopped.
		currentView = GRID_VIEW;
		
		self = getActivity();		
		// Both adapters wrap this same list object, so it is cleared and appended to but never
		// replaced.
		arrBooks = new ArrayList<Book>();
		
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.fragment_list_book, container, false);
		
		// Above API level 9, the thread policy is swapped for one that permits every operation on
		// the main thread.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		
		initUI(view);
		initControl();
		
		// Paging restarts only when no books are held yet, so a recreated view keeps its loaded
		// books and the page it reached.
		if(arrBooks.isEmpty()) {
			hasMoreData = true;
			currentPage = 1;
			setData(true,currentView);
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
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden) {
			if(NetworkUtil.checkNetworkAvailable(getContext())){
				GlobalValue.checkDevice(getContext());
				
			}
		}
	}
	
	private void initUI(View view) {
		lblTitle = (TextView)view.findViewById(R.id.lblTopTitle);
		btnTopMenu = (ImageView)view.findViewById(R.id.btnTopLeft);
		btnSearch = (ImageView) view.findViewById(R.id.btnTopRight);
		btnChange = (ImageView) view.findViewById(R.id.btnChange);
		
		mGridView = (PullToRefreshGridView)view.findViewById(R.id.grvBook);
		mListView = (PullToRefreshListView)view.findViewById(R.id.lsvBook);
		mLblNoChappters = (TextView)view.findViewById(R.id.lblNoChappers);
		
		// Adapters and item listeners go on the inner GridView and ListView, while refresh
		// listeners and spinners belong to the pull-to-refresh wrappers.
		lsvBook = mListView.getRefreshableView();
		grvBook = mGridView.getRefreshableView();
		
		mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Pull-down starts over: it sets hasMoreData back to true, returns to page 1 and
				// empties the list, and the adapters are notified before the request so the old
				// books vanish at once.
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
				
				// The page is advanced before the check: with totalPage 3 and currentPage 3, it
				// becomes 4, which is greater than 3, so hasMoreData turns false and setData ends
				// the pull with a toast instead of a request.
				currentPage++;
				if(currentPage>totalPage)
					hasMoreData = false;
				setData(false, currentView);
			}
		});
		
		// Same paging rules as the grid listener, with LIST_VIEW recorded so the list's spinner is
		// stopped.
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
				currentPage++;
				if(currentPage>totalPage)
					hasMoreData = false;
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
	
	private ArrayList<Book> arrBooks;
		
	private void setGridView() {
		//grid

		grv_adapter = new BookGridviewAdapter(self, arrBooks);
		grvBook.setAdapter(grv_adapter);

		grvBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position_book, long id) {
				// Grid positions index arrBooks directly, since the grid has no header row.
				countViewBook(arrBooks.get(position_book).getId());
				GlobalValue.book = arrBooks.get(position_book);
				GlobalValue.imagebook = arrBooks.get(position_book).getImage();

				Bundle b = new Bundle();
				b.putString("bookId", arrBooks.get(position_book).getId());
				b.putString("title", arrBooks.get(position_book).getTitle());
				startActivity(ListChapterAndOverviewActivity.class, b);
				
			}
		});

		lsv_adapter = new BookListViewAdapter(self, arrBooks);
		lsvBook.setAdapter(lsv_adapter);
		lsvBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the list view's first row is the pull-to-refresh header
				countViewBook(arrBooks.get(position - 1).getId());
				GlobalValue.book = new Book();
				GlobalValue.book = arrBooks.get(position - 1);
				GlobalValue.imagebook = arrBooks.get(position - 1).getImage();
				Bundle b = new Bundle();
				b.putString("bookId", arrBooks.get(position-1).getId());
				b.putString("title", arrBooks.get(position-1).getTitle());
				startActivity(ListChapterAndOverviewActivity.class, b);
				
			}
		});
		// Shows whichever layout the static flag already holds, so a recreated fragment keeps the
		// last choice.
		updateShowView(isGridView);
	}
	
	private void countViewBook(String bookId) {
		// The response is only logged, so a failed or malformed count never blocks opening the
		// book.
		ModelManager.getCountViewBook(getActivity(), bookId, true, new ModelManagerListener() {
			
			@Override
			public void onSuccess(Object object) {
				
				String strJson = (String)object;
				
				try {
					JSONObject json = new JSONObject(strJson);
					// Only a status of exactly "SUCCESS" logs the server's message; any other
					// status logs "Fail".
					if(json.getString("status").equals("SUCCESS")) {
						Log.e(TAG, json.getString("message"));
					}else {
						Log.e(TAG, "Fail");						
					}	
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			
			@Override
			public void onError(VolleyError error) {
				ErrorNetworkHandler.processError(self, error);
			}
		});
	}
	private final int LIST_VIEW = 1;
	private final int GRID_VIEW = 2;
	private int currentView;
	
	/**
	 * Records the choice in the static flag and hides the other view; both views show the same
	 * books, so switching needs no reload.
	 */
	public void updateShowView(boolean show){
		isGridView = show;
		if(show){
			mListView.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);
		}else{
			mGridView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * currentPage is the 1-based page to fetch next, totalPage is taken from the latest successful
	 * response, and hasMoreData turns false once currentPage passes totalPage.
	 */
	private int currentPage = 1;
	private int totalPage;
	private boolean hasMoreData;
	
	//get data from server
	private void setData(boolean isRefresh, final int mode) {
		// There are three outcomes: no network shows a message, no more pages shows a toast, and
		// otherwise a request is made.
		if(NetworkUtil.checkNetworkAvailable(self)){
			
			if(hasMoreData) {
				lblTitle.setText(self.getString(R.string.menuAllBook));
			
				ModelManager.getBooks(self, currentPage, true, new ModelManagerListener() {
					
					@Override
					public void onSuccess(Object object) {
						
					    String json = (String) object;
					    // The same JSON string gives both this page's books and the total page
					    // count.
					    ArrayList<Book> arr = ParserUtility.parseListNewBooks(json);
					    
					    // totalPage is refreshed on every success, so a change in the server's
					    // count takes effect on the next pull-up.
					    totalPage = ParserUtility.getTotalBookPage(json);
					    
					    // Pages accumulate: each success appends to the list, and only pull-down
					    // clears it.
					    arrBooks.addAll(arr);
						mLblNoChappters.setVisibility(View.GONE);
						grv_adapter.notifyDataSetChanged();
						lsv_adapter.notifyDataSetChanged();
						
						// Only the view that started the request has an active spinner to stop.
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
						// A failed pull-up gives its page back, so the next pull asks for it again.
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
						ErrorNetworkHandler.processError(self, error);
					}
				});
			}else{
				// currentPage stays past totalPage and goes up again on each further pull-up; only
				// a pull-down sets hasMoreData back to true.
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
		}else{
			// The message shows over the chosen view, which stays up so that a pull can retry.
			if (!isRefresh)
				currentPage--;
			// Both spinners are stopped because this branch does not check which view started the
			// pull.
			mLblNoChappters.setText(getString(R.string.no_network));
			mLblNoChappters.setVisibility(View.VISIBLE);
			mGridView.onRefreshComplete();
			mListView.onRefreshComplete();
		}
	}
	
	/**
	 * Called after the shared list is cleared, so both views redraw from the same data.
	 */
	public void updateContent(){
		grv_adapter.notifyDataSetChanged();
		lsv_adapter.notifyDataSetChanged();
	}
	
	
	@Override
	public void onClick(View v) {
		// Views are matched by identity, and btnChange flips the layout and applies it at once.
		if(v == btnSearch)
			startActivity(SearchActivity.class);
		else if(v == btnChange){
			isGridView = !isGridView;
			updateShowView(isGridView);
		}
			
	}
	
	/**
	 * Opens the activity with the bundle as extras; the slide animation is set right after
	 * startActivity so it applies to that transition.
	 */
	private void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(self, cls);
        intent.putExtras(bundle);
        startActivity(intent);
        self.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }
	
	/**
	 * Same as the overload above, but with no extras.
	 */
	private void startActivity(Class<?> cls) {
		Intent intent = new Intent(self, cls);
		startActivity(intent);
		self.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}
}
