package net.cydelix.javarock.tools.types;

import net.cydelix.javarock.model.JavaRockType;

/**
 * Result type of a method that returns nothing.
 */
public class VoidType
        implements JavaRockType {

    @Override
    public String getDefaultValue() {
        // Null, since a method returning nothing has no value to default to.
        return null;
    }
}
