/*
 * Single shared type for one std_logic bit, with '0' as its default.
 */
package net.cydelix.javarock.model.vhdl.type;

import net.cydelix.javarock.model.JavaRockType;

public enum StdLogic
        implements JavaRockType {
    INSTANCE;

    @Override
    public String toString() {
        return "std_logic";
    }

    @Override
    public String getDefaultValue() {
        return "'0'";
    }
}
