/*
 * Checks that an HTML5 chapter's zip is fetched, unpacked into the cache folder and loaded into
 * the fragment's WebView from the unpacked index.html, on a first show, a second show and after
 * the hosting activity is recreated. show builds a new FragmentActivity each time, keeps its
 * controller in host and returns the last URL the shadow WebView loaded. The recreate step uses
 * the controller left in host by the latest show.
 */
package com.lorlenor.quick.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;

import com.lorlenor.quick.AppTest;
import com.lorlenor.quick.Host;
import com.lorlenor.quick.config.GlobalValue;
import com.lorlenor.quick.modelmanager.ModelManager;
import com.lorlenor.quick.modelmanager.ParserUtility;
import com.lorlenor.quick.object.Chapter;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class WebViewHTML5FragmentTest extends AppTest {
    private ActivityController<FragmentActivity> host;

    private String show(Chapter chapter) {
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        WebViewHTML5Fragment fragment = WebViewHTML5Fragment.getInstances(chapter);
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The URL is read only after Host.run(3000), so whatever the fragment loads within that
        // span is what gets compared.
        Host.run(3000);
        return shadowOf(fragment.webView).getLastLoadedUrl();
    }

    @Test
    public void theServedZipUnzipsToTheFolderTheFragmentLoads() throws Exception {
        String reply = call(listener -> ModelManager.getListChapterByBookId(RuntimeEnvironment.getApplication(), "1", 0, false, listener));
        // Index 11 is the twelfth chapter, which must be type 11 and whose page is expected under
        // ch12/index/.
        Chapter quiz = ParserUtility.parseListChapters(reply).get(11);
        assertEquals(11, quiz.getType());
        File page = new File(GlobalValue.CACHE_FOLDER + "ch12/index/index.html");
        String expected = "file://" + page.getPath();
        assertEquals(expected, show(quiz));
        assertTrue(new String(Files.readAllBytes(page.toPath()), "UTF-8").contains("<title>Quiz</title>"));
        // After the first show the chapter is flagged as cached, and a second show must still load
        // the same URL.
        assertTrue(quiz.isCacheAttachedFile());
        assertEquals(expected, show(quiz));
        // The chapter is made current before recreate; the fragment then restored into
        // android.R.id.content must load the same page.
        GlobalValue.currentChapter = quiz;
        host.recreate();
        Host.run(100);
        WebViewHTML5Fragment again = (WebViewHTML5Fragment) host.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(expected, shadowOf(again.webView).getLastLoadedUrl());
    }
}
