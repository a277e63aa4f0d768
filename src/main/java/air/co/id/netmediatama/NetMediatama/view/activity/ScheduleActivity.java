/*
 * Shows one day of a broadcast schedule at a time and marks the item that is on now. The previous
 * and next buttons move the shared calendar by a day, update the date label and selectedDay, and
 * start loader 0, whose request sends that day as an API day number. onLoadFinished then builds
 * one drawable indicator per row and passes the list, the selected index and the indicators to
 * ScheduleListAdapter. When today is shown and the clock is earlier than its first item, the
 * activity steps back to yesterday and loads it with loader 1, where the last item is marked as
 * current. Every finished loader is destroyed, so the next start with the same id builds a fresh
 * request.
 */
package air.co.id.netmediatama.NetMediatama.view.activity;

import air.co.id.netmediatama.NetMediatama.controller.service.JsonService;
import air.co.id.netmediatama.NetMediatama.R;
import air.co.id.netmediatama.NetMediatama.controller.loader.HttpGetSupportLoader;
import air.co.id.netmediatama.NetMediatama.model.response.Schedule;
import air.co.id.netmediatama.NetMediatama.model.response.Schedules;
import air.co.id.netmediatama.NetMediatama.view.activity.base.BaseActivity;
import air.co.id.netmediatama.NetMediatama.view.adapter.ScheduleListAdapter;
import air.co.id.netmediatama.NetMediatama.view.widget.ActionBarView;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("SimpleDateFormat")
public class ScheduleActivity extends BaseActivity implements View.OnClickListener,
		LoaderManager.LoaderCallbacks<Object> {
	private LinearLayout viewLoader;
	private LinearLayout layoutLoader;
	private LinearLayout layoutReload;
	private Button buttonPrevious;
	private Button buttonNext;
	private TextView textDate;
	private ListView listSchedule;
	
	/**
	 * The day being viewed. It also keeps the time of day it was created with, and that time is
	 * compared against item times as "now".
	 */
	private Calendar calendar;
	/**
	 * Holds the same Calendar object as calendar once the previous-day fallback has run. Being
	 * non-null is how onLoadFinished detects that the fallback happened.
	 */
	private Calendar previousDayCalendar = null;
	private SimpleDateFormat format;
	
	/**
	 * Calendar day-of-week constant, SUNDAY = 1 to SATURDAY = 7, for the viewed day.
	 * onCreateLoader reads it when the request is built.
	 */
	private int selectedDay;
	
	private ActionBarView actionBar;
	
	/**
	 * Set once the fallback to yesterday has run. After that, today's list is drawn with no
	 * current item in the branch that checks this flag.
	 */
	private boolean previousDayFallback = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule);
		
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		actionBar = new ActionBarView(this);
		getSupportActionBar().setCustomView(actionBar);
		
		viewLoader = (LinearLayout) findViewById(R.id.view_loader);
		layoutLoader = (LinearLayout) findViewById(R.id.layout_loader);
		layoutReload = (LinearLayout) findViewById(R.id.layout_reload);
		
		textDate = (TextView) findViewById(R.id.text_date);
		buttonPrevious = (Button) findViewById(R.id.button_previous);
		buttonNext = (Button) findViewById(R.id.button_next);
		listSchedule = (ListView) findViewById(R.id.list_schedule);
		
		calendar = Calendar.getInstance();
		// Besides the label, the formatted string is used to test whether two dates fall on the
		// same day, because it holds day, month and year but no time.
		format = new SimpleDateFormat("dd MMMM yyyy\nEEEE", Locale.US);
		selectedDay = calendar.get(Calendar.DAY_OF_WEEK);
		
		actionBar.getTextTitle().setText(getTitle());
		textDate.setText(format.format(calendar.getTime()));
		
		buttonPrevious.setOnClickListener(this);
		buttonNext.setOnClickListener(this);
		layoutReload.setOnClickListener(this);
		
		// Only loader id 0 is started here; id 1 is reserved for the previous-day fallback.
		getSupportLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_previous:
			// Calendar.add rolls over month and year boundaries, so going back from 1 March lands
			// on the last day of February.
			calendar.add(Calendar.DATE, -1);
			textDate.setText(format.format(calendar.getTime()));
			selectedDay = calendar.get(Calendar.DAY_OF_WEEK);
			// initLoader makes a new request here only because onLoadFinished destroyed id 0 after
			// the last load; an id that is still running would be reused as is.
			getSupportLoaderManager().initLoader(0, null, this);
			break;
		case R.id.button_next :
			calendar.add(Calendar.DATE, 1);
			textDate.setText(format.format(calendar.getTime()));
			selectedDay = calendar.get(Calendar.DAY_OF_WEEK);
			getSupportLoaderManager().initLoader(0, null, this);
			break;
		case R.id.layout_reload :
			// Retries the same day after a failed load and swaps the reload prompt back to the
			// spinner.
			getSupportLoaderManager().initLoader(0, null, this);
			layoutLoader.setVisibility(View.VISIBLE);
			layoutReload.setVisibility(View.GONE);
			break;
		}
	}
	
	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		final List<NameValuePair> params = new ArrayList<NameValuePair>(1);
		
		// The API numbers days from Monday (1) to Sunday (7)
		int i = (selectedDay != Calendar.SUNDAY) ? selectedDay - 1 : 7;
		params.add(new BasicNameValuePair("day", String.valueOf(i)));
		
		// Loaders 0 and 1 both use this request, so the day sent always follows selectedDay at
		// creation time. Example: Calendar.MONDAY (2) becomes 1 and Calendar.SUNDAY (1) becomes 7.
		return new HttpGetSupportLoader(this, JsonService.URL_SCHEDULE,
				params, Schedules.class);
	}
	
	@Override
	public void onLoadFinished(Loader<Object> loader, Object result) {
		// Id 0 loads the day the user picked; any other id, in practice 1, loads yesterday after
		// the fallback.
		switch (loader.getId()) {
		case 0 :
			if (result != null) {
				boolean hideLoader = true;
				Schedules schedules = (Schedules) result;
				
				int selected = 0;
				final List<Schedule> scheduleList = schedules.getItems();
				// One drawable resource id per row; a row that no branch reaches keeps 0.
				final int[] indicator = new int[scheduleList.size()];
				
				// Determine today schedule
				final SimpleDateFormat parser = new SimpleDateFormat("HH:mm");
				try {
					// Taken from the device clock, not from calendar, so it is the real current
					// weekday.
					int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
					
					// (currentDay + 5) % 7 + 1 is the day of week before currentDay. Example:
					// Sunday 1 gives 7 (Saturday) and Monday 2 gives 1 (Sunday). Together with the
					// date check this matches yesterday, reached through the fallback.
					if (previousDayCalendar != null && (selectedDay == (currentDay + 5) % 7 + 1)
							&& format.format(calendar.getTime()).equals(format.format(new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS)))) {
						Log.e("iki", "loh");
						// On yesterday's list, reached from a time before today's first item, the
						// last item of yesterday is the one still on, so it is marked as current.
						selected = scheduleList.size() - 1;
						
						Date currentTime = parser.parse(parser.format(calendar.getTime()));
						
						for (int i = 0; i < scheduleList.size(); i++) {
							Date itemTime = parser.parse(scheduleList.get(i)
									.getTime());
							if (selected == i) {
								if (i == 0)
									indicator[i] = R.drawable.ic_item_selected_first_schedule;
								else if (i == scheduleList.size() - 1)
									indicator[i] = R.drawable.ic_item_selected_last_schedule;
								else
									indicator[i] = R.drawable.ic_item_selected_center_schedule;
							} else if (currentTime.compareTo(itemTime) > 0) {
								if (i == 0)
									indicator[i] = R.drawable.ic_item_before_first_schedule;
								else
									indicator[i] = R.drawable.ic_item_before_center_schedule;
							} else if (currentTime.compareTo(itemTime) < 0) {
								if (i == scheduleList.size() - 1)
									indicator[i] = R.drawable.ic_item_after_last_schedule;
								else
									indicator[i] = R.drawable.ic_item_after_center_schedule;
							}
						}
					} else if (selectedDay != currentDay || !format.format(calendar.getTime()).equals(format.format(new Date()))) {
						for (int i = 0; i < scheduleList.size(); i++) {
							if (i == 0)
								indicator[i] = R.drawable.ic_item_after_first_schedule;
							else if (i == scheduleList.size() - 1)
								indicator[i] = R.drawable.ic_item_after_last_schedule;
							else
								indicator[i] = R.drawable.ic_item_after_center_schedule;
						}
						// An index of -1 tells the adapter that no row is current.
						selected = -1;
					} else {
						// A day with no items has no first item to compare with now, and nothing to mark.
						if (previousDayFallback || scheduleList.isEmpty()) {
							for (int i = 0; i < scheduleList.size(); i++) {
								if (i == 0)
									indicator[i] = R.drawable.ic_item_after_first_schedule;
								else if (i == scheduleList.size() - 1)
									indicator[i] = R.drawable.ic_item_after_last_schedule;
								else
									indicator[i] = R.drawable.ic_item_after_center_schedule;
							}
							selected = -1;
						} else {
							Date currentTime = parser.parse(parser.format(calendar.getTime()));
							Date firstItemTime = parser.parse(scheduleList.get(0).getTime());

							// The current time is at or after the first item, so a current item
							// exists today.
							if (currentTime.compareTo(firstItemTime) >= 0) {
								// Keeps the last item whose start time is at or before now and
								// stops at the first later one. Example: items 06:00, 09:00 and
								// 12:00 with now at 10:30 give selected = 1.
								for (int i = 0; i < scheduleList.size(); i++) {
									Date itemTime = parser.parse(scheduleList.get(i).getTime());
	
									if ((currentTime.compareTo(itemTime) == 0) || (currentTime.compareTo(itemTime) > 0))
										selected = i;
									else if (currentTime.compareTo(itemTime) < 0)
										break;
								}
	
								// Rows before the selected one get "before" drawables, rows after
								// it get "after" drawables, and the first and last rows get edge
								// variants.
								for (int i = 0; i < scheduleList.size(); i++) {
									Date itemTime = parser.parse(scheduleList.get(i).getTime());
									if (selected == i) {
										if (i == 0)
											indicator[i] = R.drawable.ic_item_selected_first_schedule;
										else if (i == scheduleList.size() - 1)
											indicator[i] = R.drawable.ic_item_selected_last_schedule;
										else
											indicator[i] = R.drawable.ic_item_selected_center_schedule;
									} else if (currentTime.compareTo(itemTime) > 0) {
										if (i == 0)
											indicator[i] = R.drawable.ic_item_before_first_schedule;
										else
											indicator[i] = R.drawable.ic_item_before_center_schedule;
									} else if (currentTime.compareTo(itemTime) < 0) {
										if (i == scheduleList.size() - 1)
											indicator[i] = R.drawable.ic_item_after_last_schedule;
										else
											indicator[i] = R.drawable.ic_item_after_center_schedule;
									}
								}
							} else {
								// Current time is before today's first item: load the previous day
								hideLoader = false;
								previousDayFallback = true;
								calendar.add(Calendar.DATE, -1);
								// Assigns a reference, not a copy, so previousDayCalendar moves
								// together with calendar from then on.
								previousDayCalendar = calendar;
								textDate.setText(format.format(calendar.getTime()));
								selectedDay = calendar.get(Calendar.DAY_OF_WEEK);
								// Id 1 sends the result to the default branch below. Meanwhile
								// today's list is set with selected still 0 and no indicators.
								getSupportLoaderManager().initLoader(1, null, this);
							}
						}
					}
				} catch (ParseException e) {
				}
				
				// The adapter receives the index and the indicator array together, so both must
				// describe the same list.
				listSchedule.setAdapter(new ScheduleListAdapter(
						ScheduleActivity.this, scheduleList, selected, indicator));
				listSchedule.setSelection(selected);

				// Stays false only when the fallback load is pending.
				if (hideLoader)
					viewLoader.setVisibility(View.GONE);
			} else {
				// A null result means the load failed; the reload prompt replaces the spinner, and
				// tapping it retries through onClick.
				layoutLoader.setVisibility(View.GONE);
				layoutReload.setVisibility(View.VISIBLE);
			}
			break;
		default :
			if (result != null) {
				Schedules schedules = (Schedules) result;
				
				final List<Schedule> scheduleList = schedules.getItems();
				// In yesterday's list the last item is treated as the one on now, so it is the
				// selection from the start.
				int selected = scheduleList.size() - 1;
				final int[] indicator = new int[scheduleList.size()];
				
				final SimpleDateFormat parser = new SimpleDateFormat("HH:mm");
				try {
					// calendar already points at yesterday, but only its hour and minute matter
					// after the HH:mm round trip.
					Date currentTime = parser.parse(parser.format(calendar.getTime()));
					
					for (int i = 0; i < scheduleList.size(); i++) {
						Date itemTime = parser.parse(scheduleList.get(i).getTime());
						if (selected == i) {
							if (i == 0)
								indicator[i] = R.drawable.ic_item_selected_first_schedule;
							else if (i == scheduleList.size() - 1)
								indicator[i] = R.drawable.ic_item_selected_last_schedule;
							else
								indicator[i] = R.drawable.ic_item_selected_center_schedule;
						} else if (currentTime.compareTo(itemTime) > 0) {
							if (i == 0)
								indicator[i] = R.drawable.ic_item_before_first_schedule;
							else
								indicator[i] = R.drawable.ic_item_before_center_schedule;
						} else if (currentTime.compareTo(itemTime) < 0) {
							if (i == scheduleList.size() - 1)
								indicator[i] = R.drawable.ic_item_after_last_schedule;
							else
								indicator[i] = R.drawable.ic_item_after_center_schedule;
						}
					}
				} catch (ParseException e) {
				}
				
				listSchedule.setAdapter(new ScheduleListAdapter(
						ScheduleActivity.this, scheduleList, selected, indicator));
				listSchedule.setSelection(selected);

				viewLoader.setVisibility(View.GONE);
			} else {
				layoutLoader.setVisibility(View.GONE);
				layoutReload.setVisibility(View.VISIBLE);
			}
			break;
		}
		
		// Destroying the loader lets the next initLoader with this id create a new request that
		// reads the updated selectedDay.
		getSupportLoaderManager().destroyLoader(loader.getId());
	}
	
	@Override
	public void onLoaderReset(Loader<Object> loader) {
		// Shows the loading overlay again when the loader's data is reset.
		viewLoader.setVisibility(View.VISIBLE);
	}
}
