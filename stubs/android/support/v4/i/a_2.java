// Stand-in for the support library's ArrayMap (shortened name a_2): an insertion-ordered map.
package android.support.v4.i;

import java.util.LinkedHashMap;

public class a_2<K, V> extends LinkedHashMap<K, V> {
}
