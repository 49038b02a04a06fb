/*
 * Checks how JSONUtil answers lookups on a parsed reply. Present keys come back converted, so "12"
 * reads as 12 and 1 reads as "1". A missing or null key gives null or the caller's default.
 * getBoolean answers 1, 0 or -1. Text that is no JSON object fails in the constructor.
 */
package com.evbevex.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The answers the screens rest on when a reply lacks a key or is not JSON. */
@RunWith(RobolectricTestRunner.class)
public class JSONUtilTest {

	@Test
	public void missingKeysGiveNullOrTheDefault() throws JSONException {
		JSONUtil json = new JSONUtil("{\"result\":1,\"msg\":null,\"n\":\"12\",\"ok\":true,\"no\":0}");
		assertEquals(1, json.getInt("result", -2));
		assertEquals(-2, json.getInt("code", -2));
		assertEquals(12, json.getInt("n", -2));
		assertEquals(2.5, json.getDouble("price", 2.5), 0);
		assertNull(json.getString("msg"));
		assertNull(json.getString("absent"));
		assertEquals("1", json.getString("result"));
		assertNull(json.getJSONArray("list"));
		assertNull(json.getJSONObject("obj"));
		assertEquals(1, json.getBoolean("ok"));
		assertEquals(0, json.getBoolean("no"));
		// -1 marks an absent key, apart from the 0 that a false-like value gives.
		assertEquals(-1, json.getBoolean("absent"));
	}

	@Test(expected = JSONException.class)
	public void aReplyThatIsNoObjectThrows() throws JSONException {
		new JSONUtil("<html>error</html>");
	}
}
