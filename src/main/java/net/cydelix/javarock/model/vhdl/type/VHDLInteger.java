/*
 * VHDL integer type, printed as "integer", with a default of 0.
 */
package net.cydelix.javarock.model.vhdl.type;

import net.cydelix.javarock.model.JavaRockType;

public class VHDLInteger
        implements JavaRockType {

    @Override
    public String getDefaultValue() {
        return "0";
    }

    @Override
    public String toString() {
        return "integer";
    }
}
