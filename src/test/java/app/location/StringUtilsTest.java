/*
 * Checks StringUtils. Null and whitespace-only text count as blank, and text with spaces around a
 * letter is not empty. Both null helpers turn null into the empty string. appendQueryParams
 * percent-encodes each value and adds it to the URL.
 */
package app.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    @Test
    public void blankAndNullTextCountAsEmpty() {
        assertTrue(StringUtils.isBlank(null));
        assertTrue(StringUtils.isBlank(" \t"));
        assertTrue(StringUtils.isNotEmpty(" a "));
        assertEquals("", StringUtils.nullToEmpty(null));
        assertEquals("x", StringUtils.nullToEmpty("x"));
        assertEquals("", StringUtils.emptyIfNull(null));
    }

    @Test
    public void queryParametersAreEncodedAndAppended() {
        HashMap<String, String> params = new HashMap<>();
        params.put("client_id", "4 & 5");

        // The space becomes %20 and the ampersand %26, so "4 & 5" is added as 4%20%26%205 after a
        // new ?.
        assertEquals("http://watchpost.example/track?client_id=4%20%26%205",
                StringUtils.appendQueryParams("http://watchpost.example/track", params));
        // A URL that already has a query does not get the parameter after a second ?.
        assertFalse(StringUtils.appendQueryParams("http://watchpost.example/track?a=1", params).contains("?client_id"));
    }
}
