/*
 * Checks under Robolectric how URLUtil.addParamsToURL adds a parameter to a URL that already has a
 * query and a fragment.
 */
package net.mivonor.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** URLUtil: parameters added to a URL. */
@RunWith(RobolectricTestRunner.class)
public class URLUtilTest {

    @Test
    public void addedParametersGoIntoTheQueryBeforeTheFragment() {
        // y=2 is joined to the existing x=1 with "&" and goes before "#top", not after the
        // fragment.
        assertEquals("http://127.0.0.1/a?x=1&y=2#top", URLUtil.addParamsToURL("http://127.0.0.1/a?x=1#top", "y=2"));
    }
}
