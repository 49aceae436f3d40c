/*
 * Checks that PersistentModel subclasses write their public fields to a file under the app data
 * directory and read them back into a fresh instance, including typed ArrayLists and a HashMap. It
 * also checks that DataCleaner.clear empties that directory. Before each test, boot sets an empty
 * root path, the application context and the app name, then runs Bootstrap.init. Other tests feed
 * hand-written files to readFromFile, block a save by putting a folder at the file's path, and
 * exercise DataCleaner's file helpers.
 */
package am.persist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import am.foundation.lib.boot.Bootstrap;
import am.foundation.lib.runtime.app.AppContext;
import am.imsdk.model.IMAppSettings;
import am.imsdk.model.servicenumber.IMServiceNumberMgr;
import am.lib.core.common.config.PathConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs: model objects saved and restored by reflection; DataCleaner.clear wiping the data directory. */
@RunWith(RobolectricTestRunner.class)
public class PersistentModelTest {

	/** A model with the typed lists and map that PersistentModel handles. */
	public static class TypedModel extends PersistentModel {
		/**
		 * The restore has to rebuild these element types: strings, Long values, and
		 * string-to-string pairs.
		 */
		public ArrayList<String> mNames = new ArrayList<String>();
		public ArrayList<Long> mIds = new ArrayList<Long>();
		public HashMap<String, String> mTags = new HashMap<String, String>();
		public String mTitle = "";

		public TypedModel() {
			// The directory "TM" and the file name "tm" fix the path returned by getLocalFullPath,
			// so separate instances save to and read from the same file.
			addDirectory("TM");
			mLocalFileName = "tm";
		}
	}

	@Before
	public void boot() {
		PathConfig.setRootPath("");
		AppContext.setContext(RuntimeEnvironment.getApplication());
		AppContext.setAppName("IMSDK.im");
		Bootstrap.init();
	}

	@Test
	public void savedModelsComeBackAndClearWipesThem() {
		IMAppSettings.newInstance();
		IMAppSettings.getInstance().mAppKey = "key1";
		IMAppSettings.getInstance().mSetupID = 77;
		IMAppSettings.getInstance().mAutoLogin = false;
		assertTrue(IMAppSettings.getInstance().saveFile());
		assertTrue(IMAppSettings.getInstance().getLocalFullPath().startsWith(AppContext.getDataDir()));

		IMServiceNumberMgr.newInstance();
		IMServiceNumberMgr.getInstance().set("sn1", 24);
		IMServiceNumberMgr.getInstance().saveFile();

		TypedModel m = new TypedModel();
		m.mNames.addAll(Arrays.asList("a", "b"));
		m.mIds.addAll(Arrays.asList(5L, 6L));
		m.mTags.put("k", "v");
		m.mTitle = "t";
		assertTrue(m.saveFile());

		// newInstance replaces the singleton, so the values asserted after readFromFile come from
		// the file and not from memory.
		IMAppSettings.newInstance();
		assertTrue(IMAppSettings.getInstance().readFromFile());
		assertEquals("key1", IMAppSettings.getInstance().mAppKey);
		assertEquals(77, IMAppSettings.getInstance().mSetupID);
		assertFalse(IMAppSettings.getInstance().getAutoLogin());

		IMServiceNumberMgr.newInstance(); // reads its file when built
		assertEquals(24, IMServiceNumberMgr.getInstance().getUID("sn1"));

		TypedModel back = new TypedModel();
		assertTrue(back.readFromFile());
		assertEquals(Arrays.asList("a", "b"), back.mNames);
		assertEquals(Arrays.asList(5L, 6L), back.mIds);
		assertEquals("v", back.mTags.get("k"));
		assertEquals("t", back.mTitle);

		// clear keeps the data directory itself but deletes everything in it, so every model file
		// is gone and a later readFromFile returns false.
		DataCleaner.clear(AppContext.getDataDir());
		assertTrue(new File(AppContext.getDataDir()).isDirectory());
		assertEquals(0, new File(AppContext.getDataDir()).list().length);
		assertFalse(back.isLocalFileExist());
		IMAppSettings.newInstance();
		assertFalse(IMAppSettings.getInstance().readFromFile());
	}

	@Test
	public void typedListsAndMapsStoredAsTextRestoreWithTheFieldsAfterThem() {
		TypedModel m = new TypedModel();
		// The values are stored as text in toString form, "[x, y]" for lists and "{a=1, b=2}" for
		// the map. The restore must turn mIds' elements into Long and still set mTitle, which
		// follows them in the file.
		DataCleaner.writeFile(("{\"mNames\":\"[x, y]\",\"mIds\":\"[1, 2]\",\"mTags\":\"{a=1, b=2}\","
				+ "\"mTitle\":\"after\"}").getBytes(), m.getLocalFullPath());

		assertTrue(m.readFromFile());
		assertEquals(Arrays.asList("x", "y"), m.mNames);
		assertEquals(Arrays.asList(1L, 2L), m.mIds);
		assertEquals("2", m.mTags.get("b"));
		assertEquals("after", m.mTitle);
	}

	@Test
	public void aLongListWithAnEmptyElementFailsTheRestore() {
		TypedModel m = new TypedModel();
		// The empty element between the commas cannot become a Long, and that makes the whole read
		// return false.
		DataCleaner.writeFile("{\"mIds\":\"[1,,2]\"}".getBytes(), m.getLocalFullPath());
		assertFalse(m.readFromFile());
	}

	@Test
	public void aSaveThatCannotWriteItsFileReportsFailure() {
		TypedModel m = new TypedModel();
		assertTrue(new File(m.getLocalFullPath()).mkdirs()); // a folder where the file goes
		assertFalse(m.saveFile());
	}

	@Test
	public void pathBeforeBootstrapIsInsideTheDataDirectory() {
		PathConfig.setRootPath("");
		// With an empty root path, the model's file still lies under the data directory, separated
		// from it by a path separator.
		assertTrue(new TypedModel().getLocalFullPath().startsWith(AppContext.getDataDir() + File.separator));
	}

	@Test
	public void fileHelpersCreateParentsAndReadMissingFilesAsEmpty() {
		String path = AppContext.getDataDir() + "/AUDIO/x/clip";
		assertFalse(DataCleaner.isFileExist(path));
		// A missing file reads as a zero-length array rather than null.
		assertEquals(0, DataCleaner.readFile(path).length);
		// writeFile creates the missing AUDIO/x parent folders before writing.
		assertTrue(DataCleaner.writeFile(new byte[] { 1, 2, 3 }, path));
		assertTrue(DataCleaner.isFileExist(path));
		assertEquals(3, DataCleaner.readFile(path).length);
	}
}
