/*
 * Pins the local clock to a chosen weekday and time by installing a default TimeZone whose offset
 * makes the current instant read as that time. Each test then launches ScheduleActivity and
 * flattens every list row into a "time program mark[ live]" string, so a whole day can be compared
 * as one list. The previous and next buttons change the day, and each day loads asynchronously, so
 * tests wait on row contents or the date text. The @After hook puts back the zone captured when
 * the test object was built.
 */
package air.co.id.netmediatama.NetMediatama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.co.id.netmediatama.NetMediatama.view.activity.ScheduleActivity;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;

import apistub.ApiServer;

/**
 * The schedule: the day's programmes marked past, current or upcoming, the days around it, and the reload row. The
 * phone's clock is set to a known weekday and time through the default time zone, which Calendar.getInstance() reads.
 */
public class ScheduleTest extends AppTest {
    /**
     * Captured when the instance is built, before setClock changes the default, so restoring it
     * brings back the zone the test started with.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(zone);
    }

    /** Makes the local time this week's (or last week's) given day at hh:mm. */
    private static void setClock(final DayOfWeek day, final int hour, final int minute) {
        final Instant now = Instant.now();
        // Computes the wanted day and time as if it were UTC, in milliseconds. If now is Thursday
        // 10:00 UTC and the target is Wednesday 13:15, then local is 20h45m before now. The zone
        // offset becomes -20h45m, and the current instant reads Wednesday 13:15. The gap stays
        // under a week, well within int range for the cast below.
        final long local = LocalDate.ofInstant(now, ZoneOffset.UTC).with(TemporalAdjusters.previousOrSame(day))
                .atTime(hour, minute).toEpochSecond(ZoneOffset.UTC) * 1000;
        // SimpleTimeZone built this way has no daylight-saving rules, so the offset stays fixed
        // for the whole test.
        TimeZone.setDefault(new SimpleTimeZone((int) (local - now.toEpochMilli()), "Test"));
    }

    /** The shown day's rows as "time program mark", the mark being before, selected or after, plus " live". */
    private static List<String> rows(final ScheduleActivity schedule) {
        final ListView list = schedule.findViewById(R.id.list_schedule);
        final ListAdapter adapter = list.getAdapter();
        final List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView inflates a new row for each index, independent of which rows the
            // ListView has laid out.
            final View row = adapter.getView(i, null, list);
            final int mark = shadowOf(row.findViewById(R.id.image_indicator).getBackground()).getCreatedFromResId();
            rows.add(((TextView) row.findViewById(R.id.text_time)).getText() + " "
                    + ((TextView) row.findViewById(R.id.text_program)).getText() + " "
                    + schedule.getResources().getResourceEntryName(mark).replaceAll("ic_item_|_[a-z]+_schedule", "")
                    + (row.findViewById(R.id.image_live).getVisibility() == View.VISIBLE ? " live" : ""));
        }
        return rows;
    }

    private static String date(final ScheduleActivity schedule) {
        return ((TextView) schedule.findViewById(R.id.text_date)).getText().toString();
    }

    @Test
    public void todayIsMarkedAroundNowAndTheButtonsStepThroughTheDays() {
        // At Wednesday 13:15, the 12:00 row is the last one started, so it is current and live;
        // earlier rows are before and later rows are after.
        setClock(DayOfWeek.WEDNESDAY, 13, 15);
        final ScheduleActivity schedule = launch(ScheduleActivity.class, new Intent());
        waitFor(() -> !schedule.findViewById(R.id.view_loader).isShown());
        assertTrue(date(schedule).endsWith("Wednesday"));
        assertEquals(Arrays.asList("05:00 Morning Prayer before", "06:30 Morning News before", "09:00 Kids Corner before",
                "12:00 Midday Headlines selected live", "15:00 Tasty Trails after", "19:00 Evening Report after",
                "21:00 Comedy Night after", "23:00 Late News after"), rows(schedule));

        schedule.findViewById(R.id.button_previous).performClick();
        // The wait is on row content because the list is replaced only once the new day has
        // loaded; on any day other than today every row carries the after mark.
        waitFor(() -> rows(schedule).get(4).equals("16:00 Sports Weekly after"));
        assertTrue(date(schedule).endsWith("Tuesday"));
        assertTrue(rows(schedule).stream().allMatch(row -> row.endsWith(" after")));

        schedule.findViewById(R.id.button_next).performClick();
        // Returning to Wednesday recomputes the marks around the current time.
        waitFor(() -> rows(schedule).get(3).equals("12:00 Midday Headlines selected live"));
        schedule.findViewById(R.id.button_next).performClick();
        waitFor(() -> rows(schedule).get(6).equals("21:00 Classic Cinema after"));
        assertTrue(date(schedule).endsWith("Thursday"));
    }

    @Test
    public void beforeTodaysFirstItemYesterdaysLastIsCurrentEvenOnSundayAndAFailureOffersAReload() {
        // At Sunday 03:15, no Sunday item has started yet, so the screen opens on Saturday and
        // Saturday's 23:30 item counts as current.
        setClock(DayOfWeek.SUNDAY, 3, 15);
        ApiServer.fail("/schedule/items", 1);
        final ScheduleActivity schedule = launch(ScheduleActivity.class, new Intent());
        final View reload = schedule.findViewById(R.id.layout_reload);
        waitFor(reload::isShown);
        reload.performClick();
        waitFor(() -> !schedule.findViewById(R.id.view_loader).isShown());
        assertTrue(date(schedule).endsWith("Saturday"));
        final List<String> saturday = rows(schedule);
        assertEquals("23:30 Classic Cinema selected live", saturday.get(saturday.size() - 1));
        // Exactly one row is live, even though it belongs to the previous day.
        assertEquals(1, saturday.stream().filter(row -> row.endsWith(" live")).count());

        schedule.findViewById(R.id.button_next).performClick();
        waitFor(() -> rows(schedule).get(1).equals("08:00 Golden Music Show after"));
        assertTrue(rows(schedule).stream().allMatch(row -> row.endsWith(" after")));
        schedule.findViewById(R.id.button_previous).performClick();
        // Going back to Saturday reproduces exactly the rows first shown.
        waitFor(() -> date(schedule).endsWith("Saturday") && rows(schedule).equals(saturday));
    }

    @Test
    public void anEmptyTodayShowsNoRows() {
        setClock(DayOfWeek.WEDNESDAY, 13, 15);
        // An empty answer for today's load leaves the list with no rows once loading ends.
        ApiServer.empty("/schedule/items", 1);
        final ScheduleActivity schedule = launch(ScheduleActivity.class, new Intent());
        waitFor(() -> !schedule.findViewById(R.id.view_loader).isShown());
        assertEquals(0, schedule.<ListView>findViewById(R.id.list_schedule).getAdapter().getCount());
    }
}
