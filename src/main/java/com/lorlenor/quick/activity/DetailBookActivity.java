/*
 * Shows one chapter of the current book at a time, working from shared GlobalValue state:
 * arrChapter holds the chapter list, book the book, and currentChapter the chapter on screen.
 * onCreate finds the views and wires the click and player listeners. initData then reads the
 * launching Intent and calls updateTab and updateSelectedTab, which choose a content fragment by
 * chapter type, set up the native video player or the WebView fallback, and refresh the paging
 * buttons. Each navigation click first checks that the book is free, purchased, or that the target
 * chapter is a preview; otherwise it offers a purchase dialog, and the payment result comes back
 * through onActivityResult. Bookmarks are toggled locally and sent to the server, and leaving the
 * screen records history and stops the Mp3Service.
 */
package com.lorlenor.quick.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.lorlenor.quick.R;
import com.lorlenor.quick.config.GlobalValue;
import com.lorlenor.quick.database.DatabaseUtility;
import com.lorlenor.quick.fragment.BookMarkFragment;
import com.lorlenor.quick.fragment.ContentFragment;
import com.lorlenor.quick.fragment.EpubViewFragment;
import com.lorlenor.quick.fragment.FragmentCustomContent;
import com.lorlenor.quick.fragment.ImageAndTextFragment;
import com.lorlenor.quick.fragment.ListChapterFragment;
import com.lorlenor.quick.fragment.PDFViewFragment;
import com.lorlenor.quick.fragment.WebViewHTML5Fragment;
import com.lorlenor.quick.interfaces.PaypalResultInterface;
import com.lorlenor.quick.modelmanager.ErrorNetworkHandler;
import com.lorlenor.quick.modelmanager.ModelManager;
import com.lorlenor.quick.modelmanager.ModelManagerListener;
import com.lorlenor.quick.modelmanager.ParserUtility;
import com.lorlenor.quick.object.Chapter;
import com.lorlenor.quick.service.Constants;
import com.lorlenor.quick.service.GlobalFunctions;
import com.lorlenor.quick.service.Mp3Service;
import com.lorlenor.quick.service.PlayerListener;
import com.lorlenor.quick.util.FileUtility;
import com.lorlenor.quick.util.GoogleUtility;
import com.lorlenor.quick.util.ImageUtil;
import com.lorlenor.quick.util.Logger;
import com.lorlenor.quick.util.MySharedPreferences;
import com.lorlenor.quick.util.NetworkUtil;
import com.lorlenor.quick.widget.MediaController;
import com.lorlenor.quick.widget.VideoView;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;

import org.json.JSONException;

/**
 * The interface callbacks this class implements for prepared, completion and seek bar events are
 * empty. The real video handling is registered as anonymous listeners in initControl, and the seek
 * handling in onClick.
 */
@SuppressLint({ "NewApi", "NewApi", "NewApi", "NewApi", "NewApi",
		"NewApi" })
