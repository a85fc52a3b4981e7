/*
 * Shows the signed-in user's ordered books as a paged grid or list and opens a book's chapters
 * when one is tapped. Both pull-to-refresh views share one arrBooks list, with one adapter for
 * each view. Pulling down clears the list and loads page 1. Pulling up asks for the next page
 * until it passes totalPage. setData sends the request, and its callbacks append the results,
 * finish the active view's refresh spinner through currentView, and update the empty or no-network
 * label. The grid or list choice is kept in a static flag and toggled by btnChange.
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
public class MyOrderFragment extends Fragment implements View.OnClickListener {
	private static String TAG = MyOrderFragment.class.getSimpleName();
	private Activity self;
	private TextView mLblNoChappters;
	private TextView lblTitle;
	private ImageView btnTopMenu, btnSearch;
	private ListView lsvBook;
	private GridView grvBook;
	private PullToRefreshGridView mGridView;
	private PullToRefreshListView mListView;
	private BookGridviewAdapter grv_adapter;
	private BookListViewAdapter lsv_adapter;
	/**
	 * Static, so the grid or list choice is shared by every instance and survives recreating the
	 * fragment; updateShowView writes it and onClick flips it.
	 */
	public static boolean isGridView = true;
	private ArrayList<Book> arrBooks;
	private ImageView btnChange;
	/**
	 * currentPage is the page last requested. totalPage comes from the latest reply, and
	 * hasMoreData is cleared once a pull-up passes totalPage.
	 */
	private int currentPage = 1;
	private int totalPage;
	/**
	 * Holds LIST_VIEW or GRID_VIEW for the view that started the current load, so the callbacks
	 * know which spinner to stop.
	 */
	private int currentView;
	private boolean hasMoreData;
	private final int LIST_VIEW = 1;
	private final int GRID_VIEW = 2;

	/**
	 * Arguments are attached empty; nothing in this class reads them.
	 */
	public static MyOrderFragment newInstance() {
		Bundle args = new Bundle();
		MyOrderFragment fragment = new MyOrderFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
		// The grid is the initial target for the first load's refresh completion.
		currentView = GRID_VIEW;
		self = getActivity();
		arrBooks = new ArrayList<Book>();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Whenever the fragment is shown again while online, GlobalValue.checkDevice is called.
		if (!hidden && NetworkUtil.checkNetworkAvailable(getContext())) {
			GlobalValue.checkDevice(getContext());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list_book, container, false);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		initUI(view);
		initControl();
		// Paging restarts only while the list is still empty, so a recreated view keeps its list
		// and the page it reached rather than reloading.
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
		inflater.inflate(R.menu.main_menu_only_search, menu);
	}

	private void initUI(View view) {
		lblTitle = (TextView) view.findViewById(R.id.lblTopTitle);
		btnTopMenu = (ImageView) view.findViewById(R.id.btnTopLeft);
		btnSearch = (ImageView) view.findViewById(R.id.btnTopRight);
		btnSearch.setVisibility(View.GONE);
		btnChange = (ImageView) view.findViewById(R.id.btnChange);
		mGridView = (PullToRefreshGridView) view.findViewById(R.id.grvBook);
		mListView = (PullToRefreshListView) view.findViewById(R.id.lsvBook);
		mLblNoChappters = (TextView) view.findViewById(R.id.lblNoChappers);

		// Adapters and item listeners go on the inner GridView and ListView, not on the
		// pull-to-refresh wrappers.
		lsvBook = mListView.getRefreshableView();
		grvBook = mGridView.getRefreshableView();

		mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				currentView = GRID_VIEW;
				hasMoreData = true;
				currentPage = 1;
				// Both adapters are notified because they wrap the same arrBooks list that was
				// just emptied.
				arrBooks.clear();
				grv_adapter.notifyDataSetChanged();
				lsv_adapter.notifyDataSetChanged();
				setData(true, currentView);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				currentView = GRID_VIEW;
				// With totalPage 3 and currentPage 3, a pull-up makes currentPage 4 and clears
				// hasMoreData, so setData shows the more_data toast instead of requesting.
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
				// setData never reads its mode argument; it relies on currentView, which was set
				// just above.
				setData(true, currentPage);

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				currentView = LIST_VIEW;
				currentPage++;
				if (currentPage > totalPage) {
					hasMoreData = false;

				}
				setData(false, currentPage);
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
		// Both adapters get the same arrBooks instance, so any add or clear shows up in whichever
		// view is visible once it is notified.
		grv_adapter = new BookGridviewAdapter(self, arrBooks);
		grvBook.setAdapter(grv_adapter);

		grvBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The view count is sent, and its reply is only logged. The selected book and its
				// image also go into static GlobalValue fields, next to the bookId and title
				// extras.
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

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are offset by one from arrBooks indices, so position 1 maps to
				// arrBooks.get(0).
				countViewBook(arrBooks.get(position - 1).getId());
				GlobalValue.book = new Book();
				GlobalValue.book = arrBooks.get(position - 1);
				GlobalValue.imagebook = arrBooks.get(position - 1).getImage();
				Bundle b = new Bundle();
				b.putString("bookId", arrBooks.get(position - 1).getId());
				b.putString("title", arrBooks.get(position - 1).getTitle());
				startActivity(ListChapterAndOverviewActivity.class, b);
			}
		});

		// Applies the stored static choice, so a recreated view opens in the layout last picked.
		updateShowView(isGridView);
	}

	private void countViewBook(String id) {
		ModelManager.getCountViewBook(getActivity(), id, true, new ModelManagerListener() {

			@Override
			public void onSuccess(Object object) {
				String strJson = (String) object;
				JSONObject json;
				try {

					json = new JSONObject(strJson);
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
	 * Sets the static flag as well as visibility, so a call from outside also changes the mode
	 * that is remembered.
	 */
	public void updateShowView(boolean isGridView) {
		MyOrderFragment.isGridView = isGridView;
		if (isGridView) {
			mListView.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);
		} else {
			mGridView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * isRefresh tells a pull-down or first load apart from a pull-up, so that a failed pull-up can
	 * step currentPage back to the last page that loaded.
	 */
	private void setData(boolean isRefresh, int mode) {
		if (NetworkUtil.checkNetworkAvailable(self)) {
			if (hasMoreData) {
				lblTitle.setText(self.getString(R.string.menuMyOrder));
				// Requests whatever currentPage holds now; the caller has already reset it or
				// advanced it.
				ModelManager.getMyOrder(self, currentPage, true, new ModelManagerListener() {
					@Override
					public void onSuccess(Object object) {
						String json = (String) object;
						ArrayList<Book> arr = ParserUtility.parseMyOrder(json);
						// totalPage is refreshed from every reply, so the pull-up limit follows
						// the latest count from the server.
						totalPage = ParserUtility.getTotalBookPage(json);
						// Results are appended. A refresh starts empty only because the pull-down
						// cleared the list first.
						arrBooks.addAll(arr);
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
						checkNoData();
					}

					@Override
					public void onError(VolleyError error) {
						// Undoes a pull-up's increment, so the next pull-up asks for the same page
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
							break;
						}
						checkNoData();
					}
				});
			} else {
				// Reached once a pull-up has passed totalPage. The spinner still has to be stopped
				// even though nothing is requested.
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
			// Offline shows the no-network message over the chosen layout, which stays up so that a
			// pull can retry.
			if (!isRefresh) {
				currentPage--;
			}
			mLblNoChappters.setVisibility(View.VISIBLE);
			mLblNoChappters.setText(getString(R.string.no_network));
			// Both views are completed because offline handling does not check which one started
			// the pull.
			mGridView.onRefreshComplete();
			mListView.onRefreshComplete();
		}

	}

	@Override
	public void onClick(View v) {
		// btnTopMenu is registered with this listener but matches neither branch, so its clicks do
		// nothing here.
		if (v == btnSearch)
			startActivity(SearchActivity.class);
		else if (v == btnChange) {
			isGridView = !isGridView;
			updateShowView(isGridView);
		}

	}

	/**
	 * Overloads that take a target class and apply the slide animation. The call inside them goes
	 * to the Fragment's own startActivity(Intent).
	 */
	private void startActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(self, cls);
		intent.putExtras(bundle);
		startActivity(intent);
		self.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	private void startActivity(Class<?> cls) {
		Intent intent = new Intent(self, cls);
		startActivity(intent);
		self.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	/**
	 * Runs after each reply, successful or not, and replaces any no-network text with no_data when
	 * the list is empty.
	 */
	private void checkNoData() {
		if (arrBooks.size() == 0) {
			mLblNoChappters.setVisibility(View.VISIBLE);
			mLblNoChappters.setText(R.string.no_data);
		} else {
			mLblNoChappters.setVisibility(View.GONE);
		}
	}

}
