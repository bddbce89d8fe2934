// Stand-in for the Play services task library's cancel listener.
package taskrunner;

public interface CancelListener {
    void onCanceled();
}
