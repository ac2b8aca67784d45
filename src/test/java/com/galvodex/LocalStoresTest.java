/*
 * Tests the stores kept on the device. The first test uses the preference lists of ArrayPref,
 * ArrayReviewPref and SharedPreference: adding a duplicate id is refused, replacing keeps an
 * item's position, and removing drops it. The second creates DBHelper's database, inserts a
 * followers row and reads it back with raw SQL.
 */
package com.galvodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evdalix.TwitGrowAndroid.AppTest;
import com.galvodex.Database.DBHelper;
import com.galvodex.adapter.AccountObject;
import com.galvodex.sharedprf.ArrayPref;
import com.galvodex.sharedprf.ArrayReviewPref;
import com.galvodex.sharedprf.ListObject;
import com.galvodex.sharedprf.SharedPreference;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The stores on the device: the id lists in preferences and the followers database. */
public class LocalStoresTest extends AppTest {
	final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Maps stored items to their ids in list order.
	 */
	static List<String> ids(List<ListObject> list) {
		return list.stream().map(ListObject::getID).collect(Collectors.toList());
	}

	@Test
	public void preferenceListsAddAnIdOnceAndReplaceItInPlace() {
		ArrayPref follows = new ArrayPref();
		ArrayReviewPref reviews = new ArrayReviewPref();
		assertTrue(follows.addFavorite(context, new ListObject("1004")));
		assertTrue(follows.addFavorite(context, new ListObject("1005")));
		// Adding an id that is already stored returns false and stores nothing.
		assertFalse(follows.addFavorite(context, new ListObject("1004")));
		// The review list is still null, so the follows stored above sit under a key of their own.
		assertNull(reviews.getFavorites(context)); // same file, its own list
		assertTrue(reviews.addFavorite(context, new ListObject("1006")));
		assertFalse(reviews.addFavorite(context, new ListObject("1006")));
		// Replacing keeps the item where it was: the order stays 1004, 1005.
		follows.ReplaceFavorite(context, new ListObject("1004"));
		reviews.ReplaceFavorite(context, new ListObject("1006"));
		assertEquals(Arrays.asList("1004", "1005"), ids(follows.getFavorites(context)));
		assertEquals(Arrays.asList("1006"), ids(reviews.getFavorites(context)));
		follows.removeFavorite(context, new ListObject("1004"));
		reviews.removeFavorite(context, new ListObject("1006"));
		assertEquals(Arrays.asList("1005"), ids(follows.getFavorites(context)));
		// Removing the last item leaves an empty list, not null.
		assertEquals(Arrays.asList(), ids(reviews.getFavorites(context)));

		SharedPreference accounts = new SharedPreference();
		assertTrue(accounts.addFavorite(context, new AccountObject("1004", "Dave", "dave", "", "old", "s", "{}")));
		assertTrue(accounts.addFavorite(context, new AccountObject("1005", "Erin", "erin", "", "t", "s", "{}")));
		AccountObject renewed = new AccountObject("1004", "Dave", "dave", "", "new", "s", "{}");
		// Equal ids make this a duplicate even though the token differs; only ReplaceFavorite
		// stores the new token.
		assertFalse(accounts.addFavorite(context, renewed));
		accounts.ReplaceFavorite(context, renewed);
		List<AccountObject> saved = accounts.getFavorites(context);
		assertEquals(2, saved.size());
		// The replaced account keeps index 0 and now carries the "new" token.
		assertEquals("1004", saved.get(0).getID());
		assertEquals("new", saved.get(0).getAccessToken());
	}

	@Test
	public void dbHelperCreatesItsTwoTablesAndReadsBackARow() {
		DBHelper db = new DBHelper(context);
		// The database must sit in the app's own database directory.
		assertEquals(context.getDatabasePath("MyFollowersDB.db").getPath(), db.database.getPath()); // private to the app
		ContentValues row = new ContentValues();
		row.put(db.KEY_USER_ID, "1004");
		row.put(db.KEY_OTHER_ID, "1005");
		row.put(db.KEY_IS_NEW, 1);
		db.Insert(db.TABLE_FOLLOWER, null, row);
		// Both tables must exist after construction.
		Cursor tables = db.getResult("SELECT name FROM sqlite_master WHERE type = 'table' AND name IN ('followers', 'friends')");
		assertEquals(2, tables.getCount());
		Cursor read = db.getResult("SELECT otherId, isNew, isLost FROM followers WHERE userId = '1004'");
		assertTrue(read.moveToFirst());
		assertEquals("1005", read.getString(0));
		assertEquals(1, read.getInt(1));
		// isLost was not inserted, so it reads 0.
		assertEquals(0, read.getInt(2));
		read.close();
		tables.close();
		db.database.close();
	}
}
