/*
 * A Map.Entry holding one key and one value. The key is fixed; setValue swaps the value and
 * returns the old one, which may be null.
 */
package unnamed;

import java.util.Map;

public class KeyValuePair<K, V> implements Map.Entry<K, V> {
	private K _key;
	private V _value;

	public KeyValuePair(K key, V value) {
		_key = key;
		_value = value;
	}

	public K getKey() {
		return _key;
	}

	public V getValue() {
		return _value;
	}

	public V setValue(V value) {
		V oldValue = _value;
		_value = value;
		return oldValue;
	}
}
