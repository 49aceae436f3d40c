package com.obretor.kaijiw;

import android.app.Activity;

/**
 * Publish screen for a studio (影棚) listing, started by Release with "equ_type" and "customer_id"; nothing calls a
 * member of it, so it is a plain Activity with no layout of its own.
 */
public class PublistStudio extends Activity {
}
