/*
 * Checks the first launch: MainActivity on an empty database shows the empty-favourites message,
 * and the unique refresh work has been scheduled once and is waiting. The message arrives
 * asynchronously, so the test polls the main looper before asserting.
 */
package com.fendazo.aemetweather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.fendazo.aemetweather.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** App starts MainActivity on Home, which shows its empty-list message, and schedules the refresh. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsHomeAndSchedulesRefresh() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Built with no extras, as a normal launch from the home screen does.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView message = activity.findViewById(R.id.message);
        // Polls at most 50 times, sleeping 50 ms and then idling the main looper, so background
        // loading can post the message; it stops early once the message is visible.
        for (int i = 0; i < 50 && message.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(context.getString(R.string.favorites_empty), message.getText().toString());

        // Looks up the unique work name; exactly one entry shows it was not enqueued twice.
        List<WorkInfo> work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("RefreshForecasts").get();
        assertEquals(1, work.size());
        // Under the test WorkManager set up by TestApp the periodic refresh stays queued instead
        // of running.
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
    }
}
