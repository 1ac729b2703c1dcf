/*
 * Keeps a private map of integer counts keyed by string, restricted to the library group.
 */
package unnamed;

import android.support.annotation.RestrictTo;

import java.util.HashMap;
import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class CounterHolder {

    private Map<String, Integer> counts = new HashMap<>();

}
