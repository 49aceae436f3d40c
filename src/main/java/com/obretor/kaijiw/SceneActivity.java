/*
 * An activity that only runs the base onCreate and sets no layout of its own.
 */
package com.obretor.kaijiw;

import android.app.Activity;
import android.os.Bundle;

public class SceneActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
