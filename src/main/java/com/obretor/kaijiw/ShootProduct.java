/*
 * An Activity subclass that declares no members and adds nothing to Activity.
 */
package com.obretor.kaijiw;

import android.app.Activity;

public class ShootProduct extends Activity {
}
