package com.evdalix.TwitGrowAndroid;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainActivityTest extends AppTest {

	@Test
	public void signingInReachesTheTabsWithTheUsersCoins() throws Exception {
		TabbedActivity tabs = signIn("alice");
		MainLooperWait.until(() -> TabbedActivity.txtAvil_Coin.getText().length() > 0);
		assertEquals(String.valueOf(user("alice").getInt("TwitterAvailableCoins")), TabbedActivity.txtAvil_Coin.getText().toString());
	}
}
