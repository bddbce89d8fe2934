// Stand-in for the measurement library's source of remote config: flag values by name. The
// stand-in fetches nothing; values are what was put in.
package measurement;

import java.util.HashMap;
import java.util.Map;

public final class ConfigSource {
    public final Map<String, String> flags = new HashMap<>();
}
