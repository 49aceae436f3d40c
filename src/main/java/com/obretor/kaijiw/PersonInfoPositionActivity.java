/*
 * Shows a list of job positions built from string-array resources and returns the detail text of
 * the tapped entry to the calling activity. initViews reads the intent's flag and title, wires the
 * back button and the item click, then builds the data through getSortModelList. getSortModelList
 * fills the shared mSortList through setPositionData, one entry per detail string. The tapped
 * entry's detail goes back under "result", with the flag as the result code.
 */
package com.obretor.kaijiw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obretor.Data.PositionData;
import com.obretor.kjw.adapter.PersonInfoPositionAdapter;

import java.util.ArrayList;
import java.util.List;

public class PersonInfoPositionActivity extends Activity {
	private ListView mListView;
	private TextView mTvTitle;
	private ImageView mIvBack;
	
	private PersonInfoPositionAdapter mAdapter;
	private List<PositionData> mSortList;

	private List<PositionData> mSourceDataList;
	private String mTitle;
	
	/**
	 * Echoed back as the result code of the selection; it is 0 when the intent carries no "flag"
	 * extra.
	 */
	private int mFlag=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_info_position);
		initViews();
	}

	private void initViews() {
		mFlag=getIntent().getIntExtra("flag", 0);
		mTitle=getIntent().getStringExtra("title");
		mIvBack=(ImageView)findViewById(R.id.id_iv_position_back);
		mIvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mTvTitle=(TextView)findViewById(R.id.id_tv_position_title);
		mTvTitle.setText(mTitle);
		
		mListView = (ListView) findViewById(R.id.id_person_info_position_list);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the detail string is returned, not the category it was grouped under.
				String name = ((PositionData)mAdapter.getItem(position))
						.getPositionDetails();
				Intent intent = new Intent();
				intent.putExtra("result", name);
				setResult(mFlag, intent);
				finish();
			}
		});

		mSourceDataList = getSortModelList();
		mAdapter = new PersonInfoPositionAdapter(this, mSourceDataList);
		mListView.setAdapter(mAdapter);
	}

	private List<PositionData> getSortModelList() {
		String[] positions = getResources().getStringArray(R.array.position);
		String[] screenwriter = getResources().getStringArray(
				R.array.position_screenwriter);
		String[] producer = getResources().getStringArray(
				R.array.position_producer);
		String[] director = getResources().getStringArray(
				R.array.position_director);
		String[] painting = getResources().getStringArray(
				R.array.position_painting);
		String[] photography = getResources().getStringArray(
				R.array.position_photography);
		String[] light = getResources().getStringArray(R.array.position_light);
		String[] record = getResources()
				.getStringArray(R.array.position_record);
		String[] cloth = getResources().getStringArray(R.array.position_cloth);
		String[] makeup = getResources()
				.getStringArray(R.array.position_makeup);
		String[] props = getResources().getStringArray(R.array.position_props);
		mSortList = new ArrayList<PositionData>();
		// Each category index is paired with a fixed detail array: 0 with screenwriter, 1 with
		// producer, and so on up to 9 with props, and any category past index 9 gets no entries.
		// Example: a position array of 3 names with detail arrays of 2, 4 and 1 strings yields 7
		// items, grouped in resource order.
		for (int i = 0; i < positions.length; i++) {
			switch (i) {
			case 0:
				setPositionData(positions[i], screenwriter);
				break;
			case 1:
				setPositionData(positions[i], producer);
				break;
			case 2:
				setPositionData(positions[i], director);
				break;
			case 3:
				setPositionData(positions[i], painting);
				break;
			case 4:
				setPositionData(positions[i], photography);
				break;
			case 5:
				setPositionData(positions[i], light);
				break;
			case 6:
				setPositionData(positions[i], record);
				break;
			case 7:
				setPositionData(positions[i], cloth);
				break;
			case 8:
				setPositionData(positions[i], makeup);
				break;
			case 9:
				setPositionData(positions[i], props);
				break;
			}
		}
		return mSortList;
	}

	/**
	 * Appends one PositionData per detail string to mSortList, each tagged with the same category
	 * name. mSortList must already exist, and an empty details array adds nothing.
	 */
	private void setPositionData(String postions, String[] details) {
		for (int i = 0; i < details.length; i++) {
			PositionData person = new PositionData();
			person.setPosition(postions);
			person.setPositionDetails(details[i]);
			mSortList.add(person);
		}
	}

}
