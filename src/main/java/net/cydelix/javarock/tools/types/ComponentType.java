package net.cydelix.javarock.tools.types;

import net.cydelix.javarock.model.JavaRockType;

/**
 * Type of a field that holds another module or a core, by class name.
 */
public class ComponentType
        implements JavaRockType {
    public final String name;

    public ComponentType(final String name) {
        this.name = name;
    }

    @Override
    public String getDefaultValue() {
        // A component field has no default value, so this gives null.
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}
