/*
 * Round-trips byte records through RecordStore. Before each test a GameView is built, since the
 * last test shows that with GameView.instance null a save returns false and a load returns null
 * instead of throwing.
 */
package game.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.prefs.PreferenceStore;
import app.view.GameView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Records kept through PreferenceStore, one byte per entry. */
@RunWith(RobolectricTestRunner.class)
public class RecordStoreTest {
	@Before
	public void view() {
		new GameView(RuntimeEnvironment.getApplication());
	}

	@Test
	public void aRecordIsAddedSetAndReadBackByANewInstance() {
		assertNull(RecordStore.loadRecord("r"));
		// Covers zero, the signed extremes -128 and 127, and a negative value, so signed bytes
		// must survive storage.
		byte[] first = {0, 1, -1, 127, -128, 42};
		assertTrue(RecordStore.saveRecord("r", first));
		assertArrayEquals(first, RecordStore.loadRecord("r"));
		byte[] second = {9, 8, 7, 6, 5, -4};
		assertTrue(RecordStore.saveRecord("r", second));
		// A new GameView still reads the second record, so the data outlives the view it was saved
		// through.
		new GameView(RuntimeEnvironment.getApplication());
		assertArrayEquals(second, RecordStore.loadRecord("r"));
		PreferenceStore.forName("r");
		// Six bytes give six entries, one per byte.
		assertEquals(6, PreferenceStore.size());
		// A shorter record replaces the longer one whole.
		assertTrue(RecordStore.saveRecord("r", new byte[] {3, 4}));
		assertArrayEquals(new byte[] {3, 4}, RecordStore.loadRecord("r"));
	}

	@Test
	public void recordsAreKeptApartByName() {
		RecordStore.saveRecord("a", new byte[] {1});
		RecordStore.saveRecord("b", new byte[] {2, 3});
		assertArrayEquals(new byte[] {1}, RecordStore.loadRecord("a"));
		assertArrayEquals(new byte[] {2, 3}, RecordStore.loadRecord("b"));
	}

	@Test
	public void aFailingStoreReportsInsteadOfThrowing() {
		GameView.instance = null;
		assertFalse(RecordStore.saveRecord("r", new byte[] {1}));
		assertNull(RecordStore.loadRecord("r"));
	}
}
