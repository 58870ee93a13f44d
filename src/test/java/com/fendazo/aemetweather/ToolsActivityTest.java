/*
 * Drives the tools screen through its backup tab and its logs tab. Each click is followed by
 * idling the main looper, and AsyncTasks either run at once or are held in a list. The five-digit
 * string from buttons records which follow-up buttons each step enables, in the order zip, share,
 * restore, parse, delete. Madrid's row, found by key 28079, shows whether data came from the
 * restored backup or from a fresh parse. The second test destroys the screen before its held
 * download task runs and checks the file was still written.
 */
package com.fendazo.aemetweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fendazo.aemetweather.app.AemetApplication;
import com.fendazo.aemetweather.data.DataContext;
import com.fendazo.aemetweather.entities.Log;
import com.fendazo.aemetweather.entities.Municipality;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * Each test starts the stub server itself and picks how AsyncTasks run: at once, or held for a
 * later run.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsActivityTest {

    @Test
    public void backupTabRunsEachStepAndLogsTabListsTheLogs() throws Exception {
        StubServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ToolsActivity activity = Robolectric.buildActivity(ToolsActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        DataContext data = ((AemetApplication) activity.getApplication()).getDataContext(activity);
        // zip, share, restore, parse, delete
        assertEquals("00000", buttons(activity));
        click(activity, R.id.btn_backup);
        // After a backup, zip, restore and delete are enabled, while share and parse are not.
        assertEquals("10101", buttons(activity));
        click(activity, R.id.btn_zip);
        assertEquals("11101", buttons(activity));
        click(activity, R.id.btn_share);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        click(activity, R.id.btn_unzip);
        click(activity, R.id.btn_restore);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The restored data has Madrid at id 1000 again.
        assertEquals(1000L, (long) madrid(data).getID());

        click(activity, R.id.btn_download);
        assertEquals("11111", buttons(activity));
        click(activity, R.id.btn_parse);
        // After the parse, the row with key 28079 no longer has id 1000, so it comes from the
        // parsed file and not from the restored backup.
        assertNotEquals(1000L, (long) madrid(data).getID());
        // Both lists are filled before their sizes go into the expected log text, which is checked
        // against the older log entry at the end.
        data.Provinces.fill();
        data.Municipalities.fill();
        String message = String.format("%1$d provincias y  %2$d municipios guardados", data.Provinces.size(), data.Municipalities.size());
        assertTrue(data.Provinces.size() > 1);
        click(activity, R.id.btn_delete);
        // Delete turns all five buttons off again.
        assertEquals("00000", buttons(activity));

        data.SaveLog("otro");
        ToolsActivity tools = Robolectric.buildActivity(ToolsActivity.class).setup().get();
        idle();
        ListView list = find((ViewGroup) tools.findViewById(R.id.pager), ListView.class);
        // Two entries: the parse message and "otro", with the newest at position 0.
        assertEquals(2, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("otro", ((TextView) newest.findViewById(android.R.id.text2)).getText().toString());
        assertEquals(message, ((Log) list.getAdapter().getItem(1)).Message);
        // The time column reads as dd/MM/yyyy HH:mm:ss.
        assertTrue(((TextView) newest.findViewById(android.R.id.text1)).getText().toString().matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void downloadEndingAfterTheScreenIsLeftDoesNotCrash() {
        StubServer.start();
        List<Runnable> tasks = new ArrayList<>();
        // Download tasks are held in this list instead of running, so they can run after the
        // screen is gone.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        ActivityController<ToolsActivity> controller = Robolectric.buildActivity(ToolsActivity.class).setup();
        ((ViewPager) controller.get().findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        click(controller.get(), R.id.btn_download);
        DataContext data = ((AemetApplication) controller.get().getApplication()).getDataContext(controller.get());
        controller.pause().stop().destroy();
        // The held tasks run on a destroyed activity; the test passes if nothing throws and the
        // file was written.
        tasks.forEach(Runnable::run);
        idle();
        assertTrue(data.GetXmlPath().exists());
    }

    /**
     * Looks Madrid up by key rather than by id, because the id changes after a parse; it asserts
     * exactly one match.
     */
    private static Municipality madrid(DataContext data) throws Exception {
        List<Municipality> found = data.Municipalities.search(false, "Key = ?", new String[] { "28079" }, null, null, null, null, null);
        assertEquals(1, found.size());
        return found.get(0);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * One character per button in the fixed order: '1' if enabled, '0' if not. Example: "10101"
     * means zip, restore and delete are on.
     */
    private static String buttons(Activity activity) {
        StringBuilder state = new StringBuilder();
        for (int id : new int[] { R.id.btn_zip, R.id.btn_share, R.id.btn_restore, R.id.btn_parse, R.id.btn_delete }) {
            state.append(activity.findViewById(id).isEnabled() ? '1' : '0');
        }
        return state.toString();
    }

    /**
     * Depth-first search returning the first view of that type, or null; a matching subtree is
     * searched a second time to return its result.
     */
    private static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) return type.cast(child);
            if (child instanceof ViewGroup && find((ViewGroup) child, type) != null) return find((ViewGroup) child, type);
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
