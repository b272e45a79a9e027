/*
 * A fixed-capacity last-in, first-out pool of reusable objects. `push` and `tryPush` store at
 * index `size`, and `pop` takes from the top and clears that slot. Items offered to a full pool
 * are not stored. `tryPush` also refuses an item that is already held, compared by identity.
 */
package pool;

import androidx.fragment.app.y_2;

import entries.PoolEntry;

import java.util.Objects;

public class ObjectPool {
    /**
     * Slots 0 to size − 1 hold items, and every higher slot is null.
     */
    public final Object[] items;
    public int size;

    /**
     * Default capacity is 256.
     */
    public ObjectPool() {
        this.items = new Object[256];
    }

    /**
     * A maxSize of zero or below goes to `y_2.y` and then throws.
     */
    public ObjectPool(int maxSize) {
        if (maxSize > 0) {
            this.items = new Object[maxSize];
            return;
        }
        y_2.y("The max pool size must be > 0");
        throw null;
    }

    /**
     * Returns null when the pool is empty.
     */
    public Object pop() {
        int count = this.size;
        if (count > 0) {
            int last = count - 1;
            Object item = this.items[last];
            Objects.requireNonNull(item);
            this.items[last] = null;
            this.size--;
            return item;
        }
        return null;
    }

    public void push(PoolEntry entry) {
        int count = this.size;
        Object[] items = this.items;
        if (count < items.length) {
            items[count] = entry;
            this.size = count + 1;
        }
    }

    /**
     * A null item throws at `getClass` before the scan. The identity scan costs O(size), and a
     * duplicate or full pool returns false without storing.
     */
    public boolean tryPush(Object item) {
        item.getClass();
        int index = 0;
        while (true) {
            Object[] items = this.items;
            if (index < this.size) {
                if (items[index] == item) {
                    jcifs.util.a_2.s("Already in the pool!");
                    return false;
                }
                index++;
            } else {
                int count = this.size;
                if (count >= items.length) {
                    return false;
                }
                items[count] = item;
                this.size = count + 1;
                return true;
            }
        }
    }
}
