package utils;

import java.io.Serializable;

/**
 * One product tag in the tag completion field. toString gives the name, which is what the
 * suggestion filter and the token text show. Serializable so the field can keep its tokens
 * across a configuration change.
 */
public class TagData implements Serializable {
    private final String name;

    public TagData(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
