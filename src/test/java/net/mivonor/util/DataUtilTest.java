package net.mivonor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** DataUtil: JSON to maps and lists and back, the getters' defaults, and the merges. */
@RunWith(RobolectricTestRunner.class)
public class DataUtilTest {

    static HashMap json(String text) throws IOException {
        return DataUtil.parseJSON(text.replace('\'', '"'));
    }

    @Test
    public void parsesJsonIntoOrderedMapsAndListsAndWritesItBack() throws IOException {
        HashMap map = json("{'z':1,'a':[true,null,{'b':2.5}],'s':'x\\u0022y'}");
        assertEquals(Arrays.asList("z", "a", "s"), new ArrayList(map.keySet()));
        assertEquals(1, map.get("z"));
        ArrayList list = (ArrayList) map.get("a");
        assertEquals(Boolean.TRUE, list.get(0));
        assertNull(list.get(1));
        assertEquals(2.5, ((HashMap) list.get(2)).get("b"));
        assertEquals("{\"z\":1,\"a\":[true,null,{\"b\":2.5}],\"s\":\"x\\\"y\"}", DataUtil.toJSONString(map));
        assertEquals("3", DataUtil.toJSONString(3.0));
        assertNull(DataUtil.parseJSON("null"));
        for (String bad : new String[]{"[1]", "{\"a\":1} x", "{\"a\":"}) {
            try {
                DataUtil.parseJSON(bad);
                fail("parsed " + bad);
            } catch (IOException expected) {
            }
        }
        assertEquals(12, DataUtil.parse("12"));
        assertEquals("0123", DataUtil.parse("0123"));
        assertEquals("@Main", DataUtil.parse("@Main"));
        assertEquals(Arrays.asList(1, "b"), DataUtil.parse("[1,\"b\"]"));
    }

    @Test
    public void gettersGiveDefaultsForMissingOrUnreadableValues() throws IOException {
        HashMap map = json("{'n':3.9,'s':'42','t':'TRUE','o':{'k':'v'},'l':[1],'w':'many'}");
        assertEquals("", DataUtil.getString(map, "missing"));
        assertEquals("", DataUtil.getString(null, "s"));
        assertEquals("d", DataUtil.getString(map, "missing", "d"));
        assertEquals("{\"k\":\"v\"}", DataUtil.getString(map, "o"));
        assertEquals(3, DataUtil.getInt(map, "n"));
        assertEquals(42, DataUtil.getInt(map, "s"));
        assertEquals(7, DataUtil.getInt(map, "w", 7));
        assertEquals(0, DataUtil.getInt(map, "missing"));
        assertTrue(DataUtil.getBoolean(map, "t"));
        assertTrue(DataUtil.getBoolean(map, "w", true));
        assertFalse(DataUtil.getBoolean(map, "missing"));
        assertSame(map.get("o"), DataUtil.getHashMap(map, "o"));
        assertTrue(DataUtil.getHashMap(map, "l").isEmpty());
        assertSame(map.get("l"), DataUtil.getArrayList(map, "l"));
        assertTrue(DataUtil.getArrayList(map, "o").isEmpty());
    }

    @Test
    public void mergesEditMapsAndListsInPlace() throws IOException {
        HashMap origin = json("{'a':1,'b':2}");
        assertSame(origin, DataUtil.mergeToOrigin(origin, json("{'b':3,'c':4}")));
        assertEquals(json("{'a':1,'b':3,'c':4}"), origin);
        assertEquals(json("{'a':1,'b':3,'c':4,'d':5}"), DataUtil.mergeToOriginIfNotExist(origin, json("{'a':9,'d':5}")));
        assertEquals(json("{'a':0,'b':3,'c':4,'d':5}"), DataUtil.updateItems(origin, json("{'a':0,'x':1}")));
        assertEquals(json("{'a':0,'d':5}"), DataUtil.deleteItems(origin, json("{'b':'','c':null}")));

        ArrayList x = new ArrayList(Arrays.asList("x"));
        assertEquals(Arrays.asList("a", "x", "b", "c"), DataUtil.mergeToOrigin(list("a", "b", "c"), x, "1", "forward"));
        assertEquals(Arrays.asList("a", "b", "x", "c"), DataUtil.mergeToOrigin(list("a", "b", "c"), x, "1", "backward"));
        assertEquals(Arrays.asList("a", "b", "c", "x"), DataUtil.mergeToOrigin(list("a", "b", "c"), x, "lastposition", null));
        assertEquals(Arrays.asList("a", "x"), DataUtil.mergeToOrigin(list("a"), x));

        HashMap query = DataUtil.mergeQueryString(null, "q=a%20b&o={\"k\":1}&l=[1]&empty=&=v");
        assertEquals(json("{'q':'a b','o':{'k':1},'l':[1]}"), query);
        assertEquals(json("{'id':'7','x':'%41'}"), DataUtil.parseQueryString("id=7&x=%41"));
        assertEquals(json("{'k':1}"), DataUtil.parseQueryString("%7B%22k%22%3A1%7D"));

        HashMap copy = DataUtil.copyMap(json("{'o':{'l':[1]}}"));
        HashMap inner = DataUtil.getHashMap(copy, "o");
        assertNotSame(inner, DataUtil.copyMap(copy).get("o"));
        assertEquals(inner, DataUtil.copyMap(copy).get("o"));
    }

    private static ArrayList list(String... items) {
        return new ArrayList(Arrays.asList(items));
    }
}
