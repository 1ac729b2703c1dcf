package unnamed;

import java.io.Serializable;

/**
 * The driver's company, of which only the name is kept.
 */
public class Company implements Serializable {
    private String name;

    public Company(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
