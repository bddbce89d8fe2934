// Stand-in for an ad SDK internal class that holds the context a help page opens from.
package ads;

import android.content.Context;

public final class ContextHolder {
    public Context context;
}
