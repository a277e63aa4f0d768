/*
 * Lists Schedule entries, one row each, with time, program name and a per-row indicator
 * background. A live marker appears only on the row whose position equals selected. All data come
 * through the constructor. getView reuses recycled rows through their ItemHolder tag.
 */
package air.co.id.netmediatama.NetMediatama.view.adapter;

import air.co.id.netmediatama.NetMediatama.R;
import air.co.id.netmediatama.NetMediatama.model.response.Schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ScheduleListAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private List<Schedule> schedules;
	private int[] indicator;
	private int selected;

	/**
	 * indicator needs at least one drawable id per schedule, since row i uses indicator[i]. A
	 * selected value outside 0..size-1 leaves every live marker hidden.
	 */
	public ScheduleListAdapter(Context context, List<Schedule> schedules, int selected, int[] indicator) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.schedules = schedules;
		this.selected = selected;
		this.indicator = indicator;
	}

	@Override
	public int getCount() {
		return schedules.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertList, ViewGroup parent) {
		ItemHolder holder;
		if (convertList == null) {
			convertList = inflater.inflate(R.layout.item_list_schedule, parent, false);

			holder = new ItemHolder();
			holder.imageIndicator = (ImageView) convertList.findViewById(R.id.image_indicator);
			holder.textTime = (TextView) convertList.findViewById(R.id.text_time);
			holder.textProgram = (TextView) convertList.findViewById(R.id.text_program);
			holder.imageLive = (ImageView) convertList.findViewById(R.id.image_live);
			convertList.setTag(holder);
		} else
			holder = (ItemHolder) convertList.getTag();

		final Schedule schedule = schedules.get(position);

		// With three schedules and indicator {a, b, c}, row 2 gets background c.
		holder.imageIndicator.setBackgroundResource(indicator[position]);
		holder.textTime.setText(schedule.getTime());
		holder.textProgram.setText(schedule.getProgram());
		// Both branches set visibility because a recycled row may still show the marker of the row
		// it held before. With selected 1, only row 1 shows it.
		if(position == selected)
			holder.imageLive.setVisibility(View.VISIBLE);
		else
			holder.imageLive.setVisibility(View.GONE);
		
		return convertList;
	}

	private static class ItemHolder {
		ImageView imageIndicator;
		ImageView imageLive;
		TextView textTime;
		TextView textProgram;
	}
}
