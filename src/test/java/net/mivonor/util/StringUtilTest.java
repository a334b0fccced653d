/*
 * Checks under Robolectric that StringUtil.getNumberFormatString adds thousands separators to
 * every number inside a text.
 */
package net.mivonor.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** StringUtil: number formatting inside a text. */
@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

    @Test
    public void eachNumberInATextIsFormattedInItsOwnPlace() {
        // The second argument is passed as the string "true": 1234 becomes 1,234 and 12345 becomes
        // 12,345, while " or " is unchanged.
        assertEquals("1,234 or 12,345", StringUtil.getNumberFormatString("1234 or 12345", "true"));
    }
}
