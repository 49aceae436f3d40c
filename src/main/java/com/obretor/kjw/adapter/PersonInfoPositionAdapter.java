/*
 * Backs a list view with the PositionData list given to the constructor, held by reference, so
 * changes to that list show up in count and rows. Each row reuses or inflates
 * activity_firstposition_item and fills a group header and the post name.
 */
package com.obretor.kjw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obretor.Data.PositionData;
import com.obretor.kaijiw.R;

import java.util.List;

/**
 * Lists the posts; the first post of each group shows the group name above it.
 */
public class PersonInfoPositionAdapter extends BaseAdapter {
	private List<PositionData> list;
	private Context mContext;

	public PersonInfoPositionAdapter(Context mContext, List<PositionData> list) {
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is the ID, so IDs shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Reuses the recycled row and inflates only when there is none.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.activity_firstposition_item, parent, false);
		}
		PositionData data = list.get(position);
		TextView tvCatalog = (TextView) view
				.findViewById(R.id.id_tv_position_catalog);
		TextView tvName = (TextView) view.findViewById(R.id.id_tv_position_name);
		String group = data.getPosition();
		// A header shows on the first row and wherever the group differs from the row before.
		// Groups A, A, B get headers on rows 0 and 2, but A, B, A would show A twice, so each
		// group's rows must sit together.
		if (position == 0
				|| !group.equals(list.get(position - 1).getPosition())) {
			tvCatalog.setVisibility(View.VISIBLE);
			tvCatalog.setText(group);
		} else {
			// A recycled row may still show an earlier header, so it must be hidden explicitly.
			tvCatalog.setVisibility(View.GONE);
		}
		tvName.setText(data.getPositionDetails());
		return view;
	}
}
