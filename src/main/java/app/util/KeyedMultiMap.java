package app.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Most of time caller need to manipulate by given value only but also find out
 * belonging key/keys.
 */
public final class KeyedMultiMap<K extends Comparable<? super K>, V> {

    /**
     * Compare entries only at value key.
     */
    private final class EntryComparator implements Comparator<Map.Entry<V, K>> {
        @Override
        public int compare(Map.Entry<V, K> leftEntry, Map.Entry<V, K> rightEntry) {
            return leftEntry.getValue().compareTo(rightEntry.getValue());
        }
    }

    /**
     * Orders (value, key) entries by key only; values under the same key keep no defined order.
     */
    private final Comparator<? super Map.Entry<V, K>> comparator = new EntryComparator();
    /**
     * Invariant: a value is listed under key K exactly when valueToKey maps it to K. Lists are
     * never left empty.
     */
    private final Map<K, List<V>> keyToValues = new HashMap<K, List<V>>();
    /**
     * Use separate map to find out belonging key.
     */
    private final Map<V, K> valueToKey = new HashMap<V, K>();

    private boolean removeFromKey(K key, V value) {
        boolean result = false;
        final List<V> values = keyToValues.get(key);
        if (values != null) {
            result = values.remove(value);
            // Drops the emptied list so hasKey and toString show no keys without values.
            if (values.isEmpty()) {
                keyToValues.remove(key);
            }
        }
        return result;
    }

    /**
     * Get all entries in the natural order of their keys.
     *
     * @return All map entries.
     */
    public Collection<Map.Entry<V, K>> sortedEntries() {
        final ArrayList<Map.Entry<V, K>> result = new ArrayList<Map.Entry<V, K>>(valueToKey.entrySet());
        Collections.sort(result, comparator);
        return result;
    }

    public boolean isEmpty() {
        return valueToKey.isEmpty();
    }

    @Override
    public String toString() {
        return keyToValues.toString();
    }

    /**
     * Creates and registers an empty list on first use; callers must add to it or the empty list
     * stays.
     */
    private List<V> valuesFor(K key) {
        List<V> result = keyToValues.get(key);
        if (result == null) {
            result = new ArrayList<V>();
            keyToValues.put(key, result);
        }
        return result;
    }

    /**
     * Efficient value lookup based on value hashcode.
     *
     * @param value to search
     * @return an equivalent element that is present in the map or {@code null} if none
     */
    public V find(V value) {
        // The reverse map gives the key, and the invariant guarantees the value is in that key's
        // list, so indexOf is not -1 here.
        final K key = valueToKey.get(value);
        if (key != null) {
            final List<V> values = keyToValues.get(key);
            // Returns the stored instance, which can differ from the argument when only equals
            // matches.
            return values.get(values.indexOf(value));
        } else {
            return null;
        }
    }

    /**
     * Remove value from map.
     *
     * @param value to remove. Uses hashcode
     * @return {@code true} when done or {@code false} when value is
     * not found.
     */
    public boolean removeValue(V value) {
        // Removing the reverse entry first and then from the list keeps both maps in step.
        final K key = valueToKey.remove(value);
        if (key != null) {
            return removeFromKey(key, value);
        } else {
            return false;
        }
    }

    /**
     * @return {@code true} if the map has values corresponding to key
     */
    public boolean hasKey(K key) {
        final List<V> result = keyToValues.get(key);
        if (result == null) {
            return false;
        } else {
            return !result.isEmpty();
        }
    }

    /**
     * Removing single value from key.
     *
     * @param key to remove from
     * @param value to remove
     * @return {@code true} when value for given key is found and removed or
     * {@code false} when such key doesn't exists. Uses hashcode
     */
    public boolean remove(K key, V value) {
        // Only clears the reverse entry when the value really was under this key; a value held by
        // another key stays put.
        final boolean result = removeFromKey(key, value);
        if (result) {
            valueToKey.remove(value);
        }
        return result;
    }

    /**
     * Insert new value, moving it away from any key it was mapped to before.
     *
     * @param key into which to insert
     * @param value to insert
     * @return {@code true} when value was mapped successfully or {@code false}
     * otherwise.
     */
    public boolean add(K key, V value) {
        // A value maps to at most one key: an earlier mapping is dropped first. Re-adding under
        // the same key moves the value to the end of that list.
        final K oldKey = valueToKey.get(value);
        if (oldKey != null) {
            removeFromKey(oldKey, value);
        }
        final List<V> values = valuesFor(key);
        final boolean result = values.add(value);
        if (result) {
            valueToKey.put(value, key);
        }
        return result;
    }
}
