/*
 * Checks the Store list as one signed-in user. addProduct copies the seeded 100-coin _Product row
 * with a new id, title, coin count and app identifier, so the test can add one product for this
 * package and one for another. The test expects only this package's products, ordered by coins,
 * with their sale badges. badge reads a badge's text and, from its background drawable, whether it
 * is red or green. The added rows are deleted before and after the test.
 */
package com.evdalix.TwitGrowAndroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvodex.constant.ConstantKey;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The Store, as frank. */
public class StoreTest extends AppTest {
	/**
	 * Used both as the app identifier and as the prefix of product ids.
	 */
	static final String APP = "com.evdalix.TwitGrowAndroid";

	/** A _Product like the seeded 100 coins one. */
	static void addProduct(String app, String id, int coins) throws Exception {
		// getJSONObject(0) throws if the seeded coins100 product is missing. The server fields are
		// removed so the POST creates a new row.
		JSONObject row = find("_Product", new JSONObject().put(ConstantKey.kLBProductProductIdentifier, APP + ".coins100")).getJSONObject(0);
		row.remove("objectId");
		row.remove("createdAt");
		row.remove("updatedAt");
		rest("POST", "classes/_Product", row.put(ConstantKey.kLBProductProductIdentifier, id).put(ConstantKey.kLBProductTitle, coins + " Coins")
				.put(ConstantKey.kLBProductCoins, coins).put(ConstantKey.kLBProductAppIdentifier, app));
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The badge's text, red or green, or null when hidden. */
	static String badge(View view, int id) {
		// Hidden means any visibility other than VISIBLE. Any background not made from
		// offer_alert_red counts as green.
		View badge = view.findViewById(id);
		if (badge.getVisibility() != View.VISIBLE)
			return null;
		boolean red = shadowOf(badge.getBackground()).getCreatedFromResId() == R.drawable.offer_alert_red;
		return text(view, id) + (red ? " (red)" : " (green)");
	}

	@Test
	public void storeListsThisPackagesProductsByCoinsWithSaleBadges() throws Exception {
		// A $in query on both added ids; it serves the cleanup before the test and the one in
		// finally.
		JSONObject added = new JSONObject().put(ConstantKey.kLBProductProductIdentifier,
				new JSONObject().put("$in", new JSONArray().put(APP + ".coins50").put("com.example.other.coins10")));
		deleteAll("_Product", added);
		try {
			addProduct(APP, APP + ".coins50", 50); // the server lists it last
			// A product of another app identifier, which must not reach the list; it keeps the
			// expected count at 4.
			addProduct("com.example.other", "com.example.other.coins10", 10);
			signIn("frank");
			TabbedActivity.txtAvil_Coin.performClick();
			StoreActivity store = start(StoreActivity.class);
			ListView list = store.findViewById(R.id.lv_Store_list);
			MainLooperWait.until(() -> list.getAdapter() != null);

			// The list has a footer, so the header-view wrapper is unwrapped to count only
			// products.
			ListAdapter products = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
			// Ascending by coins: the 50-coin product comes first even though the server lists it
			// last.
			String[][] expected = { { "50 Coins", null }, { "100 Coins", null }, { "500 Coins", "Sale 20% off (red)" },
					{ "1000 Coins", "Best value (green)" } };
			assertEquals(expected.length, products.getCount());
			for (int i = 0; i < expected.length; i++) {
				View row = products.getView(i, null, list);
				assertEquals(expected[i][0], text(row, R.id.txt_lv_store_Title));
				assertEquals(expected[i][1], badge(row, R.id.txt_lv_store_Sale));
				assertEquals("", text(row, R.id.txt_lv_store_Value));
			}
			// The footer is looked up through the window's decor view, not inside a product row.
			View footer = store.getWindow().getDecorView();
			assertEquals("Go Premium", text(footer, R.id.txt_store_footer_title));
			assertEquals("Sale (red)", badge(footer, R.id.txt_store_footer_Sale));
			assertEquals("", text(footer, R.id.txt_store_footer_Value));
		} finally {
			deleteAll("_Product", added);
		}
	}
}
