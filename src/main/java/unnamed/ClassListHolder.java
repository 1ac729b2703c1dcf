/*
 * Holds a list of BaseDriverActivity subclasses, keeping and returning the exact list reference
 * passed in.
 */
package unnamed;

import java.util.List;

public class ClassListHolder {
    List<Class<? extends BaseDriverActivity>> classList;

    public ClassListHolder(List<Class<? extends BaseDriverActivity>> classes) {
        this.classList = classes;
    }

    public List<Class<? extends BaseDriverActivity>> getClassList() {
        return classList;
    }

}
