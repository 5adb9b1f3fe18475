/* Stand-in for the Android support library (not served in a usable form): ArrayMap, a java.util.Map over the platform android.util.ArrayMap. */
package android.support.v4.util;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class ArrayMap<K, V> extends SimpleArrayMap<K, V> implements Map<K, V> {

    @Override
    public int size() {
        return mMap.size();
    }

    @Override
    public boolean isEmpty() {
        return mMap.isEmpty();
    }

    @Override
    public boolean containsValue(Object value) {
        return mMap.containsValue(value);
    }

    @Override
    public V remove(Object key) {
        return mMap.remove(key);
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        mMap.putAll(map);
    }

    @Override
    public void clear() {
        mMap.clear();
    }

    @Override
    public Set<K> keySet() {
        return mMap.keySet();
    }

    @Override
    public Collection<V> values() {
        return mMap.values();
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return mMap.entrySet();
    }
}
