/*
 * Extends Android's SparseArray so that each overridden operation is synchronized on the instance
 * and wrapped in a catch of Throwable that reports to ExceptionReporter. A failing call, such as
 * keyAt with an out-of-range index, then returns a fallback instead of throwing: null for values,
 * -1 for ints and nothing for void methods. Single calls are locked, but a sequence such as
 * indexOfKey followed by valueAt still needs the caller to hold the array's lock across both
 * calls.
 */
package app.manager.result;

import android.util.SparseArray;
import app.monitor.ExceptionReporter;

public class SafeSparseArray<E> extends SparseArray<E> {

    /**
     * Constructors can't be synchronized in Java; the capacity goes to SparseArray unchanged.
     */
    public SafeSparseArray(int initialCapacity) {
        super(initialCapacity);
    }

    @Override
    public synchronized void append(int key, E value) {
        try {
            super.append(key, value);
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public synchronized void clear() {
        try {
            super.clear();
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public synchronized void delete(int key) {
        try {
            super.delete(key);
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    /**
     * Null means either that the key is absent or that the lookup threw.
     */
    @Override
    public synchronized E get(int key) {
        try {
            return super.get(key);
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
        return null;
    }

    /**
     * A missing key yields valueIfKeyNotFound from SparseArray; null comes back only when the call
     * throws.
     */
    @Override
    public synchronized E get(int key, E valueIfKeyNotFound) {
        try {
            return super.get(key, valueIfKeyNotFound);
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
        return null;
    }

    /**
     * SparseArray gives a negative number for a missing key, and the -1 fallback is also negative,
     * so callers test for < 0.
     */
    @Override
    public synchronized int indexOfKey(int key) {
        try {
            return super.indexOfKey(key);
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
        return -1;
    }

    @Override
    public synchronized int indexOfValue(E value) {
        try {
            return super.indexOfValue(value);
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
        return -1;
    }

    /**
     * -1 is also a valid key, so this fallback can't be told apart from a real key.
     */
    @Override
    public synchronized int keyAt(int index) {
        try {
            return super.keyAt(index);
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
        return -1;
    }

    @Override
    public synchronized void put(int key, E value) {
        try {
            super.put(key, value);
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public synchronized void remove(int key) {
        try {
            super.remove(key);
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public synchronized void removeAt(int index) {
        try {
            super.removeAt(index);
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public synchronized void removeAtRange(int index, int size) {
        try {
            super.removeAtRange(index, size);
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public synchronized void setValueAt(int index, E value) {
        try {
            super.setValueAt(index, value);
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    /**
     * On failure -1 is returned, so a loop such as i < size() runs zero times.
     */
    @Override
    public synchronized int size() {
        try {
            return super.size();
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
        return -1;
    }

    @Override
    public synchronized E valueAt(int index) {
        try {
            return super.valueAt(index);
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
        return null;
    }
}
