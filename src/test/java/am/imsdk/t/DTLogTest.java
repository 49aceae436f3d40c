/*
 * Checks where DTLog writes errors on external storage. The tests give AppContext the application
 * and the app name, mark storage as mounted, log through e and w, and then read log_error.txt back
 * from the folder named for today's date. A second test puts a plain file where that day folder
 * should go and expects exactly one console entry under the tag "imsdk" that names the path.
 */
package am.imsdk.t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import am.foundation.lib.runtime.app.AppContext;
import am.persist.DataCleaner;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/** DTLog's error file: one block a call, naming the method that logged. */
@RunWith(RobolectricTestRunner.class)
public class DTLogTest {

	@Test
	public void errorsAreAppendedToTheDayFileWithTheirCaller() throws Exception {
		AppContext.setContext(RuntimeEnvironment.getApplication());
		AppContext.setAppName("IMSDK.im");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Creating the external storage root in advance means DTLog only has to make its own
		// subfolders.
		Environment.getExternalStorageDirectory().mkdirs();
		DTLog.e("first failure");
		DTLog.w("second failure");
		// The folder name uses yyyy_MM_dd in the default locale; a run that crosses midnight
		// between logging and this line would look in the wrong folder.
		String day = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault()).format(new Date());
		File file = new File(Environment.getExternalStorageDirectory(), "IMSDK.im/IMSDK.im/LOG/" + day
				+ "/log_error.txt");
		String text = new String(DataCleaner.readFile(file.getPath()), "UTF-8");
		String caller = "**************" + DTLogTest.class.getName() + ".errorsAreAppendedToTheDayFileWithTheirCaller(";
		// Finding the caller marker at two different offsets shows that each call wrote its own
		// block naming this method. The expected text ends at "(" so the rest of the caller line
		// is not compared.
		assertTrue(text, text.indexOf(caller) >= 0 && text.indexOf(caller) != text.lastIndexOf(caller));
		assertTrue(text, text.indexOf("first failure") < text.indexOf("second failure"));
	}

	@Test
	public void anErrorFileThatCannotBeMadeIsReportedOnceOnTheConsole() throws Exception {
		AppContext.setContext(RuntimeEnvironment.getApplication());
		AppContext.setAppName("IMSDK.im");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String day = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault()).format(new Date());
		File dayDir = new File(Environment.getExternalStorageDirectory(), "IMSDK.im/IMSDK.im/LOG/" + day);
		dayDir.getParentFile().mkdirs();
		assertTrue(dayDir.createNewFile()); // a file where the day's folder goes
		try {
			DTLog.e("no folder");
			// A count of exactly one shows the failed write was reported once, matched by the path
			// appearing in the message.
			assertEquals(1, ShadowLog.getLogsForTag("imsdk").stream().filter(l -> l.msg.contains("file=" + dayDir)).count());
		} finally {
			// The blocking file is deleted in finally so it does not remain for later tests that
			// use the same storage.
			dayDir.delete();
		}
	}
}
