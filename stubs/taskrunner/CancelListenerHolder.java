// Stand-in for the Play services task library's holder of a cancel listener and its lock.
package taskrunner;

public final class CancelListenerHolder {
    public final Object lock = new Object();
    public Object listener;
}
