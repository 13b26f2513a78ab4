package com.velvero.mangasuki;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.velvero.mangasuki.ui.reader.MangaReader;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ReaderTest extends AppTestBase {
    static final String API_CHAPTER = "https://api.comick.fun/chapter/k8rly2-en-5?tachiyomi=true";
    static final String SITE_CHAPTER = "https://mangakakalot.com/chapter/salt-and-ember/chapter_6";

    MangaReader reader;

    MangaReader open(String url) {
        reader = Robolectric.buildActivity(MangaReader.class,
                new Intent(context, MangaReader.class).putExtra("url", url)).setup().get();
        waitFor("chapter", () -> reader.findViewById(R.id.chapter_loading).getVisibility() == View.GONE);
        return reader;
    }

    String text(int id) {
        return ((TextView) reader.findViewById(id)).getText().toString();
    }

    int visibility(int id) {
        return reader.findViewById(id).getVisibility();
    }

    String started(int button) {
        reader.findViewById(button).performClick();
        return shadowOf(reader).getNextStartedActivity().getStringExtra("url");
    }

    @Test
    public void opensAChapterFromTheJsonApi() {
        open(API_CHAPTER);
        assertEquals("2", text(R.id.right_page_text));
        Toolbar toolbar = reader.findViewById(R.id.toolbar);
        assertEquals("Starlit Relay Club ", toolbar.getTitle().toString());
        assertEquals("Chapter 5", toolbar.getSubtitle().toString());
        assertEquals("https://api.comick.fun/chapter/k8rly2-en-6?tachiyomi=true", started(R.id.right_chapter));
        open(API_CHAPTER);
        assertEquals("https://api.comick.fun/chapter/k8rly2-en-4?tachiyomi=true", started(R.id.left_chapter));
    }

    @Test
    public void opensTheLastChapterOfTheHtmlSite() {
        open(SITE_CHAPTER);
        assertEquals("5", text(R.id.right_page_text));
        Toolbar toolbar = reader.findViewById(R.id.toolbar);
        assertEquals("Salt and Ember ", toolbar.getTitle().toString());
        assertEquals("Chapter 6", toolbar.getSubtitle().toString());
        assertEquals(View.INVISIBLE, visibility(R.id.right_chapter));
        assertEquals(View.VISIBLE, visibility(R.id.left_chapter));
        assertEquals("https://mangakakalot.com/chapter/salt-and-ember/chapter_5", started(R.id.left_chapter));
    }
}
