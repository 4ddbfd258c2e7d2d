/*
 * An array of object slots that grows when a write lands past its end. Reads past the end return
 * null instead of failing. Slots live in an AtomicReferenceArray that a volatile field holds and
 * replaces whenever the array grows.
 */
package app.support;

import java.util.concurrent.atomic.AtomicReferenceArray;

import org.jetbrains.annotations.NotNull;

public final class GrowableAtomicArray {
    @NotNull
    private volatile AtomicReferenceArray<Object> array;

    public GrowableAtomicArray(int initSize) {
        this.array = new AtomicReferenceArray<>(initSize);
    }

    public final Object get(int index) {
        AtomicReferenceArray<Object> localArray = this.array;
        // A negative index passes this check and reaches AtomicReferenceArray.get, which throws
        // IndexOutOfBoundsException.
        if (index < localArray.length()) {
            return localArray.get(index);
        }
        return null;
    }

    public final void set(int index, Object value) {
        AtomicReferenceArray<Object> localArray = this.array;
        int oldLength = localArray.length();
        if (index < oldLength) {
            localArray.set(index, value);
            return;
        }
        // New length is the larger of index + 1 and twice the old length.
        int newLength = Math.max(index + 1, oldLength * 2);
        // Example: with length 4, index 5 gives max(6, 8) = 8, while index 20 gives max(21, 8) =
        // 21. Starting from size 0, index 0 gives max(1, 0) = 1.
        AtomicReferenceArray<Object> newArray = new AtomicReferenceArray<>(newLength);
        for (int i = 0; i < oldLength; i++) {
            newArray.set(i, localArray.get(i));
        }
        newArray.set(index, value);
        // The new array is published only after the old slots and the new value are copied in, so
        // readers see either the old array or the complete new one.
        this.array = newArray;
    }

    public final int size() {
        return this.array.length();
    }
}
