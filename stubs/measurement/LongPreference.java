// Stand-in for the measurement library's stored long value.
package measurement;

public final class LongPreference {
    private long value;

    public synchronized long get() {
        return value;
    }

    public synchronized void set(long value) {
        this.value = value;
    }
}
