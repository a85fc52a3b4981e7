/*
 * Shows the user's bookmarked books in a pull-to-refresh grid and a pull-to-refresh list, which
 * share one book list, with only one of them visible at a time as chosen by the static isGridView
 * flag. onCreateView builds both widgets, attaches adapters over that shared list, and loads data
 * through setData if the list is empty. onResume reloads when the static bookmarkChanged flag is
 * true. Pull-down resets paging and replaces the list, while pull-up advances the page and
 * appends. Tapping a book fetches its chapters and opens DetailBookActivity at the bookmarked
 * chapter.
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
import com.lorlenor.quick.activity.DetailBookActivity;
import com.lorlenor.quick.adapter.BookGridviewAdapter;
import com.lorlenor.quick.adapter.BookListViewAdapter;
import com.lorlenor.quick.config.GlobalValue;
import com.lorlenor.quick.database.DatabaseUtility;
import com.lorlenor.quick.modelmanager.ErrorNetworkHandler;
import com.lorlenor.quick.modelmanager.ModelManager;
import com.lorlenor.quick.modelmanager.ModelManagerListener;
import com.lorlenor.quick.modelmanager.ParserUtility;
import com.lorlenor.quick.object.Book;
import com.lorlenor.quick.object.Chapter;
import com.lorlenor.quick.pulltorefresh.library.PullToRefreshBase;
import com.lorlenor.quick.pulltorefresh.library.PullToRefreshGridView;
import com.lorlenor.quick.pulltorefresh.library.PullToRefreshListView;
import com.lorlenor.quick.util.NetworkUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class BookMarkFragment extends Fragment implements View.OnClickListener {
	private static String TAG = "BookmarkFragment";

	/**
	 * Static, so the grid or list choice carries over to every later instance of this fragment and
	 * is restored by updateShowView when the view is built.
	 */
	public static boolean isGridView = true;
	private final int LIST_VIEW = 1;
	private final int GRID_VIEW = 2;
	/**
	 * Records which widget started the last refresh, so the result handlers in setData end the
	 * spinner on that widget only.
	 */
	private int currentView;

	/**
	 * Public and static; when onResume finds it true, it clears the flag and reloads from page 1.
	 */
	public static boolean bookmarkChanged = false;
	private ImageView btnTopMenu, btnChange;
	private PullToRefreshGridView mGridView;

	private PullToRefreshListView mListView;
	private ArrayList<Book> arrBooks;
	private BookGridviewAdapter grv_adapter;

	private BookListViewAdapter lsv_adapter;
	private GridView grvBook;
	private ListView lsvBook;
	private TextView mLblNoChappters;
	private Activity self;
	/**
	 * Once false, setData sends no request and only shows the more_data toast.
	 */
	private boolean hasMoreData;
	/**
	 * Pull-up compares currentPage with totalPage, which setData sets from each response; for
	 * example, with totalPage 3 and currentPage 3, a pull-up makes currentPage 4, and 4 > 3 turns
	 * hasMoreData off.
	 */
	private int totalPage = 1, currentPage = 1;

	public BookMarkFragment() {
	}

	public static BookMarkFragment newInstance() {
		Bundle args = new Bundle();
		BookMarkFragment fragment = new BookMarkFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
		currentView = GRID_VIEW;
		// Cached here and used as the Context for adapters, network checks, database calls and
		// starting activities.
		self = getActivity();
		arrBooks = new ArrayList<Book>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list_book, container,
				false);
		// Relaxes the thread policy to permit all operations on this thread, so StrictMode does
		// not flag disk or network work done from here.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		currentView = GRID_VIEW;
		initUI(view);
		initControl();
		hasMoreData = true;
		checkData();
		return view;
	}

	/**
	 * arrBooks is created in onCreate, so a view rebuilt for the same fragment instance keeps its
	 * books and skips this load.
	 */
	private void checkData() {
		if (arrBooks.isEmpty()) {
			setData(true, currentPage);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (bookmarkChanged) {
			hasMoreData = true;
			currentPage = 1;
			bookmarkChanged = false;
			setData(true, currentPage);
		}
	}

	/**
	 * Runs only when the fragment becomes visible again and the network is available.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			if (NetworkUtil.checkNetworkAvailable(getContext()))
				GlobalValue.checkDevice(getContext());
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.main_menu_only_search, menu);
	}

	private void initUI(View view) {
		btnTopMenu = (ImageView) view.findViewById(R.id.btnTopLeft);
		btnChange = (ImageView) view.findViewById(R.id.btnChange);

		mGridView = (PullToRefreshGridView) view.findViewById(R.id.grvBook);
		mListView = (PullToRefreshListView) view.findViewById(R.id.lsvBook);
		mLblNoChappters = (TextView) view.findViewById(R.id.lblNoChappers);
		// The label starts with the bookmark_empty text, but checkNoData and the offline branch of
		// setData later overwrite it.
		mLblNoChappters.setText(getString(R.string.bookmark_empty));

		ImageView btnSearch = (ImageView) view.findViewById(R.id.btnTopRight);
		// Hides the top-right button in this layout; the search entry comes from the options menu
		// inflated in onCreateOptionsMenu.
		btnSearch.setVisibility(View.GONE);
		btnSearch.setVisibility(View.GONE);

		lsvBook = mListView.getRefreshableView();
		grvBook = mGridView.getRefreshableView();

		mGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Resets paging so setData clears the list and loads from page 1.
						currentView = GRID_VIEW;
						hasMoreData = true;
						totalPage = 1;
						currentPage = 1;
						setData(true, currentPage);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						currentView = GRID_VIEW;
						currentPage++;
						if (currentPage > totalPage) {
							hasMoreData = false;
						}
						setData(false, currentPage);
					}
				});

		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						currentView = LIST_VIEW;
						hasMoreData = true;
						currentPage = 1;
						totalPage = 1;
						setData(true, currentPage);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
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
		btnChange.setOnClickListener(this);
		setGridView();
	}

	private void setGridView() {
		// Both adapters wrap the same arrBooks instance, so one change to that list feeds both the
		// grid and the list.
		grv_adapter = new BookGridviewAdapter(self, arrBooks);
		grvBook.setAdapter(grv_adapter);
		grvBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				goToDetail(position);
			}
		});

		lsv_adapter = new BookListViewAdapter(self, arrBooks);
		lsvBook.setAdapter(lsv_adapter);
		lsvBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// the list view has a header row, so positions are shifted by one
				goToDetail(position - 1);
			}
		});
		// Applies the static flag's current value, so a new view opens in the mode last chosen.
		updateShowView(isGridView);
	}

	/**
	 * Receives the position from the grid as is and from the list minus one. The method logs a
	 * view count, stores the book in GlobalValue, and then fetches its chapters before it opens
	 * the detail screen.
	 */
	private void goToDetail(final int position) {
		String bookId = arrBooks.get(position).getId();
		this.countViewBook(bookId);
		GlobalValue.book = arrBooks.get(position);
		GlobalValue.imagebook = arrBooks.get(position).getImage();
		if (NetworkUtil.checkNetworkAvailable(self)) {
			ModelManager.getListChapterByBookId(self, Integer.toString(arrBooks.get(position).getBookId()),0, true, new ModelManagerListener() {
				@Override
				public void onSuccess(Object object) {
					String json = (String) object;
					ArrayList<Chapter> arr =  ParserUtility.parseListChapters(json);
					// Finds the chapter whose id equals the book's chapterId as a string and falls
					// back to index 0. For example, with chapter ids "5", "7" and "9" and
					// chapterId 7, the index is 1, which is passed on as pageIndex "1".
					int possitionBookmark = 0;
					GlobalValue.book.getChapterId();
					for (int j = 0; j < arr.size(); j++) {
						if(arr.get(j).getId().equals(""+GlobalValue.book.getChapterId())){
							possitionBookmark=j;
							break;
						}
					}
					// Replaces the shared chapter list in place, so readers holding
					// GlobalValue.arrChapter see the new book's chapters.
					GlobalValue.arrChapter.clear();
					GlobalValue.arrChapter.addAll(arr);
					GlobalValue.currentChapter =GlobalValue.arrChapter.get(possitionBookmark);
					Bundle b = new Bundle();
					b.putString("bookTitle", arrBooks.get(position).getTitle());
					b.putString("pageIndex",""+possitionBookmark);
					startActivity(DetailBookActivity.class,b);
				}

				@Override
				public void onError(VolleyError error) {
					ErrorNetworkHandler.processError(getActivity(), error);
				}
			});
		} else {
			showToast(getString(R.string.no_network));
		}

	}

	/**
	 * Requests a view count for the book without waiting on the result. It logs the server message
	 * only when status equals "SUCCESS", and JSON parse errors go to the stack trace.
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
	 * Also writes the static flag, so calls from outside this class change the saved mode as well.
	 */
	public void updateShowView(boolean isGridView) {
		BookMarkFragment.isGridView = isGridView;
		if (isGridView) {
			mListView.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);
		} else {
			mGridView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * isRefresh is true for the first load, onResume and pull-down, and then the list is cleared
	 * before new results are added. Pull-up passes false, so results are appended. Every branch
	 * ends the refresh spinner, so the widget never stays stuck loading.
	 */
	private void setData(final boolean isRefresh, int mode) {
		if (NetworkUtil.checkNetworkAvailable(self)) {
			if (hasMoreData) {
				ModelManager.getBookmark(self, true, new ModelManagerListener() {
					@Override
					public void onError(VolleyError error) {
						checkNoData();
						// Ending the refresh is posted to this thread's looper rather than called
						// directly.
						switch (currentView) {
							case LIST_VIEW:
								new android.os.Handler()
										.post(new Runnable() {
											@Override
											public void run() {
												mListView
														.onRefreshComplete();
											}
										});
								break;
							case GRID_VIEW:
								new android.os.Handler()
										.post(new Runnable() {
											@Override
											public void run() {
												mGridView
														.onRefreshComplete();
											}
										});
								break;
							default:
								new android.os.Handler()
										.post(new Runnable() {
											@Override
											public void run() {
												mListView
														.onRefreshComplete();
												mGridView
														.onRefreshComplete();
											}
										});
								break;
						}
					}

					@Override
					public void onSuccess(Object object) {
						String json = (String) object;
						ArrayList<Book> arr = ParserUtility
								.parseListBookmark(json);
						if (isRefresh) {
							arrBooks.clear();
						}
						arrBooks.addAll(arr);
						// Stored for the next pull-up, which uses it to decide whether more pages
						// remain.
						totalPage = ParserUtility.getTotalBookPage(json);

						if (arrBooks.size() < 1) {
							mLblNoChappters.setVisibility(View.VISIBLE);
						} else {
							mLblNoChappters.setVisibility(View.GONE);
						}

						// cache bookmarked books locally
						for (int i = 0; i < arrBooks.size(); i++) {
							if (!DatabaseUtility.checkBookExists(
									self, arrBooks.get(i).getId())) {
								DatabaseUtility.insertBook(self,
										arrBooks.get(i));
							}
						}

						// Both adapters are notified so that the hidden widget is also current
						// when the user toggles the view.
						grv_adapter.notifyDataSetChanged();
						lsv_adapter.notifyDataSetChanged();
						checkNoData();

						switch (currentView) {
							case LIST_VIEW:
								new android.os.Handler()
										.post(new Runnable() {
											@Override
											public void run() {
												mListView
														.onRefreshComplete();
											}
										});
								break;
							case GRID_VIEW:
								new android.os.Handler()
										.post(new Runnable() {
											@Override
											public void run() {
												mGridView
														.onRefreshComplete();
											}
										});
								break;
							default:
								new android.os.Handler()
										.post(new Runnable() {
											@Override
											public void run() {
												mListView
														.onRefreshComplete();
												mGridView
														.onRefreshComplete();
											}
										});
								break;
						}

					}
				});
			} else {
				// This branch runs when a pull-up has gone past totalPage. After 1000 ms it shows
				// the more_data toast and stops the spinner, and because the switch has no
				// default, only the widget named by currentView is stopped.
				new android.os.Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(self,
								self.getString(R.string.more_data),
								Toast.LENGTH_SHORT).show();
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
			// Offline: the label shows no_network and both widgets stop refreshing, since it is
			// not known which one started.
			mLblNoChappters.setVisibility(View.VISIBLE);
			mLblNoChappters.setText(getString(R.string.no_network));
			mGridView.onRefreshComplete();
			mListView.onRefreshComplete();
		}
	}

	@Override
	public void onClick(View v) {
		// Flips the static mode and shows the other widget; a tap on any other view changes
		// nothing here.
		if (v == btnChange) {
			isGridView = !isGridView;
			updateShowView(isGridView);
		}
	}

	/**
	 * Starts the activity with the given extras and applies the slide-left transition, which
	 * goToDetail uses to pass bookTitle and pageIndex.
	 */
	private void startActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(self, cls);
		intent.putExtras(bundle);
		startActivity(intent);
		self.overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_left);
	}

	/**
	 * Same as the overload above, without extras.
	 */
	private void startActivity(Class<?> cls) {
		Intent intent = new Intent(self, cls);
		startActivity(intent);
		self.overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_left);
	}

	public void showToast(String message) {
		Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Sets the label text to no_data whenever the list is empty, replacing the bookmark_empty text
	 * set in initUI.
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
