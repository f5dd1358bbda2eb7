/*
 * Keeps list elements in array[0, size), with spare capacity beyond size. Each mutator calls
 * ensureMutable first and increments modCount. get, set and remove accept only indexes below size,
 * while add(int, Object) also accepts size itself. A full array is replaced by a copy about 1.5
 * times as long.
 */
package obfuscated;

import java.util.Arrays;
import java.util.RandomAccess;

public final class ObjectArrayList extends FreezableList implements RandomAccess {
    /**
     * Shared zero-length instance created with mutable false.
     */
    public static final ObjectArrayList EMPTY = new ObjectArrayList(new Object[0], 0, false);
    public Object[] array;
    public int size;

    public ObjectArrayList() {
        // Starts with room for 10 elements.
        this(new Object[10], 0, true);
    }

    public ObjectArrayList(Object[] array, int size, boolean mutable) {
        super(mutable);
        this.array = array;
        this.size = size;
    }

    @Override
    public Ke1Replacement mutableCopyWithCapacity(int capacity) {
        // The copy must hold every element: size 4 with capacity 4 works, capacity 3 throws
        // IllegalArgumentException.
        if (capacity >= this.size) {
            return new ObjectArrayList(Arrays.copyOf(this.array, capacity), this.size, true);
        }
        throw new IllegalArgumentException();
    }

    @Override
    public boolean add(Object element) {
        ensureMutable();
        int currentSize = this.size;
        Object[] currentArray = this.array;
        if (currentSize == currentArray.length) {
            // New length is size * 3 / 2 + 1: 10 grows to 16, and a zero-length array grows to 1
            // thanks to the + 1.
            this.array = Arrays.copyOf(currentArray, ((currentSize * 3) / 2) + 1);
        }
        this.array[this.size++] = element;
        this.modCount++;
        return true;
    }

    @Override
    public void add(int index, Object element) {
        ensureMutable();
        if (index >= 0) {
            int currentSize = this.size;
            // An index equal to size appends, so size 3 accepts 0 to 3.
            if (index <= currentSize) {
                Object[] currentArray = this.array;
                if (currentSize < currentArray.length) {
                    // With room left, the elements from index on shift one slot right in place.
                    System.arraycopy(currentArray, index, currentArray, index + 1, currentSize - index);
                } else {
                    Object[] grown = new Object[InternalUtils.grow(currentSize, 3, 2, 1)];
                    // When full, head and tail are copied into the larger array around a gap at
                    // index.
                    System.arraycopy(currentArray, 0, grown, 0, index);
                    System.arraycopy(this.array, index, grown, index + 1, this.size - index);
                    this.array = grown;
                }
                this.array[index] = element;
                this.size++;
                this.modCount++;
                return;
            }
        }
        throw new IndexOutOfBoundsException(InternalUtils.concat("Index:", index, ", Size:", this.size));
    }

    public void checkIndex(int index) {
        // Valid indexes run 0 to size - 1, so index size is rejected here though insertion allows
        // it.
        if (index < 0 || index >= this.size) {
            throw new IndexOutOfBoundsException(InternalUtils.concat("Index:", index, ", Size:", this.size));
        }
    }

    @Override
    public Object get(int index) {
        checkIndex(index);
        return this.array[index];
    }

    @Override
    public Object remove(int index) {
        ensureMutable();
        checkIndex(index);
        Object removed = this.array[index];
        int currentSize = this.size;
        // Removing the last element needs no shift.
        if (index < currentSize - 1) {
            Object[] currentArray = this.array;
            System.arraycopy(currentArray, index + 1, currentArray, index, (currentSize - index) - 1);
        }
        this.size--;
        this.modCount++;
        return removed;
    }

    @Override
    public Object set(int index, Object element) {
        ensureMutable();
        checkIndex(index);
        Object[] currentArray = this.array;
        Object previous = currentArray[index];
        currentArray[index] = element;
        // modCount rises even though size stays the same.
        this.modCount++;
        return previous;
    }

    @Override
    public int size() {
        return this.size;
    }
}
