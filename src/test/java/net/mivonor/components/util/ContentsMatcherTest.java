/*
 * Robolectric tests for ContentsMatcher's "${...}" placeholders. configure loads the app's
 * preload.json, adds two environment entries that use @parameter, and registers the config with
 * ComponentManager. It then builds a contents map with a name, a nested shop and a timestamp. Each
 * test resolves format strings against these contents, the environment and the global cache.
 */
package net.mivonor.components.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import net.mivonor.manager.ComponentManager;
import net.mivonor.util.DataUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

import shop.ShopServer;

/** ContentsMatcher: "${...}" placeholders against contents, the environment and the global cache. */
@RunWith(RobolectricTestRunner.class)
public class ContentsMatcherTest {

    private Context context;
    private HashMap contents;

    /**
     * Swaps every single quote for a double quote so JSON can be written inline; because of this,
     * values here cannot contain an apostrophe.
     */
    static HashMap json(String text) throws IOException {
        return DataUtil.parseJSON(text.replace('\'', '"'));
    }

    @Before
    public void configure() throws IOException {
        context = RuntimeEnvironment.getApplication();
        // the app's preload, with two environment values of the forms "*key?parameter" reads
        HashMap preload = DataUtil.parseJSON(context.getAssets().open("preload.json"));
        HashMap environments = DataUtil.getHashMap(DataUtil.getHashMap(preload, "appComponent"), "environments");
        environments.putAll(json("{'link':'${*baseUrl}/p?n=@parameter','box':{'w':'@parameter','who':'${name}'}}"));
        ComponentManager.getInstance().parseConfigData(context, preload);
        contents = json("{'name':'Kim Lee','shop':{'nm':'Blue','tags':['a','b','c']},'when':'20240131093000'}");
    }

    private String match(String format) {
        return ContentsMatcher.getMatchedString(context, format, contents);
    }

    @Test
    public void placeholdersTakeValuesFromContentsPathsAndDefaults() throws IOException {
        assertEquals("Kim Lee and Kim Lee", match("${name} and ${name}"));
        assertEquals("Blue", match("${shop>nm}"));
        // +0 is the first item, -0 the last and -1 the one before the last.
        assertEquals("a|c|b", match("${shop>tags>+0}|${shop>tags>-0}|${shop>tags>-1}"));
        assertEquals("3", match("${shop>tags>&count}"));
        // A list that is not indexed comes out as its JSON text.
        assertEquals("[\"a\",\"b\",\"c\"]", match("${shop>tags}"));
        // A missing key gives an empty string, or the default passed as the last argument.
        assertEquals("<>", match("<${missing}>"));
        assertEquals("<?>", ContentsMatcher.getMatchedString(context, "<${missing}>", contents, "?"));
        // A placeholder named width is left as written, unlike a missing key.
        assertEquals("${width}", match("${width}"));
        // Double braces give the literal placeholder text.
        assertEquals("${name}", match("${{name}}"));
        assertSame(contents, ContentsMatcher.getParsedPropertyWithString(context, null, "${@contents}", contents));
        ComponentManager.getInstance().putCacheData("picked", json("{'id':'9'}"));
        // "picked" is not in the contents, so the plain path also reaches the cached value.
        assertEquals("9/9", match("${$global/picked>id}/${picked>id}"));
    }

    @Test
    public void convertersEncodeDecodeFormatAndKeepJson() throws IOException {
        assertEquals("Kim+Lee", match("${name/@E}"));
        assertEquals("a b", ContentsMatcher.getMatchedString(context, "${q/@D}", json("{'q':'a%20b'}")));
        // The ":64" variants encode to Base64 and decode from it; the decode below returns the
        // name again.
        assertEquals("S2ltIExlZQ==", match("${name/@E:64}"));
        assertEquals("Kim Lee", ContentsMatcher.getMatchedString(context, "${b/@D:64}", json("{'b':'S2ltIExlZQ=='}")));
        // The stored timestamp is read as yyyyMMddHHmmss and printed in the given pattern.
        assertEquals("2024.01.31", match("${when/@DT:yyyy.MM.dd}"));
        assertEquals(json("{'nm':'Blue','tags':['a','b','c']}"), ContentsMatcher.getParsedPropertyWithString(context, null, "${shop/@J}", contents));
    }

    @Test
    public void environmentValuesFillStarTagsAndParameters() throws IOException {
        assertEquals(ShopServer.BASE + "/x", match("${*baseUrl}/x"));
        // Only star tags are merged here; the contents placeholder stays unfilled.
        assertEquals(ShopServer.BASE + "/x?${name}", ContentsMatcher.getMergedEnvironmentProperty("${*baseUrl}/x?${name}"));
        // "?5" puts 5 in place of @parameter in the "link" entry.
        assertEquals(ShopServer.BASE + "/p?n=5", ContentsMatcher.getParsedPropertyWithString(context, null, "*link?5", contents));
        // A map entry gets the parameter too, and its "${name}" is filled from the contents.
        assertEquals(json("{'w':'7','who':'Kim Lee'}"), ContentsMatcher.getParsedPropertyWithString(context, null, "*box?7", contents));
        // 'path' moves lookup to the contents' shop map, so ${nm} gives Blue and ${tags>+1} gives
        // b.
        HashMap parsed = (HashMap) ContentsMatcher.getParsedProperty(context, null,
                json("{'path':'shop','title':'${nm}','list':['${tags>+1}']}"), contents);
        assertEquals("Blue", parsed.get("title"));
        assertEquals(Arrays.asList("b"), parsed.get("list"));
    }
}
