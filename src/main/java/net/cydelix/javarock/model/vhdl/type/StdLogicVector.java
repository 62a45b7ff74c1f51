/*
 * A std_logic_vector type whose bounds are kept as text, so each bound can be a number or an
 * expression. It prints as "begin downto end" and its default sets all bits to zero.
 */
package net.cydelix.javarock.model.vhdl.type;

import net.cydelix.javarock.model.JavaRockType;

public class StdLogicVector
        implements JavaRockType {
    public String begin;
    public String end;

    StdLogicVector(final String begin, final String end) {
        this.begin = begin;
        this.end = end;
    }

    StdLogicVector(final int begin, final int end) {
        this.begin = String.valueOf(begin);
        this.end = String.valueOf(end);
    }

    @Override
    public String toString() {
        return String.format("std_logic_vector(%s downto %s)", begin, end);
    }

    @Override
    public String getDefaultValue() {
        return "(others => '0')";
    }

    /**
     * Returns the width as an expression that is not evaluated; bounds 31 and 0 give "31-0+1".
     */
    public String getWidth() {
        return String.format("%s-%s+1", begin, end);
    }
}
