/*
 * Exposes one slot of a MapBuilder as a mutable map entry, reading the key and value arrays at a
 * fixed index. The builder's modCount is captured at construction, and every accessor and setValue
 * throws ConcurrentModificationException if the builder's count has changed since. The file-level
 * suppression allows access to the builder's internal members.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package map.entry

import java.util.ConcurrentModificationException
import kotlin.collections.builders.MapBuilder

/**
 * A wrapper around a [MapBuilder] and an index that provides access to the corresponding
 * [Map.Entry].
 */
class MapBuilderEntry<K, V>(
    val map: MapBuilder<K, V>,
    val index: Int
) : MutableMap.MutableEntry<K, V> {
    val expectedModCount = map.modCount

    fun checkModCount() {
        if (map.modCount != expectedModCount) throw ConcurrentModificationException("The backing map has been modified after this entry was obtained.")
    }

    override val key: K
        get() {

            checkModCount()
            return map.keysArray[index]
        }

    override val value: V
        get() {
            checkModCount()
            return map.valuesArray!![index]
        }

    override fun setValue(newValue: V): V {
        checkModCount()
        map.checkIsMutable()
        // The values array is fetched through allocateValuesArray so that the write has an array
        // to land in.
        val valuesArray = map.allocateValuesArray()
        val oldValue = valuesArray[index]
        valuesArray[index] = newValue
        return oldValue
    }

    override fun hashCode(): Int = key.hashCode() xor value.hashCode()

    /**
     * Equality follows the Map.Entry contract, so this entry equals any entry with an equal key
     * and value, whatever its class.
     */
    override fun equals(other: Any?): Boolean = other is Map.Entry<*, *> && other.key == key && other.value == value

    override fun toString(): String = "$key=$value"
}
