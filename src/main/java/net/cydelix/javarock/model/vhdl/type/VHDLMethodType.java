/*
 * Type marker for a method call; it keeps the method name and has an empty default value.
 */
package net.cydelix.javarock.model.vhdl.type;

import net.cydelix.javarock.model.JavaRockType;

public class VHDLMethodType
        implements JavaRockType {
    final String name;

    public VHDLMethodType(final String name) {
        this.name = name;
    }

    @Override
    public String getDefaultValue() {
        return "";
    }
}
