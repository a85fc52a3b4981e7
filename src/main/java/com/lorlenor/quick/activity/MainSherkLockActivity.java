/*
 * Hosts the app's main screen: a navigation drawer with two swappable lists and a content frame
 * whose fragment changes with the chosen entry. The first list's nine entries map to screen
 * numbers 0–8 and the second list's five entries map to 9–13, where 13 logs out instead of showing
 * a fragment. Both click paths update the title and selection highlight, close the drawer, then
 * call switchScreen. The action bar toggles grid or list view on the current fragment, back asks
 * before quitting, and activity results go either to a registered payment callback or to an
 * image-selection callback.
 */
package com.lorlenor.quick.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorlenor.quick.BaseActivity;
import com.lorlenor.quick.R;
import com.lorlenor.quick.adapter.MenuAdapter;
import com.lorlenor.quick.config.GlobalValue;
import com.lorlenor.quick.fragment.AboutFragment;
import com.lorlenor.quick.fragment.AllBookFragment;
import com.lorlenor.quick.fragment.BookMarkFragment;
import com.lorlenor.quick.fragment.CategoryFragment;
import com.lorlenor.quick.fragment.ChangePasswordFragment;
import com.lorlenor.quick.fragment.EditProfileFragment;
import com.lorlenor.quick.fragment.FeedbackFragment;
import com.lorlenor.quick.fragment.HistoryFragment;
import com.lorlenor.quick.fragment.HomeFragment;
import com.lorlenor.quick.fragment.LastestFragment;
import com.lorlenor.quick.fragment.MostViewedFragment;
import com.lorlenor.quick.fragment.MyOrderFragment;
import com.lorlenor.quick.fragment.SettingFragment;
import com.lorlenor.quick.interfaces.PaypalResultInterface;
import com.lorlenor.quick.object.MenuObj;
import com.lorlenor.quick.object.User;
import com.lorlenor.quick.util.MySharedPreferences;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class MainSherkLockActivity extends BaseActivity {
	/**
	 * lsvMenu holds the main entries and lsvMenu2 the account entries; only one is visible at a
	 * time, swapped by changeMenuLeft.
	 */
	ListView lsvMenu, lsvMenu2;
	DrawerLayout mDrawerLayout;
	ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Title shown in the action bar while the drawer is closed; replaced on each menu choice.
	 */
	String mTitle = "";
	private ImageView imgArrow;
	private CircleImageView imgAvatar;
	private TextView tvEmailUser, tvNameUser;
	private LinearLayout llMenuLeft,llMenuHeader;
	/**
	 * Each MenuObj's selected flag drives its highlight; setActiveMenu and cancelActiveMenu
	 * rewrite the flags and refresh the matching adapter.
	 */
	public ArrayList<MenuObj> listmenu,listmenu2;
	private MenuAdapter menulistadapter,menulistadapter2;
	public PaypalResultInterface resultInterface;
	/**
	 * Index of the last chosen entry within its own list, not the combined screen number, so list
	 * 1 entry 2 and list 2 entry 2 both store 2.
	 */
	public int currentMenu = 0;
	/**
	 * Fragment last picked by switchScreen; onOptionsItemSelected casts it to the type it expects
	 * for currentMenu.
	 */
	private Fragment mCurrenFragment;

	/**
	 * Order matters: views must be found before initMenu attaches listeners, and initData must
	 * build listmenu before updateContent reads a title from it. When GlobalValue.isExpired is
	 * set, the first screen is the profile editor (list 2 entry 0, screen 9) instead of
	 * currentMenu, which starts at 0 for Home.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_sherklock);
		initUI();
		initMenu();
		initData();
		// getTitle returns a CharSequence; updateContent or the expired path overwrites this value
		// right after.
		mTitle = (String) getTitle();
		if (GlobalValue.isExpired){
			checkExpiredAndShowProfileFragment();
		} else updateContent(currentMenu);
		setInforUser();
		updateScreenOn();
	}

	private void initUI() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		lsvMenu = (ListView) findViewById(R.id.drawer_list);
		lsvMenu2 = (ListView) findViewById(R.id.drawer_list2);
		llMenuLeft = (LinearLayout) findViewById(R.id.llMenuLeft);
		llMenuHeader = (LinearLayout) findViewById(R.id.llMenuHeader);
		imgAvatar = (CircleImageView) findViewById(R.id.imgUser);
		imgArrow = (ImageView) findViewById(R.id.imgArrow);
		tvEmailUser = (TextView) findViewById(R.id.tvEmailUser);
		tvNameUser = (TextView) findViewById(R.id.tvNameUser);
	}

	/**
	 * Fills the drawer header from the logged-in user stored in preferences; with no stored user
	 * the header keeps its layout defaults.
	 */
	private void setInforUser() {
		if (MySharedPreferences.getInstance(this).getUserLogin() != null) {
			User user = MySharedPreferences.getInstance(this).getUserLogin();
			Glide.with(this).load(user.getUrlImage()).into(imgAvatar);
			tvNameUser.setText(user.getFullName());
			tvEmailUser.setText(user.getEmail());
		}
	}

	/**
	 * Public counterpart of setInforUser with identical logic, callable from outside this class.
	 */
	public void reSetInforUser() {
		if (MySharedPreferences.getInstance(this).getUserLogin() != null) {
			User user = MySharedPreferences.getInstance(this).getUserLogin();
			Glide.with(this).load(user.getUrlImage()).into(imgAvatar);
			tvNameUser.setText(user.getFullName());
			tvEmailUser.setText(user.getEmail());
		}
	}

	/**
	 * Receives the result for request code 582 in onActivityResult, so it has to be set before
	 * that result arrives.
	 */
	public void setPaypalResultInterface(PaypalResultInterface resultInterface) {
		this.resultInterface = resultInterface;
	}


	/**
	 * Fragments are kept by the fragment manager under "frag_" plus the position, so a screen
	 * shown before is found by tag and reused rather than rebuilt.
	 */
	private void switchScreen(int position) {
		// update the main content by replacing fragments
		String tag = "frag_" + position;
		mCurrenFragment = getSupportFragmentManager().findFragmentByTag(tag);
		if (mCurrenFragment == null) {
			switch (position) {
			case 0:
				mCurrenFragment = HomeFragment.newInstance();
				break;
			case 1:
				mCurrenFragment = CategoryFragment.newInstance();
				break;
			case 2:
				mCurrenFragment = LastestFragment.newInstance();
				break;
			case 3:
				mCurrenFragment = MostViewedFragment.newInstance();
				break;

			case 4:
				mCurrenFragment = AllBookFragment.newInstance();
				break;
			case 5:
				mCurrenFragment = HistoryFragment.newInstance();
				break;
			case 6:
				mCurrenFragment = SettingFragment.newInstance();
				break;
			case 7:
				mCurrenFragment = FeedbackFragment.newInstance();
				break;
			case 8:
				mCurrenFragment = AboutFragment.newInstance();
				break;
			case 9:
				mCurrenFragment = EditProfileFragment.newInstance();
				break;
			case 10:
				mCurrenFragment = MyOrderFragment.newInstance();
				break;
			case 11:
				mCurrenFragment = BookMarkFragment.newInstance();
				break;
			case 12:
				mCurrenFragment = ChangePasswordFragment.newInstance();
				break;
			// Logout ends this activity rather than showing a fragment, so no fragment is assigned
			// here.
			case 13:
				GlobalValue.logoutAndGoToSubscribe(this);
				finish();
				break;
		
			default:
				break;
			}
		}
        // Screen 13 is list 2 entry 4 (4 + 9); it has no fragment, so no transaction is committed
        // for it.
        int posLogout = 13;
		if (position!=posLogout) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.content_frame, mCurrenFragment, tag);
			// Each switch is pushed on the back stack under its tag, though onBackPressed here
			// shows the quit dialog instead of popping it.
			ft.addToBackStack(tag);
			ft.commit();
		}
	}

	private void initMenu() {

		// The anonymous toggle sets the action bar title to "Menus" while the drawer is open and
		// restores mTitle when it closes; invalidateOptionsMenu makes the action items redraw for
		// the new state.
		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		mDrawerLayout, /* DrawerLayout object */
		R.drawable.ic_menu, /* nav drawer icon to replace 'Up' caret */
		R.string.drawer_open, /* "open drawer" description */
		R.string.drawer_close /* "close drawer" description */
		) {

			/** Called when a drawer has settled in a completely closed state. */
			public void onDrawerClosed(View view) {
				invalidateOptionsMenu(); // creates call to
				// onPrepareOptionsMenu()
				getActionBar().setTitle(mTitle);
			}

			/** Called when a drawer has settled in a completely open state. */
			public void onDrawerOpened(View drawerView) {
				getActionBar().setTitle("Menus");
				invalidateOptionsMenu(); // creates call to
				// onPrepareOptionsMenu()
			}
		};

		// Set the drawer toggle as the DrawerListener
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// Home-as-up lets the drawer icon receive taps, which reach mDrawerToggle through
		// onOptionsItemSelected.
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.primary)));

		lsvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				updateContent(position);
				
			}

		});

		// Positions here are local (0–4); updateContentListMenu2 adds the offset into
		// switchScreen's numbering.
		lsvMenu2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				updateContentListMenu2(position);
			}

		});
		
		// Tapping the header that shows the user's name and email flips between the two lists.
		llMenuHeader.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeMenuLeft();
				
			}
		});
	}
	
	/**
	 * Arrow up means the account list is showing, arrow down means the main list is showing.
	 */
	private void changeMenuLeft(){
		if (lsvMenu.getVisibility() == View.VISIBLE){
			imgArrow.setImageResource(R.drawable.arrow_up);
			lsvMenu.setVisibility(View.GONE);
			lsvMenu2.setVisibility(View.VISIBLE);
		} else {
			imgArrow.setImageResource(R.drawable.arrow_down);
			lsvMenu.setVisibility(View.VISIBLE);
			lsvMenu2.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Handles a main-list choice: remembers the index, takes its title, highlights it and clears
	 * any highlight in the second list, so only one entry across both lists looks selected.
	 */
	private void updateContent(int position){
		currentMenu = position;
		mTitle = listmenu.get(currentMenu).getTitle();
		setActiveMenu(position);
		cancelActiveMenu2();
		mDrawerLayout.closeDrawer(llMenuLeft);
		getActionBar().setTitle(mTitle);
		switchScreen(position);
	}
	
	/**
	 * Second-list counterpart: the nine entries of listmenu come first in switchScreen's
	 * numbering, so entry 3 (change password) becomes screen 12 and entry 4 (logout) becomes 13.
	 */
	private void updateContentListMenu2(int position){
		currentMenu = position;
		mTitle = listmenu2.get(position).getTitle();
		setActiveMenu2(position);
		cancelActiveMenu();
		mDrawerLayout.closeDrawer(llMenuLeft);
		getActionBar().setTitle(mTitle);
        // Has to equal the number of entries initData puts into listmenu, or list 2 choices open
        // the wrong screens.
        int totalItemMenu1 = 9;
		switchScreen(position + totalItemMenu1);
	}
	
	/**
	 * Marks exactly the entry at index as selected; an index outside the list leaves none
	 * selected.
	 */
	public void setActiveMenu(int index){
		for (int i = 0; i < listmenu.size(); i++){
			if (i == index){
				listmenu.get(i).setSelect(true);
			} else {
				listmenu.get(i).setSelect(false);
			}
		}
		menulistadapter.notifyDataSetChanged();
	}
	
	public void setActiveMenu2(int index){
		for (int i = 0; i < listmenu2.size(); i++){
			if (i == index){
				listmenu2.get(i).setSelect(true);
			} else {
				listmenu2.get(i).setSelect(false);
			}
		}
		menulistadapter2.notifyDataSetChanged();
	}
	
	public void cancelActiveMenu(){
		for (int i = 0; i < listmenu.size(); i++){
			listmenu.get(i).setSelect(false);
		}
		menulistadapter.notifyDataSetChanged();
	}
	
	public void cancelActiveMenu2(){
		for (int i = 0; i < listmenu2.size(); i++){
			listmenu2.get(i).setSelect(false);
		}
		menulistadapter2.notifyDataSetChanged();
	}

	/**
	 * The order of entries here fixes the positions switchScreen expects: Home at 0 through About
	 * at 8 in the first list, Edit profile at 0 through Logout at 4 in the second.
	 */
	private void initData() {
		listmenu = new ArrayList<MenuObj>();
		listmenu.add(new MenuObj(getString(R.string.menuHome), R.drawable.ic_home, true));
		listmenu.add(new MenuObj(getString(R.string.menuCategory), R.drawable.ic_categories, true));
		listmenu.add(new MenuObj(getString(R.string.menuNewBook), R.drawable.ic_new_releases_white, true));
		listmenu.add(new MenuObj(getString(R.string.menuMostViewed), R.drawable.ic_pageview_white, true));
		listmenu.add(new MenuObj(getString(R.string.menuAllBook), R.drawable.ic_library_books_white, true));
		listmenu.add(new MenuObj(getString(R.string.menuHistory), R.drawable.ic_history_white, true));
		listmenu.add(new MenuObj(getString(R.string.menuSetting), R.drawable.ic_settings, false));
		listmenu.add(new MenuObj(getString(R.string.menuFeedback), R.drawable.ic_feedback, false));
		listmenu.add(new MenuObj(getString(R.string.menuAbout), R.drawable.ic_about, false));
		
		menulistadapter = new MenuAdapter(this, listmenu);
		lsvMenu.setAdapter(menulistadapter);
		
		listmenu2 = new ArrayList<MenuObj>();
		listmenu2.add(new MenuObj(getString(R.string.menuEditProfile), R.drawable.ic_account_blue, true));
		listmenu2.add(new MenuObj(getString(R.string.menuMyOrder), R.drawable.ic_library, true));
		listmenu2.add(new MenuObj(getString(R.string.menuBookMark), R.drawable.ic_bookmark, false));
		listmenu2.add(new MenuObj(getString(R.string.menuChangePassword), R.drawable.ic_change_password, true));
		listmenu2.add(new MenuObj(getString(R.string.menuLogout), R.drawable.ic_logout, true));
		menulistadapter2 = new MenuAdapter(this, listmenu2);
		lsvMenu2.setAdapter(menulistadapter2);
		
		
	}

	/**
	 * Adds or clears the keep-screen-on window flag according to the stored preference; being
	 * public, it can be re-applied whenever that preference changes.
	 */
	public void updateScreenOn() {
		if (GlobalValue.preferences.isScreenOn()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			Log.e("aaaaaaa", "aaaa screen on");
		} else {
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			Log.e("aaaaaaa", "aaaa screen off");
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncs the drawer icon with the drawer's open or closed state once any saved state has
		// been restored.
		mDrawerToggle.syncState();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean isDraw = false;

		// The drawer toggle gets the first chance, so the home icon opens and closes the drawer.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			isDraw = true;
		}

		else if (item.getItemId() == R.id.action_search) {
			startActivity(SearchActivity.class);
			isDraw = true;
		}

		else if (item.getItemId() == R.id.action_change_show_list) {
			
			// Each branch flips the static isGridView of the fragment shown, then sets the icon to
			// offer the other mode: grid icon while in list view, list icon while in grid view.
			if (currentMenu ==  0){
				((HomeFragment) mCurrenFragment).updateShowView(!HomeFragment.isGridView);
				if (!HomeFragment.isGridView){
					item.setIcon(R.drawable.ic_grid);
				} else {
					item.setIcon(R.drawable.ic_list);
				}
			} 
			if (currentMenu ==  1){
				((MyOrderFragment) mCurrenFragment).updateShowView(!MyOrderFragment.isGridView);
				if (!MyOrderFragment.isGridView){
					item.setIcon(R.drawable.ic_grid);
				} else {
					item.setIcon(R.drawable.ic_list);
				}
			}
			if (currentMenu ==  2){
				// currentMenu 2 means either list 1 entry 2 (new books) or list 2 entry 2
				// (bookmarks), so the title tells which fragment is showing.
				if (mTitle.equals(getResources().getString(R.string.menuNewBook))){
					((LastestFragment) mCurrenFragment).updateShowView(!LastestFragment.isGridView);
					if (!LastestFragment.isGridView){
						item.setIcon(R.drawable.ic_grid);
					} else {
						item.setIcon(R.drawable.ic_list);
					}
				} else {
					((BookMarkFragment) mCurrenFragment).updateShowView(!BookMarkFragment.isGridView);
					if (!BookMarkFragment.isGridView){
						item.setIcon(R.drawable.ic_grid);
					} else {
						item.setIcon(R.drawable.ic_list);
					}
				}
			}
			if (currentMenu ==  3){
				((MostViewedFragment) mCurrenFragment).updateShowView(!MostViewedFragment.isGridView);
				if (!MostViewedFragment.isGridView){
					item.setIcon(R.drawable.ic_grid);
				} else {
					item.setIcon(R.drawable.ic_list);
				}
			}
			if (currentMenu ==  4){
				((AllBookFragment) mCurrenFragment).updateShowView(!AllBookFragment.isGridView);
				if (!AllBookFragment.isGridView){
					item.setIcon(R.drawable.ic_grid);
				} else {
					item.setIcon(R.drawable.ic_list);
				}
			}
			
			isDraw = true;
		} else {
			isDraw = super.onOptionsItemSelected(item);
		}

		return isDraw;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true lets the options menu show; no items are inflated here.
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back never pops the fragment back stack; it always asks whether to quit.
		showQuitDialog();
	}
	
	
	/**
	 * Opens the profile editor when the account is flagged expired and does nothing otherwise.
	 */
	public void checkExpiredAndShowProfileFragment(){
		if (GlobalValue.isExpired){
			updateContentListMenu2(0);
		}
	}

	private void showQuitDialog() {
		new AlertDialog.Builder(this).setTitle(R.string.title_check_quit_app)
				.setMessage(R.string.check_quit_app)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// OK ends the whole app process; cancel only closes the dialog.
						android.os.Process.killProcess(android.os.Process
								.myPid());
						System.exit(1);
						finish();

					}
				}).setNegativeButton(android.R.string.cancel, null).create()
				.show();
	}
	
	/**
	 * Callback for a picked image's Uri, fed by onActivityResult for any successful result whose
	 * request code is not 582.
	 */
	public interface SelectImageInterface{
		public void selectImage(Uri selectedImage);
	}
	
	SelectImageInterface selectImageInterface;
	
	
	public void setSelectImageInterface(SelectImageInterface selectImageInterface){
		this.selectImageInterface = selectImageInterface;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
	    super.onActivityResult(requestCode, resultCode, imageReturnedIntent); 
	    int paypalCode = 582;
	    // Request code 582 is forwarded with its raw data to resultInterface whatever the result
	    // code; other codes are handled only on RESULT_OK.
	    if (requestCode == paypalCode){
	    	 resultInterface.onSuccess(requestCode, resultCode, imageReturnedIntent);
		} else if (resultCode == RESULT_OK) {
			// A result intent without data, or no selectImageInterface, throws here; the exception
			// is printed and the result dropped.
			try {
				Uri selectedImage = imageReturnedIntent.getData();
				selectImageInterface.selectImage(selectedImage);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	   
	}
}
