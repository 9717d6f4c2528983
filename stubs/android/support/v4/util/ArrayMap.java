// Stand-in for the support library's ArrayMap: an insertion-ordered map.
package android.support.v4.util;

import java.util.LinkedHashMap;

/**
 * The library's ArrayMap iterates in key-hash order, not insertion order.
 */
public class ArrayMap<K, V> extends LinkedHashMap<K, V> {
}
