package com.galvodex.constant;

import static org.junit.Assert.assertEquals;

import com.evdalix.TwitGrowAndroid.AppTest;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class ConstantValueTest extends AppTest {

	/** The lists show a tweet's created_at and a ParseObject's createdAt (Date.toString) text as the same date. */
	@Test
	public void dateconvertReadsTweetAndDateText() {
		Date date = new Date(1219842525000L); // Wed Aug 27 13:08:45 UTC 2008
		// Both inputs name the same instant, so both must format to this text in the JVM's default
		// zone.
		String expected = new SimpleDateFormat("MM/dd/yyyy HH:mm").format(date);
		assertEquals(expected, ConstantValue.dateconvert("MM/dd/yyyy HH:mm", "Wed Aug 27 13:08:45 +0000 2008"));
		assertEquals(expected, ConstantValue.dateconvert("MM/dd/yyyy HH:mm", date.toString()));
		// Text that does not parse comes back unchanged.
		assertEquals("not a date", ConstantValue.dateconvert("MM/dd/yyyy", "not a date"));
	}
}
