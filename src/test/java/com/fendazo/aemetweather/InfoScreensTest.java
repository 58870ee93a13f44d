/*
 * Robolectric test of the about, help and version screens. assertPages checks each pager page by
 * page: the expected title, that selecting the page through the title indicator moves the pager
 * there, and that the page text is shown. The version screen must show its notes and finish when
 * its close button is tapped.
 */
package com.fendazo.aemetweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.viewpagerindicator.TitlePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    @Test
    public void aboutAndHelpShowTitledPagesAndVersionShowsNotesAndCloses() {
        assertPages(Robolectric.buildActivity(AboutActivity.class).setup().get(),
                new int[] { R.string.about, R.string.version_historic },
                new int[] { R.string.about_text, R.string.version_8 });
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // The help screen's title is read from the support action bar.
        assertEquals(help.getString(R.string.help), help.getSupportActionBar().getTitle().toString());
        assertPages(help,
                new int[] { R.string.favorite, R.string.forecast, R.string.icons },
                new int[] { R.string.help1_text, R.string.help2_text, R.string.help3_text });

        VersionActivity activity = Robolectric.buildActivity(VersionActivity.class).setup().get();
        assertEquals(activity.getString(R.string.version_title), activity.getTitle().toString());
        TextView text = (TextView) activity.findViewById(R.id.text);
        assertEquals(activity.getString(R.string.version_8), text.getText().toString());
        // Relies on the close button being the second child of the text's parent.
        Button close = (Button) ((ViewGroup) text.getParent()).getChildAt(1);
        close.performClick();
        assertTrue(activity.isFinishing());
    }

    private static void assertPages(Activity activity, int[] titles, int[] texts) {
        ViewPager pager = activity.findViewById(R.id.pager);
        TitlePageIndicator indicator = activity.findViewById(R.id.titles);
        PagerAdapter adapter = pager.getAdapter();
        // One title per page: the counts must match before each page is checked.
        assertEquals(titles.length, adapter.getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(activity.getString(titles[i]), adapter.getPageTitle(i).toString());
            indicator.setCurrentItem(i);
            // Runs pending main-looper work, so the page change has settled before the pager is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
            // texts walks every view under the pager, so a text on a neighbouring page the pager
            // keeps attached also matches.
            assertTrue(texts(pager).contains(activity.getString(texts[i])));
        }
    }

    private static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        // Buttons are TextViews too, so their labels are collected as well.
        if (view instanceof TextView) found.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return found;
    }
}
