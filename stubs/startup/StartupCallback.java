// Stand-in for the measurement library's startup callback.
package startup;

public interface StartupCallback {
}
