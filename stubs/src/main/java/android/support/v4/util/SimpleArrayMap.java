/* Stand-in for the Android support library (not served in a usable form): SimpleArrayMap, over the platform android.util.ArrayMap. */
package android.support.v4.util;

public class SimpleArrayMap<K, V> {

    final android.util.ArrayMap<K, V> mMap = new android.util.ArrayMap<>();

    public boolean containsKey(Object key) {
        return mMap.containsKey(key);
    }

    public V get(Object key) {
        return mMap.get(key);
    }

    public V put(K key, V value) {
        return mMap.put(key, value);
    }
}
