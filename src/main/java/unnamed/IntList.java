package unnamed;

/**
 * A list of ints with a fixed capacity.
 */
public final class IntList {
    private final int[] values;
    private int size;

    public IntList(int capacity) {
        values = new int[capacity];
    }

    public void add(int value) {
        // There is no growth: adding past the capacity throws ArrayIndexOutOfBoundsException.
        values[size++] = value;
    }

    public int get(int index) {
        return values[index];
    }

    public int size() {
        return size;
    }
}
