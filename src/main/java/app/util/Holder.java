/*
 * Mutable single-value box: the value starts null with the no-arg constructor, can be read or
 * replaced at any time, and toString prints "null" while unset.
 */
package app.util;

/**
 * Just a holder of value.
 */
public class Holder<V> {
    private V value; // NOSONAR

    public Holder(V value) {
        this.value = value;
    }

    public final V getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value == null ? "null" : value.toString();
    }

    public final void setValue(V value) {
        this.value = value;
    }

    public Holder() {
        // no arg
    }
}
