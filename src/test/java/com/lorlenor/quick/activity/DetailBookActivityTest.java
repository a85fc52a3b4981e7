/*
 * Drives the book reader the way a user reaches it: a search, the book's page, then a chapter row.
 * Helpers tap buttons, read labels and wait for fragments in the content frame. The first test
 * walks the page counter across the purchase gate, toggles the bookmark, and checks that leaving
 * stores a history row. The second steps through every chapter of one book and checks the fragment
 * and view that each chapter kind produces. The third opens a stored chapter straight from an
 * intent and checks it after the activity is recreated. Each test sets the reader field, and every
 * instance helper reads it.
 */
package com.lorlenor.quick.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlenor.quick.AppTest;
import com.lorlenor.quick.Host;
import com.lorlenor.quick.R;
import com.lorlenor.quick.config.GlobalValue;
import com.lorlenor.quick.database.DatabaseUtility;
import com.lorlenor.quick.fragment.ContentFragment;
import com.lorlenor.quick.fragment.EpubViewFragment;
import com.lorlenor.quick.fragment.FragmentCustomContent;
import com.lorlenor.quick.fragment.ImageAndTextFragment;
import com.lorlenor.quick.fragment.PDFViewFragment;
import com.lorlenor.quick.fragment.WebViewHTML5Fragment;
import com.lorlenor.quick.modelmanager.ModelManager;
import com.lorlenor.quick.modelmanager.ParserUtility;
import com.lorlenor.quick.object.Book;
import com.lorlenor.quick.object.Chapter;
import com.lorlenor.quick.service.Mp3Service;
import com.lorlenor.quick.widget.VideoView;
import com.paypal.android.sdk.payments.PaymentActivity;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class DetailBookActivityTest extends AppTest {
    private DetailBookActivity reader;

    /** Opens a chapter as a reader does: search, the book's page, the chapter's row. */
    private static DetailBookActivity read(String title, int chapter) {
        // The page helper from the chapter list test does the search and the row tap, so the
        // reader is reached through the same screens a user passes.
        ListChapterAndOverviewActivity page = ListChapterAndOverviewActivityTest.page(title);
        Host.run(100);
        ListView chapters = page.findViewById(R.id.lsvChapter);
        // The chapter rows arrive after the page opens, so the list is waited on; a click on an
        // empty list would start nothing.
        until(() -> chapters.getCount() > 0);
        chapters.performItemClick(null, chapter, 0);
        // Host.next() yields the activity that the row click started, which here must be the
        // reader.
        DetailBookActivity reader = (DetailBookActivity) Host.next();
        // Reports window focus to the reader, so its focus handling has run before the test reads
        // any of its views.
        reader.onWindowFocusChanged(true);
        return reader;
    }

    private String text(int id) {
        return ((TextView) reader.findViewById(id)).getText().toString();
    }

    private void tap(int id) {
        reader.findViewById(id).performClick();
        Host.run(100);
    }

    private int heart() {
        // Returns the drawable resource id that the bookmark button's background was created from,
        // which tells the filled heart from the outline one.
        return shadowOf(reader.findViewById(R.id.btnBookMark).getBackground()).getCreatedFromResId();
    }

    /** Moves on and waits for the chapter's fragment of the given type; returns its view. */
    private View next(Class<? extends Fragment> type) {
        tap(R.id.btnNextPage);
        // Waits until the content frame holds a fragment of the requested class, then returns that
        // fragment's view.
        until(() -> type.isInstance(reader.getSupportFragmentManager().findFragmentById(R.id.showContent)));
        return reader.getSupportFragmentManager().findFragmentById(R.id.showContent).getView();
    }

    private String loaded(View content, int webViewId) {
        WebView web = content.findViewById(webViewId);
        // Polls until the WebView has been asked to load a non-empty URL and returns that URL, so
        // callers compare against what was actually loaded.
        until(() -> shadowOf(web).getLastLoadedUrl() != null && shadowOf(web).getLastLoadedUrl().length() > 0);
        return shadowOf(web).getLastLoadedUrl();
    }

    private static int count(View content, int listId) {
        AdapterView<?> list = content.findViewById(listId);
        // Waits for at least one row before counting, so this helper never returns 0 and suits
        // only lists that are expected to fill.
        until(() -> list.getCount() > 0);
        return list.getCount();
    }

    @Test
    public void pagesFollowThePurchaseGateBookmarkTogglesAndLeavingStoresHistory() {
        signIn("ann@example.com");
        reader = read("North Wind", 0);
        // This book has 12 pages and the reader opens on the first.
        assertEquals("1/12", text(R.id.lblPageNumber));
        tap(R.id.btnNextPage);
        assertEquals("2/12", text(R.id.lblPageNumber));
        // A second forward step stays on page 2: the next page is gated, so a dialog appears
        // instead of moving on.
        tap(R.id.btnNextPage);
        assertEquals("2/12", text(R.id.lblPageNumber));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.run(100);
        // Confirming that dialog with its positive button starts the payment screen.
        assertEquals(PaymentActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
        // The last-page button jumps past the gate straight to 12/12.
        tap(R.id.btnLastPage);
        assertEquals("12/12", text(R.id.lblPageNumber));
        // Dialogs are reset, so the check after the backward step only sees a dialog that this
        // step raised.
        ShadowDialog.reset();
        // Stepping back from page 12 meets a gated page, so the counter stays at 12/12 and a
        // dialog shows.
        tap(R.id.btnPrevious);
        assertEquals("12/12", text(R.id.lblPageNumber));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        tap(R.id.btnFirstPage);
        assertEquals("1/12", text(R.id.lblPageNumber));

        // Captured before the bookmark taps; the history check at the end compares against it.
        String chapterId = GlobalValue.currentChapter.getId();
        // Each tap flips the heart icon at once, but the user's bookmark list changes later, so
        // the list is waited on after each icon check.
        tap(R.id.btnBookMark);
        assertEquals(R.drawable.ic_heart_white_36dp, heart());
        until(() -> GlobalValue.listBookmarkByUser.contains(chapterId));
        assertTrue(GlobalValue.listBookmarkByUser.contains(chapterId));
        tap(R.id.btnBookMark);
        assertEquals(R.drawable.ic_heart_outline_white_36dp, heart());
        until(() -> !GlobalValue.listBookmarkByUser.contains(chapterId));
        assertFalse(GlobalValue.listBookmarkByUser.contains(chapterId));

        tap(R.id.btnFullScreen);
        // Started services are cleared after entering full screen, so only a service started by
        // the back press itself would be seen.
        shadowOf(reader).clearStartedServices();
        reader.onBackPressed();
        assertNull(shadowOf(reader).getNextStartedService());
        // The top back button finishes the reader, and leaving stores exactly one history row with
        // this book's title and the chapter being read, plus the chapter itself.
        tap(R.id.btnTopBack);
        assertTrue(reader.isFinishing());
        List<Book> history = DatabaseUtility.getListHistory(reader);
        assertEquals(1, history.size());
        assertEquals("North Wind", history.get(0).getTitle());
        assertEquals(chapterId, "" + history.get(0).getChapterId());
        assertNotNull(DatabaseUtility.getChapterById(reader, chapterId));
    }

    @Test
    public void eachChapterTypeShowsItsContent() {
        signIn("ann@example.com");
        // This book's chapters cover one content kind each, in order, so each forward tap reaches
        // the next kind.
        reader = read("Island Road", 0);
        until(() -> reader.getSupportFragmentManager().findFragmentById(R.id.showContent) instanceof ContentFragment);
        // The first chapter is text shown as a quote list of four rows.
        assertEquals(4, count(reader.getSupportFragmentManager().findFragmentById(R.id.showContent).getView(), R.id.lsvQuote));

        View pdf = next(PDFViewFragment.class);
        // The PDF page label fills only after rendering, so it is awaited before asserting page 1
        // of 2 and a drawn page image.
        until(() -> ((TextView) pdf.findViewById(R.id.lblPage)).getText().length() > 0);
        assertEquals("1/2", ((TextView) pdf.findViewById(R.id.lblPage)).getText().toString());
        assertNotNull(((ImageView) pdf.findViewById(R.id.imgPage)).getDrawable());

        View epub = next(EpubViewFragment.class);
        String page = loaded(epub, R.id.webView);
        assertTrue(page, new File(page.substring("file://".length())).isFile());
        assertEquals("1/3", ((TextView) epub.findViewById(R.id.lblPage)).getText().toString());

        // The video view is looked up on the reader once and reused for each of the three media
        // chapters.
        VideoView video = reader.findViewById(R.id.videoViewTv);
        // The loop variable only drives the playing check: of chapter types 3 to 5, only type 4 is
        // expected not to play.
        for (int type = 3; type <= 5; type++) {
            View media = next(FragmentCustomContent.class);
            // Media is checked only after the progress bar hides, once loading has finished.
            until(() -> !reader.findViewById(R.id.progressBarTv).isShown());
            assertTrue(reader.findViewById(R.id.layoutMedia).isShown());
            assertEquals(type != 4, video.isPlaying());
            assertEquals(GlobalValue.currentChapter.getTitle(), ((TextView) media.findViewById(R.id.tvTitleVideoMp3)).getText().toString());
        }

        // This chapter holds an iframe snippet loaded as data, so getLastLoadData is checked
        // rather than a URL.
        WebView frame = next(FragmentCustomContent.class).findViewById(R.id.webviewInFragment);
        assertTrue(frame.isShown());
        assertTrue(shadowOf(frame).getLastLoadData().data.contains("<iframe width='100%'"));

        // An image-and-text chapter lists three rows.
        assertEquals(3, count(next(ImageAndTextFragment.class), R.id.lsvQuote));

        // An HTML chapter is rendered as text in a TextView, so its words are searched in the
        // shown text.
        TextView html = next(FragmentCustomContent.class).findViewById(R.id.tvWeb);
        assertTrue(html.getText().toString().contains("three days"));

        // A link chapter shows its attached file as text, and tapping it starts ACTION_VIEW for
        // that same address.
        TextView link = next(FragmentCustomContent.class).findViewById(R.id.tvAction);
        assertEquals(GlobalValue.currentChapter.getAttachedFile(), link.getText().toString());
        link.performClick();
        Intent view = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(GlobalValue.currentChapter.getAttachedFile(), view.getDataString());

        // Index 10 of the global chapter list is the web chapter about to open, and its attached
        // address must be what the WebView loads.
        String web = GlobalValue.arrChapter.get(10).getAttachedFile();
        assertEquals(web, loaded(next(FragmentCustomContent.class), R.id.webviewInFragment));

        // The last chapter unpacks an HTML5 bundle; the loaded file must be the bundle's index
        // page, exist on disk, and leave the counter at 12/12.
        String html5 = loaded(next(WebViewHTML5Fragment.class), R.id.webviewInFragment);
        assertTrue(html5, html5.endsWith("/index/index.html") && new File(html5.substring("file://".length())).isFile());
        assertEquals("12/12", text(R.id.lblPageNumber));
    }

    @Test
    public void aStoredChapterOpensByIdWithAnyListAndAfterRecreationAPausedScreenHearsNoPlayer() {
        // The seventh chapter of book 1 is fetched and parsed through the model layer, and its
        // attachment is swapped for an iframe before it is stored, so the reader can only show it
        // from the database.
        Chapter clip = ParserUtility.parseListChapters(call(listener -> ModelManager.getListChapterByBookId(
                RuntimeEnvironment.getApplication(), "1", 0, false, listener))).get(6);
        clip.setAttachedFile("<iframe src='x' height=315 width=560></iframe>");
        DatabaseUtility.insertChapter(RuntimeEnvironment.getApplication(), clip);
        // Type 1 with a chapterId opens that stored chapter directly, and recreate() rebuilds the
        // activity, so the checks cover the state after recreation.
        ActivityController<DetailBookActivity> screen = Robolectric.buildActivity(DetailBookActivity.class,
                new Intent().putExtra("type", 1).putExtra("chapterId", clip.getId())).setup().recreate();
        reader = screen.get();
        Host.run(200);
        WebView frame = reader.findViewById(R.id.webviewInFragment);
        assertTrue(shadowOf(frame).getLastLoadData().data.contains(clip.getAttachedFile()));
        // With the screen paused, a change broadcast arrives while the player flag is set, and the
        // play button must not switch to its pause icon.
        screen.pause();
        Mp3Service.isPlaying = true;
        LocalBroadcastManager.getInstance(reader).sendBroadcast(new Intent("change"));
        Host.run(100);
        // The static flag is cleared before asserting, so a failure here does not leave it set for
        // later tests.
        Mp3Service.isPlaying = false;
        assertNotEquals(R.drawable.ic_pause, shadowOf(reader.findViewById(R.id.btnPlayMp3).getBackground()).getCreatedFromResId());
    }
}
