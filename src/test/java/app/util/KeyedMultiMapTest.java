/*
 * Drives one KeyedMultiMap through adds, a move of a value to another key, lookups and removals.
 * It checks that a value lives under a single key and that a key with no values left disappears.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class KeyedMultiMapTest {

    @Test
    public void valuesBelongToOneKeyAndListInKeyOrder() {
        KeyedMultiMap<Integer, String> map = new KeyedMultiMap<Integer, String>();
        map.add(3, "c");
        map.add(1, "a");
        map.add(2, "b");
        map.add(2, "x");

        List<Integer> keys = new ArrayList<Integer>();
        // sortedEntries yields value-to-key entries ordered by key, so the keys read back as 1, 2,
        // 2, 3.
        for (Map.Entry<String, Integer> entry : map.sortedEntries()) {
            keys.add(entry.getValue());
        }
        assertEquals(List.of(1, 2, 2, 3), keys);

        String equalButOther = new String("c");
        // find returns the stored instance for an equal value, not the argument it was given.
        assertSame("c", map.find(equalButOther));
        assertNull(map.find("z"));

        // moving "c" to key 1 leaves key 3 without values, so it is dropped
        map.add(1, "c");
        assertFalse(map.hasKey(3));
        assertEquals("{1=[a, c], 2=[b, x]}", map.toString());

        // "a" sits under key 1, so removing it from key 2 fails and changes nothing.
        assertFalse(map.remove(2, "a"));
        assertTrue(map.hasKey(1));
        assertTrue(map.remove(1, "a"));
        assertTrue(map.removeValue("c"));
        assertFalse(map.removeValue("c"));
        assertFalse(map.hasKey(1));
        assertTrue(map.removeValue("b"));
        assertTrue(map.removeValue("x"));
        assertTrue(map.isEmpty());
    }
}