public class DetailBookActivity extends FragmentActivity implements
		View.OnClickListener, MediaPlayer.OnPreparedListener,
		android.media.MediaPlayer.OnCompletionListener,
		SeekBar.OnSeekBarChangeListener {
	private TextView lblTitle;
	private ImageView btnTopback;
	private TextView btnNext;
	private TextView btnPrevious;
	private TextView btnFirstPage;
	private TextView btnLastPage;
	private Activity self;
	private TextView lblPageNumber;
	private LinearLayout ll_header;
	private LinearLayout ll_footer;
	private Button btnFullScreen;
	private Button btnBookMark;
	private String bookTitle;
	// Index into GlobalValue.arrChapter of the chapter on screen. It is read from the "pageIndex"
	// extra and copied to ListChapterFragment.currentIndex when leaving.
	private int currentPage = 0;
	// layoutTv is the player area. Inside it, layoutMedia shows the VideoView and layoutWebView
	// shows the WebView fallback; the code toggles these two so that only one is visible.
	RelativeLayout layoutTv, layoutMedia, layoutWebView;
	private Button btnComment;
	private View progressBarTv;
	// Value of the "type" extra. When it is 1, the chapter is loaded from the database by
	// chapterId instead of being indexed in arrChapter.
	private int type = 0;
	private String chapterId;
	private String bookId;
	// True while the header and footer are shown and false in full screen, where Back restores the
	// bars instead of leaving. Only setHideChange writes it.
	private boolean checkFlag = true;
	// Last video path accepted by setVideo; setChanel loads it into the VideoView.
	private String currenUrl;
	private MediaController mVideoControllerView;

	private RelativeLayout layoutMp3;
	private TextView tvTimeCurren;
	private TextView tvTimeMax;

	// Taken from the "searchKey" extra, or empty when the extra is absent.
	private String searchKey;

	// Layout params changed when switching modes: normal mode uses 15 px margins, weight 5 and
	// height 0, while full screen uses zero margins.
	private LinearLayout.LayoutParams params;
	private String bookImage;

	private TextView lblPercent;
	private VideoView videoViewTv;
	private String TAG = "DetailBookActivity";
	private SeekBar seekBar;
	private Button btnPlayMp3;
	private WebView webView;

	public PaypalResultInterface resultInterface;

	// Listens for local "change" broadcasts and is registered only between onResume and onPause.
	// Each broadcast refreshes the play/pause icon and hands Mp3Service a new seek bar listener.
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setStateButtonPlay();
			updateSeekBar();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initUi must find the views before initControl attaches listeners to them.
		// initData calls initTabs, which needs both. updateScreenOn reads GlobalValue.preferences,
		// which initUi creates.
		super.onCreate(savedInstanceState);
		Vitamio.isInitialized(this);
		setContentView(R.layout.activity_book_detail);
		self = this;
		initUi();
		initControl();
		initData();
		GoogleUtility.initBannerAdsOnActivity(self, R.id.layoutAdmobBanner);
		GlobalValue.startPaypalService(self);
		updateScreenOn();
	}

	public void setPaypalResultInterface(PaypalResultInterface resultInterface) {
		this.resultInterface = resultInterface;
	}

	@Override
	protected void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mMessageReceiver, new IntentFilter("change"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
	}

	// Empty on purpose here; user seeks are handled by the listener that onClick installs on the
	// seek bar.
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onCompletion(
			android.media.MediaPlayer mp) {
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
	}

	// In full-screen mode (checkFlag false), Back only clears the fullscreen flag, restores params
	// and shows the header and footer, then returns. Otherwise it stops any playing video, stores
	// the page for ListChapterFragment and finishes. finish() does not end this method, so the
	// cleanup and saving below still run.
	@Override
	public void onBackPressed() {
		if (checkFlag == false) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			params.setMargins(15, 15, 15, 15);// Apply top parameters
											// (upper/below/right/left)
			params.weight = 5;// Height of the area
			params.height = 0;
			setHideChange(View.VISIBLE, true, params);
			return;
		} else {
			if (videoViewTv != null && videoViewTv.isPlaying()) {
				videoViewTv.stopPlayback();
			}
			ListChapterFragment.currentIndex = currentPage;
			finish();
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_right);
		}
		// The cache file is deleted only when the preference asks for it, and the target is the
		// cache path of the chapter currently shown.
		if (GlobalValue.preferences.isDeleteCache()) {
			FileUtility.deleteFileCache(GlobalValue.currentChapter
					.getCacheAttachedFileUrl());
		}
		webView.onPause();

		// Stops the audio service so that playback started from this screen ends along with it.
		GlobalFunctions.startMp3Service(this, Constants.STOP_MUSIC, 0);

		Chapter chapter = null;

		// Same lookup as updateTab: from the database by chapterId for type 1, otherwise
		// arrChapter at currentPage.
		if (type == 1) {
			chapter = DatabaseUtility.getChapterById(this, chapterId);
		} else {
			chapter = GlobalValue.arrChapter.get(currentPage);
		}

		// Chapters of type 3 are neither added to history nor stored in the chapter table. For
		// other types, a history row is added only when checkExistsBook returns false for this
		// book and chapter, and the chapter is inserted only if it is not already stored.
		if (chapter.getType() != 3) {
			if (!DatabaseUtility.checkExistsBook(this, chapter.getBookId(),
					chapter.getId())) {
				// Falls back to the title and image on GlobalValue.book when the Intent did not
				// supply them. The title is also replaced when empty; the image only when null.
				if (bookTitle == null || bookTitle.isEmpty()) {
					bookTitle = GlobalValue.book.getTitle();
				}

				if (bookImage == null) {
					bookImage = GlobalValue.book.getImage();
				}
				// image book
				DatabaseUtility.addHistory(this, chapter.getBookId(),
						currentPage, chapter.getId(), "", bookTitle,
						chapter.getTitle(), bookImage);
			}
			if (!DatabaseUtility.checkChapterExists(self, chapter.getId())) {
				DatabaseUtility.insertChapter(self, chapter);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches by comparing the clicked view against the stored views; each navigation
		// branch returns early.
		if (v == btnTopback) {
			onBackPressed();
			return;
		}
		// Every navigation click checks access to the target chapter. Access is allowed when the
		// book price is 0, the book is purchased, or the target chapter is a preview. Otherwise
		// the purchase dialog opens and currentPage is left unchanged.
		if (v == btnFirstPage) {
			if (GlobalValue.book.getPrice() == 0 || GlobalValue.book.isPurchased()
					|| GlobalValue.arrChapter.get(0).isPreview()) {
				currentPage = 0;
				changePage(currentPage);
			} else {
				showDialogPayKH("Acheter le cours pour afficher la premi\u00e8re le\u00e7on! S'il vous pla\u00eet");
			}
			
			return;
		}

		// Example: with currentPage 2, Previous moves to 1 if chapter 1 passes the access check.
		// At page 0 it reloads chapter 0 under the same check instead of going negative.
		if (v == btnPrevious) {
			if (currentPage > 0) {
				if (GlobalValue.book.getPrice() == 0 || GlobalValue.book.isPurchased()
						|| GlobalValue.arrChapter.get(currentPage - 1).isPreview()) {
					currentPage--;
					changePage(currentPage);
				} else {
					showDialogPayKH("Achetez le cours pour afficher cette le\u00e7on! S'il vous pla\u00eet");
				}
			} else {
				if (GlobalValue.book.getPrice() == 0 || GlobalValue.book.isPurchased()
						|| GlobalValue.arrChapter.get(0).isPreview()) {
					currentPage = 0;
					changePage(currentPage);
				} else {
					showDialogPayKH("Acheter le cours pour afficher la premi\u00e8re le\u00e7on! S'il vous pla\u00eet");
				}
			}
			return;
		}

		// On the last page, Next does not step past the end; it reloads the last chapter. For
		// example, with 5 chapters and currentPage 4 it calls changePage(4).
		if (v == btnNext) {
			if (currentPage < GlobalValue.arrChapter.size() - 1) {
				if (GlobalValue.book.getPrice() == 0|| GlobalValue.book.isPurchased() || GlobalValue.arrChapter
						.get(currentPage + 1).isPreview()) {
					currentPage++;
					changePage(currentPage);
				} else {
					showDialogPayKH("Achetez le cours pour afficher cette le\u00e7on! S'il vous pla\u00eet");
				}
			} else {
				if (GlobalValue.book.getPrice() == 0 || GlobalValue.book.isPurchased()
						|| GlobalValue.arrChapter.get(GlobalValue.arrChapter.size()-1)
								.isPreview()) {
					currentPage = (GlobalValue.arrChapter.size() - 1);
					changePage(currentPage);
				} else {
					showDialogPayKH("Acheter le cours pour afficher la derni\u00e8re le\u00e7on! S'il vous pla\u00eet");
				}

			}
			return;
		}

		if (v == btnLastPage) {
			if (GlobalValue.book.getPrice() == 0 || GlobalValue.book.isPurchased()
					|| GlobalValue.arrChapter
							.get(GlobalValue.arrChapter.size() - 1).isPreview()) {
				currentPage = (GlobalValue.arrChapter.size() - 1);
				changePage(currentPage);
			} else {
				showDialogPayKH("Acheter le cours pour afficher la derni\u00e8re le\u00e7on! S'il vous pla\u00eet");
			}
			return;
		}

		// Enters full screen: sets the window fullscreen flag, zeroes the margins, and hides the
		// header and footer through setHideChange. That sets checkFlag to false, so the next Back
		// leaves full screen first.
		if (v == btnFullScreen) {
			// enter full screen
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			params.setMargins(0, 0, 0, 0); // Apply top parameters
											// (upper/below/right/left)
			// Resize video
			setHideChange(View.GONE, false, params);
			return;
		}

		// Bookmark toggle. It finds the chapter the same way as updateTab, fills a missing title
		// or image from GlobalValue.book, flips the heart icon at once, then calls the server with
		// the same arguments for both add and remove.
		if (v == btnBookMark) {
			Chapter chapter = null;
			if (type == 1) {
				chapter = DatabaseUtility.getChapterById(this, chapterId);
			} else {
				chapter = GlobalValue.arrChapter.get(currentPage);
			}
			if (bookTitle == null || bookTitle.isEmpty()) {
				bookTitle = GlobalValue.book.getTitle();
			}
			if (bookImage == null) {
				bookImage = GlobalValue.book.getImage();
			}

			// Adding changes only the icon before the server call, while removing also deletes the
			// local bookmark row. If the server call fails, its onError resets the icon from
			// GlobalValue.listBookmarkByUser.
			if (!chapter.isBookMark(this)) {
				// Add bookmark
				updateBookMark(true);
				updateBookmarkServer(GlobalValue.book.getId(), chapter.getId(), ""+currentPage);
			} else {
				// Remove bookmark
				if (DatabaseUtility.removeBookMark(this, chapter.getBookId(),
						chapter.getId())) {
					updateBookMark(false);
				}
				updateBookMark(false);
				updateBookmarkServer(GlobalValue.book.getId(), chapter.getId(), ""+currentPage);
			}
			return;
		}

		if (v == btnComment) {
			// Audio is stopped before opening comments. The book and chapter ids come from
			// GlobalValue.currentChapter, not from the chapterId field.
			GlobalFunctions.startMp3Service(this, Constants.STOP_MUSIC, 0);
			Intent i = new Intent(this, CommentActivity.class);
			i.putExtra("bookId",
					GlobalValue.currentChapter.getBookId());
			i.putExtra("chapterId",
					GlobalValue.currentChapter.getId());
			i.putExtra("bookTitle", bookTitle);
			startActivity(i);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
		}

		if (v == btnPlayMp3) {
			onClickPlay();
		}

		// Reached by the comment and play buttons, which do not return early. It installs a new
		// seek listener that moves Mp3Service.mPlayer on user drags and again on release.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (fromUser)
					Mp3Service.mPlayer.seekTo(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Mp3Service.mPlayer.seekTo(seekBar.getProgress());
			}
		});

	}

	@Override
	@SuppressLint("NewApi")
	public void onWindowFocusChanged(boolean hasFocus) {
		// Records the screen size in GlobalValue on every focus change. setTvSize and
		// setWebviewSize read these values and retry while they are still 0.
		super.onWindowFocusChanged(hasFocus);
		WindowManager w = getWindowManager();
		// From Honeycomb on, the size comes from DisplayMetrics; older releases use the Display
		// width and height getters.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

			GlobalValue.screenHeight = displaymetrics.heightPixels;
			GlobalValue.screenWidth = displaymetrics.widthPixels;
		} else {
			Display d = w.getDefaultDisplay();
			GlobalValue.screenWidth = d.getWidth();
			GlobalValue.screenHeight = d.getHeight();
		}

		Logger.d("", "screenWidth: " + GlobalValue.screenWidth);
		Logger.d("", "screenHeight: " + GlobalValue.screenHeight);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Resizes both player areas for the new orientation. Through setTvSize and setWebviewSize
		// this also switches between normal and full-screen layout.
		super.onConfigurationChanged(newConfig);
		setTvSize();
		setWebviewSize();
	}

	public void setVideo(String url) {
		// The exact text "Le fichier n'existe pas!", compared ignoring case, is treated as no file
		// and hides the player area. Any other value is stored, loaded by setChanel and sized by
		// setTvSize.
		if (url.equalsIgnoreCase("Le fichier n'existe pas!")) {
			Log.e("DetailBook", "url null");
			layoutTv.setVisibility(View.GONE);
			return;
		}
		currenUrl = url;
		layoutTv.setVisibility(View.VISIBLE);
		setChanel();
		setTvSize();
	}

	public void setNoVideo() {
		// Hides both player areas. If the VideoView was found, it also stops the video and pauses
		// and stops the WebView.
		layoutTv.setVisibility(View.GONE);
		layoutWebView.setVisibility(View.GONE);
		if (videoViewTv != null) {
			Log.e("video view", "stop video & release video");
			videoViewTv.pause();
			videoViewTv.stopPlayback();
			webView.onPause();
			webView.stopLoading();
		}
	}

	public void updateScreenOn() {
		// Adds or clears the keep-screen-on window flag to match the stored preference.
		if (GlobalValue.preferences.isScreenOn()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	private void initControl() {
		// Requires initUi to have run, since every view used here is looked up there.
		btnNext.setOnClickListener(this);
		btnPrevious.setOnClickListener(this);
		btnFirstPage.setOnClickListener(this);
		btnLastPage.setOnClickListener(this);
		btnTopback.setOnClickListener(this);
		btnBookMark.setOnClickListener(this);
		btnComment.setOnClickListener(this);
		btnFullScreen.setOnClickListener(this);
		btnPlayMp3.setOnClickListener(this);

		videoViewTv.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				// Shows the buffering percentage in lblPercent until the prepared listener hides
				// it.
				lblPercent.setText(percent + "%");
			}
		});

		// Play the video when the media source is ready for playback.
		videoViewTv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// When the player is prepared, types 3 and 5 start playing at once, while type 4
				// is loaded but not started. For all three, the loading indicators are hidden and
				// the native player replaces the WebView. Other types skip this block.
				if (GlobalValue.currentChapter != null && (GlobalValue.currentChapter.getType() == 3  	|| 
						GlobalValue.currentChapter.getType() == 5 || GlobalValue.currentChapter.getType() == 4)) {
					if (GlobalValue.currentChapter.getType() == 3 || GlobalValue.currentChapter.getType() == 5) {
						videoViewTv.start();
					}
					
					progressBarTv.setVisibility(View.GONE);
					lblPercent.setVisibility(View.GONE);
					layoutMedia.setVisibility(View.VISIBLE);
					layoutWebView.setVisibility(View.GONE);
					// After a 1000 ms delay, sends click events to the video view and both of its
					// containers.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							videoViewTv.performClick();
							layoutTv.performClick();
							layoutMedia.performClick();
						}
					}, 1000);

				} 
				// Runs for every type: the WebView is paused once the native player has prepared.
				webView.onPause();
			}
		});

		videoViewTv.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				// For one info code, calls the player's audioTrackInit and passes the returned
				// buffer size to audioInitedOk. The listener returns true for every code.
				switch (what) {
				case 704:
					// initialise the audio track for playback
					long buffersize;
					buffersize = mp.audioTrackInit();
					mp.audioInitedOk(buffersize);
					break;
				}
				return true;
			}
		});

		videoViewTv.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// On a playback error, the native player is hidden and the chapter's attached file
				// URL is loaded in the WebView with JavaScript enabled. Returning true marks the
				// error as handled.
				layoutMedia.setVisibility(View.GONE);
				layoutWebView.setVisibility(View.VISIBLE);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.onResume(); 
				webView.loadUrl(GlobalValue.currentChapter.getAttachedFile());
				return true;
			}
		});

	}

	private void countViewBook(String id) {
		// Reports a view of the book to the server. Success is ignored; only errors go to
		// ErrorNetworkHandler.
		ModelManager.getCountViewBook(this, id, false, new ModelManagerListener() {

			@Override
			public void onSuccess(Object object) {
			}

			@Override
			public void onError(VolleyError error) {
				ErrorNetworkHandler.processError(self, error);
			}
		});
	}

	public void initUi() {
		// Creates GlobalValue.preferences, which updateScreenOn, updateTab and onBackPressed all
		// read later.
		GlobalValue.preferences = new MySharedPreferences(this);

		btnBookMark = (Button) findViewById(R.id.btnBookMark);
		lblTitle = (TextView) findViewById(R.id.lblHeaderTitle);
		btnTopback = (ImageView) findViewById(R.id.btnTopBack);
		btnNext = (TextView) findViewById(R.id.btnNextPage);
		btnPrevious = (TextView) findViewById(R.id.btnPrevious);
		btnFirstPage = (TextView) findViewById(R.id.btnFirstPage);
		btnLastPage = (TextView) findViewById(R.id.btnLastPage);
		lblPageNumber = (TextView) findViewById(R.id.lblPageNumber);

		ll_header = (LinearLayout) findViewById(R.id.ll_header);
		ll_footer = (LinearLayout) findViewById(R.id.layoutFooter);

		btnFullScreen = (Button) findViewById(R.id.btnFullScreen);

		btnComment = (Button) findViewById(R.id.btnComment);

		// A TextView must be selected for marquee scrolling of a long title.
		lblTitle.setSelected(true);

		// video tv
		videoViewTv = (VideoView) findViewById(R.id.videoViewTv);

		lblPercent = (TextView) findViewById(R.id.lblProgessPercent);
		progressBarTv = findViewById(R.id.progressBarTv);

		layoutTv = (RelativeLayout) findViewById(R.id.layoutTv);
		layoutTv.setVisibility(View.GONE);

		layoutMedia = (RelativeLayout) findViewById(R.id.layoutMedia);
		layoutWebView = (RelativeLayout) findViewById(R.id.layoutWebView);

		webView = (WebView) findViewById(R.id.webView);

		mVideoControllerView = (MediaController) findViewById(R.id.media_controller);

		// video tv
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		layoutMp3 = (RelativeLayout) findViewById(R.id.layoutMp3);
		layoutMp3.setVisibility(View.GONE);
		btnPlayMp3 = (Button) findViewById(R.id.btnPlayMp3);

		tvTimeCurren = (TextView) findViewById(R.id.tvTimeCurren);
		tvTimeMax = (TextView) findViewById(R.id.tvTimeMax);

		seekBar = (SeekBar) findViewById(R.id.seekBar);
		// Initial maximum of 100; updateSeekBar later replaces it with the maximum reported by
		// Mp3Service.
		seekBar.setMax(100);
	}

	public void setHideChange(int flag, boolean check,
			LinearLayout.LayoutParams params) {
		// Shows or hides the header and footer together, and records in checkFlag whether the
		// normal layout is active.
		ll_footer.setVisibility(flag);
		ll_header.setVisibility(flag);
		checkFlag = check;
	}

	private void setChanel() {
		// Resets the indicator to 0% and stops any current playback before loading currenUrl. The
		// prepared listener in initControl hides the indicator again.
		progressBarTv.setVisibility(View.VISIBLE);
		lblPercent.setVisibility(View.VISIBLE);
		lblPercent.setText("0%");

		videoViewTv.stopPlayback();
		videoViewTv.setVideoPath(currenUrl);
		Logger.d("", "currenturl: " + currenUrl);
	}

	private void initData() {
		// The launching Intent must carry extras, since b is used without a null check.
		Bundle b = getIntent().getExtras();
		if (b.containsKey("searchKey")) {
			searchKey = b.getString("searchKey");
		} else {
			searchKey = "";
		}
		// pageIndex arrives as a String. A missing or unparsable value falls back to page 0; for
		// example, "abc" gives 0.
		if (b.containsKey("pageIndex")) {
			try {
				currentPage = Integer.parseInt(b
						.getString("pageIndex"));
			} catch (Exception e) {
				currentPage = 0;
			}
		} else {
			currentPage = 0;
		}
		bookTitle = b.getString("bookTitle");
		bookImage = b
				.getString("imageBook");
		// getInt returns 0 when "type" is absent, so chapters then come from arrChapter.
		type = b.getInt("type");
		chapterId = b.getString("chapterId");
		lblTitle.setText(bookTitle);
		initTabs();

		// The view count is sent only when a bookId extra is present, after the first chapter is
		// already displayed.
		if (b.containsKey("bookId")) {
			bookId = b.getString("bookId");
			countViewBook(bookId);
		}
	}

	protected void updateSelectedTab(int page) {
		// For type 1, this replaces the shared arrChapter with the single chapter from the
		// database. The single-chapter branch then hides all four navigation buttons.
		Chapter chapter = null;
		if (type == 1) {
			chapter = DatabaseUtility.getChapterById(this, chapterId);
			GlobalValue.arrChapter.clear();
			GlobalValue.arrChapter.add(chapter);
		} else {
			chapter = GlobalValue.arrChapter.get(page);
		}

		updateBookMark(chapter.isBookMark(this));
		Log.e("DetailBook", "arrChapters.size() = " + GlobalValue.arrChapter.size());
		// The page label is 1-based; for example, page 2 of 5 chapters shows "3/5".
		if (GlobalValue.arrChapter.size() == 1) {
			// only have one chapter
			btnFirstPage.setVisibility(View.INVISIBLE);
			btnPrevious.setVisibility(View.INVISIBLE);
			btnNext.setVisibility(View.INVISIBLE);
			btnLastPage.setVisibility(View.INVISIBLE);
			lblPageNumber.setText("1" + "/" + GlobalValue.arrChapter.size());
		} else if (page <= 0) { // currently is first chapter
			btnFirstPage.setVisibility(View.INVISIBLE);
			btnPrevious.setVisibility(View.INVISIBLE);
			btnNext.setVisibility(View.VISIBLE);
			btnLastPage.setVisibility(View.VISIBLE);
			lblPageNumber.setText("1" + "/" + GlobalValue.arrChapter.size());

		} else if (page >= GlobalValue.arrChapter.size() - 1) { // currently is
																// last chapter
			int i = GlobalValue.arrChapter.size() - 1;
			// Last chapter: First and Previous are shown and Next and Last are hidden. The label
			// uses the size, e.g. "5/5".
			btnFirstPage.setVisibility(View.VISIBLE);
			btnPrevious.setVisibility(View.VISIBLE);
			btnNext.setVisibility(View.INVISIBLE);
			btnLastPage.setVisibility(View.INVISIBLE);
			lblPageNumber.setText((i + 1) + "/" + GlobalValue.arrChapter.size());

		} else {
			btnFirstPage.setVisibility(View.VISIBLE);
			btnPrevious.setVisibility(View.VISIBLE);
			btnNext.setVisibility(View.VISIBLE);
			btnLastPage.setVisibility(View.VISIBLE);
			lblPageNumber
					.setText((page + 1) + "/" + GlobalValue.arrChapter.size());
		}
	}

	private void updateBookMark(boolean isBookMark) {
		// Switches only the heart icon and stores nothing.
		if (isBookMark) {
			btnBookMark.setBackgroundResource(R.drawable.ic_heart_white_36dp);
		} else {
			btnBookMark.setBackgroundResource(R.drawable.ic_heart_outline_white_36dp);
		}
	}

	private void setEmbededVideo() {
		// Plays embed markup from the chapter's attached file inside the WebView, with plugins,
		// JavaScript, file access and hardware layering enabled.
		layoutTv.setVisibility(View.VISIBLE);
		layoutMedia.setVisibility(View.GONE);
		layoutWebView.setVisibility(View.VISIBLE);

		webView.onResume();
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.setWebChromeClient(new WebChromeClient());
		setWebviewSize();
		String attachFile = GlobalValue.currentChapter.getAttachedFile();
		String htmlHead = "";
		// If the markup contains "iframe", width and height are rewritten to 100%. Example:
		// <iframe width="560" height="315" src=x> keeps "<iframe ", adds width='100%', keeps the
		// text between the end of the width value and "height=", adds height='100%', then appends
		// " src=x>". Both attributes must exist and be followed by a space, or indexOf returns -1
		// and substring throws. Without "iframe", an empty body is loaded.
		if (attachFile.contains("iframe")) {
			int posWidth = attachFile.indexOf("width=");
			htmlHead = attachFile.substring(0, posWidth);
			htmlHead += "width='100%' ";
			String htmlEnd = attachFile.substring(posWidth, attachFile.length());
			int posEndWidth = htmlEnd.indexOf(" ");
			htmlEnd = htmlEnd.substring(posEndWidth, htmlEnd.length());
			int posHeight = htmlEnd.indexOf("height=");
			htmlHead += htmlEnd.substring(0, posHeight);
			htmlEnd = htmlEnd.substring(posHeight, htmlEnd.length());
			htmlHead += " height='100%' ";
			int posEndHeight = htmlEnd.indexOf(" ");
			htmlHead += htmlEnd.substring(posEndHeight, htmlEnd.length());
		}

		// Wraps the markup in a black page with no margin or padding.
		String head = "<!DOCTYPE HTML> <html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:og=\"http://opengraphprotocol.org/schema/\"> <head></head> <body style=\"margin:0 0 0 0; padding:0 0 0 0; background: black;\">";
		String iframeUrl = head + htmlHead + " </body></html>";
		webView.loadData(iframeUrl, "text/html", null);
	}

	protected void changePage(int page) {
		// updateTab runs first, replacing the content and GlobalValue.currentChapter.
		// updateSelectedTab then refreshes the bookmark icon and the paging buttons for the same
		// page.
		updateTab(page);
		updateSelectedTab(page);
	}

	private void initTabs() {
		// Shows the starting page from initData, in the same order as changePage.
		updateTab(currentPage);
		updateSelectedTab(currentPage);

	}

	private void updateTab(int position) {
		// Sets GlobalValue.currentChapter, which the player listeners and onClick also read, and
		// chooses the content fragment by chapter type.
		Log.e("---->>", "currentPage " + position);
		if (type == 1) {
			GlobalValue.currentChapter = null;
			GlobalValue.currentChapter = new Chapter();
			GlobalValue.currentChapter = DatabaseUtility.getChapterById(this, chapterId);
		} else {
			GlobalValue.currentChapter = null;
			GlobalValue.currentChapter = new Chapter();
			GlobalValue.currentChapter = GlobalValue.arrChapter.get(position);

		}
		lblTitle.setText(GlobalValue.currentChapter.getTitle());
		Fragment fragment = null;
		// Types 3 and 5 load the attached file into the native player. Type 4 does too, after
		// starting a cover download. Types 1, 2, 6 to 11 and any other type hide both players.
		if (GlobalValue.currentChapter.getType() == 3 ||
				GlobalValue.currentChapter.getType() == 5) {
			// Every branch except type 4 stops the audio service and hides the audio bar before
			// setting up its content.
			GlobalFunctions.startMp3Service(this, Constants.STOP_MUSIC, 0);
			layoutMp3.setVisibility(View.GONE);
			// Clears any cover bitmap left on the player by an earlier type 4 chapter.
			videoViewTv.setBackgroundDrawable(null);
			setVideo(GlobalValue.currentChapter.getAttachedFile());
			fragment = FragmentCustomContent.getInstances(GlobalValue.currentChapter);
		} else if (GlobalValue.currentChapter.getType() == 2) {
			// Types 1, 2 and 6 to 11 also store the attached file in preferences.
			GlobalValue.preferences.setAttachment(GlobalValue.currentChapter.getAttachedFile());
			GlobalFunctions.startMp3Service(this, Constants.STOP_MUSIC, 0);
			layoutMp3.setVisibility(View.GONE);
			
			setNoVideo();
			fragment = new EpubViewFragment();
		} else if (GlobalValue.currentChapter.getType() == 1) {
			GlobalValue.preferences.setAttachment(GlobalValue.currentChapter.getAttachedFile());
			GlobalFunctions.startMp3Service(this, Constants.STOP_MUSIC, 0);
			layoutMp3.setVisibility(View.GONE);
			setNoVideo();
			fragment = new PDFViewFragment();
		} else if (GlobalValue.currentChapter.getType() == 6) {
			GlobalValue.preferences.setAttachment(GlobalValue.currentChapter.getAttachedFile());
			GlobalFunctions.startMp3Service(this, Constants.STOP_MUSIC, 0);
			layoutMp3.setVisibility(View.GONE);
			setNoVideo();
			fragment = FragmentCustomContent.getInstances(GlobalValue.currentChapter);
		} else if (GlobalValue.currentChapter.getType() == 7) {
			GlobalValue.preferences.setAttachment(GlobalValue.currentChapter.getAttachedFile());
			
			GlobalFunctions.startMp3Service(this, Constants.STOP_MUSIC, 0);
			layoutMp3.setVisibility(View.GONE);
			setNoVideo();
			fragment = new ImageAndTextFragment();
		} else if (GlobalValue.currentChapter.getType() == 8) {
			GlobalValue.preferences.setAttachment(GlobalValue.currentChapter.getAttachedFile());
			GlobalFunctions.startMp3Service(this, Constants.STOP_MUSIC, 0);
			layoutMp3.setVisibility(View.GONE);
			setNoVideo();
			fragment = FragmentCustomContent.getInstances(GlobalValue.currentChapter);
		} else if (GlobalValue.currentChapter.getType() == 9) {
			GlobalValue.preferences.setAttachment(GlobalValue.currentChapter.getAttachedFile());
			GlobalFunctions.startMp3Service(this, Constants.STOP_MUSIC, 0);
			layoutMp3.setVisibility(View.GONE);
			setNoVideo();
			fragment = FragmentCustomContent.getInstances(GlobalValue.currentChapter);
		} else if (GlobalValue.currentChapter.getType() == 10) {
			GlobalValue.preferences.setAttachment(GlobalValue.currentChapter.getAttachedFile());
			GlobalFunctions.startMp3Service(this, Constants.STOP_MUSIC, 0);
			layoutMp3.setVisibility(View.GONE);
			setNoVideo();
			fragment = FragmentCustomContent.getInstances(GlobalValue.currentChapter);
		} else if (GlobalValue.currentChapter.getType() == 11) {
			GlobalValue.preferences.setAttachment(GlobalValue.currentChapter.getAttachedFile());
			GlobalFunctions.startMp3Service(this, Constants.STOP_MUSIC, 0);
			layoutMp3.setVisibility(View.GONE);
			setNoVideo();
			fragment = WebViewHTML5Fragment.getInstances(GlobalValue.currentChapter);
		} else if (GlobalValue.currentChapter.getType() == 4) {
			layoutMp3.setVisibility(View.GONE);
			// The cover is fetched asynchronously. setVideo below runs right away, and the
			// background is set when the download finishes, or never if it returns null.
			AQuery aq = new AQuery(self);
			aq.ajax(GlobalValue.book.getImage(), Bitmap.class, new AjaxCallback<Bitmap> (){

				@Override
				public void callback(String url, Bitmap object, AjaxStatus status) {
					if (object == null) {
						return;
					}
					int newHeight;
					int newWidth;
					Bitmap bitmap;
					// crop the cover to a 16:9 frame
					if (object.getWidth() > object.getHeight()) {
						newHeight = object.getHeight();
						newWidth = object.getHeight() / 9 * 16;
						bitmap = ImageUtil.scaleCenterCrop(object, newHeight, newWidth);
					} else {
						newWidth = object.getWidth();
						newHeight = object.getWidth() / 16 * 9;
						bitmap = ImageUtil.scaleCenterCrop(object, newHeight, newWidth);
					}
					
					
					BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
					videoViewTv.setBackgroundDrawable(bitmapDrawable);
				}
			});
			setVideo(GlobalValue.currentChapter.getAttachedFile());
			fragment = FragmentCustomContent.getInstances(GlobalValue.currentChapter);
		} else {
			GlobalFunctions.startMp3Service(this, Constants.STOP_MUSIC, 0);
			layoutMp3.setVisibility(View.GONE);
			setNoVideo();
			fragment = new ContentFragment();
		}

		// Clears the whole fragment back stack, then swaps in the new fragment with a fade and
		// without adding it to the back stack.
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out).replace(R.id.showContent, fragment);
		transaction.commit();

	}

	private void resetWebviewSize() {
		// Retries setWebviewSize after 300 ms; this repeats until onWindowFocusChanged has
		// recorded a usable screen size.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				setWebviewSize();
			}
		}, 300);
	}

	public void setWebviewSize() {
		int width;
		// Portrait uses the normal layout with a 16:9 box as wide as the shorter screen side; for
		// example, 1080x1920 gives 1080x607 (1080*9/16 = 607). Landscape goes full screen and
		// covers the whole screen, with the longer side as width.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Logger.d("", "orient:  portrait");
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			params.setMargins(15, 15, 15, 15);// Apply top parameters
												// (upper/below/right/left)
			params.weight = 5;// Height of the area
			params.height = 0;
			setHideChange(View.VISIBLE, true, params);
			if (GlobalValue.screenWidth < GlobalValue.screenHeight) {
				width = GlobalValue.screenWidth;
			} else {
				width = GlobalValue.screenHeight;
			}

			int height = width * 9 / 16;
			// The height is 0 when the shorter side is below 2 px, as when the screen size has not
			// been recorded yet, so sizing is retried.
			if(height == 0) {
				resetWebviewSize();
			} else {
				layoutWebView.getLayoutParams().width = width;
				layoutWebView.getLayoutParams().height = height;
			}
			
		} else {
			Logger.d("", "orient:  land scape");
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			params.setMargins(0, 0, 0, 0); // Apply top parameters
											// (upper/below/right/left)
			setHideChange(View.GONE, false, params);
			// In landscape, a retry happens while either recorded dimension is still 0.
			if (GlobalValue.screenWidth == 0 || GlobalValue.screenHeight == 0) {
				resetWebviewSize();
			} else {
				if (GlobalValue.screenWidth < GlobalValue.screenHeight) {
					width = GlobalValue.screenHeight;
				} else {
					width = GlobalValue.screenWidth;
				}
				int height;

				if (GlobalValue.screenWidth < GlobalValue.screenHeight) {
					height = GlobalValue.screenWidth;
				} else {
					height = GlobalValue.screenHeight;
				}

				Logger.d("", "orient:  land scape" + width + " " + height);
				
				layoutWebView.getLayoutParams().width = width;
				layoutWebView.getLayoutParams().height = height;
				
			}

		}
	}

	// set full tv size
	public void setTvSize() {
		// Same sizing rules as setWebviewSize, applied to layoutTv and the VideoView. For example,
		// a portrait 720x1280 screen gives 720x405 (720*9/16).
		int width;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Logger.d("", "orient:  portrait");
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			params.setMargins(15, 15, 15, 15);// Apply top parameters
												// (upper/below/right/left)
			params.weight = 5;// Height of the area
			params.height = 0;
			// Resize
			setHideChange(View.VISIBLE, true, params);
			if (GlobalValue.screenWidth < GlobalValue.screenHeight) {
				width = GlobalValue.screenWidth;
			} else {
				width = GlobalValue.screenHeight;
			}

			int height = width * 9 / 16;
			
			// if can not detect any screen size
			if(height == 0) {
				resetTvSize();
			} else {
				// set size for video tv
				layoutTv.getLayoutParams().width = width;
				layoutTv.getLayoutParams().height = height;

				videoViewTv.getLayoutParams().width = width;
				videoViewTv.getLayoutParams().height = height;
			}
			
			// The media controller is attached to the VideoView each time the size is set, in
			// either orientation.
			videoViewTv.setMediaController(mVideoControllerView);
		} else {
			Logger.d("", "orient:  land scape");
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			params.setMargins(0, 0, 0, 0); // Apply top parameters
											// (upper/below/right/left)
			// Resize
			setHideChange(View.GONE, false, params);
			if (GlobalValue.screenWidth == 0 || GlobalValue.screenHeight == 0) {
				resetTvSize();
			} else {
				if (GlobalValue.screenWidth < GlobalValue.screenHeight) {
					width = GlobalValue.screenHeight;
				} else {
					width = GlobalValue.screenWidth;
				}
				int height;

				if (GlobalValue.screenWidth < GlobalValue.screenHeight) {
					height = GlobalValue.screenWidth;
				} else {
					height = GlobalValue.screenHeight;
				}

				// set size for video tv

				Logger.d("", "orient:  land scape" + width + " " + height);
				layoutTv.getLayoutParams().width = width;
				layoutTv.getLayoutParams().height = height;

				videoViewTv.getLayoutParams().width = width;
				videoViewTv.getLayoutParams().height = height;
			}

			videoViewTv.setMediaController(mVideoControllerView);
		}
	}

	private void resetTvSize() {
		// Retries setTvSize after 300 ms while the screen size is still unknown.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				setTvSize();
			}
		}, 300);
	}

	public void updateSeekBar() {
		// Only when the service is playing or has played, registers a listener that copies the
		// service's maximum, progress and time labels onto the bar. Since this runs on every
		// "change" broadcast, the listener is replaced each time.
		if (Mp3Service.isPlaying || Mp3Service.played) {
			Mp3Service.setListener(new PlayerListener() {
				@Override
				public void onSeekChanged(int maxProgress, String lengthTime,
						String currentTime, int progress) {
					tvTimeMax.setText(lengthTime);
					tvTimeCurren.setText(currentTime);
					seekBar.setMax(maxProgress);
					seekBar.setProgress(progress);
				}
			});
		}
	}

	public void setStateButtonPlay() {
		// The icon shows pause while Mp3Service.isPlaying is true and play otherwise, as read at
		// the time of the call.
		if (Mp3Service.isPlaying) {
			btnPlayMp3.setBackgroundResource(R.drawable.ic_pause);
		} else {
			btnPlayMp3.setBackgroundResource(R.drawable.ic_play);
		}
	}

	private void onClickPlay() {
		// Toggles playback through the service: PAUSE while playing, otherwise RESUME. Both are
		// sent at the service's current songPosition.
		if (Mp3Service.isPlaying) {
			GlobalFunctions.startMp3Service(self, Constants.PAUSE, Mp3Service.songPosition);
		} else {
			GlobalFunctions.startMp3Service(self, Constants.RESUME, Mp3Service.songPosition);
		}
	}

	private void updateBookmarkServer(String bookId, String chapterId,
			String chapterIndex) {
		// Skipped when there is no network, which leaves only the local icon change. On success
		// the shared bookmark list is reloaded and BookMarkFragment.bookmarkChanged is set.
		if (NetworkUtil.checkNetworkAvailable(this)) {
			ModelManager.bookmark(this, bookId, chapterId, chapterIndex, new ModelManagerListener() {

				@Override
				public void onError(VolleyError error) {
					// The button goes back to the bookmarks the server holds.
					updateBookMark(GlobalValue.listBookmarkByUser.contains(chapterId));
					ErrorNetworkHandler.processError(self, error);
				}

				@Override
				public void onSuccess(Object object) throws JSONException {
					GlobalValue.updateListBookmark(DetailBookActivity.this);
					BookMarkFragment.bookmarkChanged = true;
				}
			});
		}

	}
	
	private void showDialogPayKH(String message) {
		// The dialog is cancelable. ANNULER only dismisses it; ACHETER passes GlobalValue.book to
		// goToPurchaseABook first.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.confirm));
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setNegativeButton("ANNULER",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface,
							int i) {
						dialogInterface.dismiss();
					}
				});
		builder.setPositiveButton("ACHETER",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface,
							int i) {
						GlobalValue.goToPurchaseABook(DetailBookActivity.this, GlobalValue.book);
						dialogInterface.dismiss();
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	// paypal
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 582 is handled. On RESULT_OK with a confirmation extra, an order is
		// posted to the server for the logged-in user at the book's price. RESULT_CANCELED and
		// result code 2 only show a toast.
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG, "onActivityResult: da vao day");
		// If the result is from paying
		if (requestCode == 582) {
			Log.i(TAG, "onActivityResult: vao day code");
			// If the result is OK i.e. user has not canceled the payment
			if (resultCode == Activity.RESULT_OK) {
				// Getting the payment confirmation
				PaymentConfirmation confirm = data
						.getParcelableExtra("com.paypal.android.sdk.paymentConfirmation");

				// If confirmation is not null
				if (confirm != null) {
					try {
						// Getting the payment details
						Log.i("paymentExample", "Payment OK. Response :" + confirm.toJSONObject().toString(4));
						// update in server
						String userId = MySharedPreferences.getInstance(AQUtility.getContext()).getUserLogin().getId();
						ModelManager.orderBook(DetailBookActivity.this, userId, GlobalValue.book.getId(), "1", GlobalValue.book.getPrice(), true, new ModelManagerListener() {
							@Override
							public void onSuccess(Object object) throws JSONException {
								// The book is marked purchased only when the server status parses
								// as success. The access checks in onClick read this flag, so
								// chapters unlock only then.
								if (ParserUtility.getStatus(object.toString())) {
									showToast("Purcharse successfully!");
									GlobalValue.book.setIsPurchased(true);
								}
								Log.e("ORDER_SERVER", object.toString());
							}

							@Override
							public void onError(VolleyError error) {
								Log.e("ORDER_SERVER", String.valueOf(error.getMessage()));
								showToast("Have some error!");
							}
						});

					} catch (JSONException e) {
						Log.e("paymentExample",
								"an extremely unlikely failure occurred: ", e);
					}
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				showToast("Canceled!");
				Log.e("paymentExample", "The user canceled.");
			} else if (resultCode == 2) {
				showToast("Have some error!");
				Log.e("paymentExample",
						"An invalid payment was submitted. Please see the docs.");
			}
		}
	}

	public void showToast(String message) {
		// Short toast used for the payment outcomes.
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	
	
}
