package collections;

import java.util.HashMap;

/** Stand-in for androidx.collection.SimpleArrayMap. */
public class SimpleMap<K, V> extends HashMap<K, V> {
}
