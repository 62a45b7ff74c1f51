package net.cydelix.javarock.tools.types;

import net.cydelix.javarock.model.JavaRockType;

/**
 * Type of a literal that is written into VHDL as it stands.
 */
public class JavaLiteralType
        implements JavaRockType {

    @Override
    public String getDefaultValue() {
        // Always null: this type supplies no default value.
        return null;
    }
}
