/*
 * Checks ConfigLoaderTask's static localize and isValidPreload on inline JSON. It also checks
 * reading a preload from the assets, which sets mErrorCode to SUCCESS or NOT_FOUND_DATA.
 */
package net.mivonor.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import net.mivonor.net.ErrorCode;
import net.mivonor.util.DataUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.HashMap;

/** The preload: localization of "lc:" values, what counts as a valid preload, and reading it from the assets. */
@RunWith(RobolectricTestRunner.class)
public class ConfigLoaderTaskTest {

    /**
     * Parses JSON written with single quotes, so the test strings need no escapes.
     */
    static HashMap json(String text) throws IOException {
        return DataUtil.parseJSON(text.replace('\'', '"'));
    }

    @Test
    public void localizeReplacesLcValuesEverywhereAndDropsTheTable() throws IOException {
        HashMap preload = ConfigLoaderTask.localize(json("{'localization':{'ok':'OK','hi':'Hello'},"
                + "'appInfo':{'title':'lc:hi','plain':'lc'},'list':['lc:ok',{'t':'lc:gone'},['lc:hi']]}"));
        // Each lc:key is expected to be replaced from localization at any depth, in maps and
        // nested lists. A missing key becomes null, a plain lc without the colon stays, and the
        // localization table itself is removed.
        assertEquals(json("{'appInfo':{'title':'Hello','plain':'lc'},'list':['OK',{'t':null},['Hello']]}"), preload);
        HashMap untouched = json("{'localization':{},'a':'lc:x'}");
        // An empty localization table is expected to change nothing: the table stays and lc:x
        // stays unreplaced.
        assertEquals(json("{'localization':{},'a':'lc:x'}"), ConfigLoaderTask.localize(untouched));
    }

    @Test
    public void preloadIsValidOnlyWithAppInfoAndAppComponentAndLoadsFromAssets() throws IOException {
        assertTrue(ConfigLoaderTask.isValidPreload(json("{'appInfo':{},'appComponent':{}}")));
        assertFalse(ConfigLoaderTask.isValidPreload(json("{'appInfo':{}}")));
        assertFalse(ConfigLoaderTask.isValidPreload(json("{'appComponent':{}}")));
        // Both appInfo and appComponent are required, and null input gives false rather than an
        // exception.
        assertFalse(ConfigLoaderTask.isValidPreload(null));
        Context context = RuntimeEnvironment.getApplication();
        ConfigLoaderTask task = new ConfigLoaderTask(context, "preload.json", null);
        // The app's preload.json asset is expected to point baseUrl at the loopback server. A
        // missing asset gives null and NOT_FOUND_DATA.
        HashMap preload = task.getPreloadFromInternalStorage();
        assertEquals(ErrorCode.SUCCESS, task.mErrorCode);
        assertTrue(DataUtil.getString(DataUtil.getHashMap(preload, "appInfo"), "baseUrl").startsWith("http://127.0.0.1"));
        task = new ConfigLoaderTask(context, "none.json", null);
        assertNull(task.getPreloadFromInternalStorage());
        assertEquals(ErrorCode.NOT_FOUND_DATA, task.mErrorCode);
    }
}
