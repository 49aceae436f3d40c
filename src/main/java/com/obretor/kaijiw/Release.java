/*
 * Lets the user choose which kind of listing to publish and opens the matching publishing screen
 * for it. The layout holds a back button and three entries, and one shared click listener handles
 * all four. Each entry forwards the customer id from the launching intent, plus a type label taken
 * from arr. The "companyType" extra decides which entries stay visible: "实景场地" hides the other two
 * entries, and "影棚/器材租赁租赁公司" hides the 实景 entry.
 */
package com.obretor.kaijiw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class Release extends Activity {
	private ImageView back;
	private RelativeLayout rl_release_yingpeng, rl_release_shijing, rl_release_qicai;
	/**
	 * Read once from the launching intent in initView and forwarded unchanged to every publishing
	 * screen; it is null when the extra is absent.
	 */
	private String customer_id;
	// 场地的类型
	private String arr[] = { "影棚", "器材", "实景" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because its findViewById lookups resolve against
		// this content view.
		setContentView(R.layout.my_release);

		initView();
	}

	private void initView() {
		customer_id = getIntent().getStringExtra("customer_id");
		back = (ImageView) findViewById(R.id.releaseimageView1);
		rl_release_yingpeng = (RelativeLayout) findViewById(R.id.rl_release_yingpeng);
		rl_release_shijing = (RelativeLayout) findViewById(R.id.rl_release_shijing);
		rl_release_qicai = (RelativeLayout) findViewById(R.id.rl_release_qicai);

		rl_release_yingpeng.setOnClickListener(ocl);
		rl_release_shijing.setOnClickListener(ocl);
		rl_release_qicai.setOnClickListener(ocl);
		back.setOnClickListener(ocl);

		// An empty value, "影视公司", or a null or unlisted companyType matches no hiding branch, so
		// all three entries stay visible.
		if ("".equals(getIntent().getStringExtra("companyType"))
				|| "影视公司".equals(getIntent().getStringExtra("companyType"))) {
		}
		else if ("实景场地".equals(getIntent().getStringExtra("companyType"))) {
			rl_release_yingpeng.setVisibility(View.GONE);
			rl_release_qicai.setVisibility(View.GONE);
		} else if ("影棚/器材租赁租赁公司".equals(getIntent().getStringExtra("companyType"))) {
			rl_release_shijing.setVisibility(View.GONE);
		}
	}

	/**
	 * Dispatches on the clicked view's id; ids without a case do nothing.
	 */
	View.OnClickListener ocl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.releaseimageView1:
				finish();
				break;
			case R.id.rl_release_yingpeng:
				Intent it = new Intent(Release.this, PublistStudio.class);
				// The arr indices follow its order, not the layout's: 0 goes to the studio screen,
				// 1 to the equipment screen and 2 to the 实景 screen.
				it.putExtra("equ_type", arr[0]);	
				it.putExtra("customer_id", customer_id);
				startActivity(it);
				
				break;
			case R.id.rl_release_qicai:
				Intent it1 = new Intent(Release.this, ExpandableList.class);
				it1.putExtra("equ_type", arr[1]);
				it1.putExtra("customer_id", customer_id);
				startActivity(it1);
				break;
			case R.id.rl_release_shijing:
				// 实景场地
				Intent it2 = new Intent(Release.this, Publistissue.class);
				it2.putExtra("customer_id", customer_id);
				it2.putExtra("equ_type", arr[2]);
				startActivity(it2);
				break;
			}
		}
	};
}
