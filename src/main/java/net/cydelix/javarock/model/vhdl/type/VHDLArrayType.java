/*
 * An array type built around an element type, whose length is supplied later through setLength. It
 * reports the address depth and the element width derived from that length and type.
 */
package net.cydelix.javarock.model.vhdl.type;

import net.cydelix.javarock.model.JavaRockType;

public class VHDLArrayType
        implements JavaRockType {
    public final JavaRockType base;
    JavaRockType type;
    int length;

    public void setLength(final int length) {
        this.length = length;
    }

    VHDLArrayType(final JavaRockType base) {
        this.base = base;
        type = base;
    }

    /**
     * Returns null rather than a default literal.
     */
    @Override
    public String getDefaultValue() {
        return null;
    }

    /**
     * Gives the number of address bits, ceil(log2(length)). For example, length 5 gives ceil(2.32)
     * = 3 and length 1 gives 0.
     */
    public int getDepth() {
        return (int) Math.ceil(Math.log(length) / Math.log(2));
    }

    public JavaRockType getType() {
        return type;
    }

    public int getLength() {
        return length;
    }

    /**
     * A vector element gives a bound expression such as "7-0+1". A std_logic element gives the
     * array length. Any other element type gives "unknown".
     */
    public String getWidth() {
        if (type instanceof StdLogicVector) {
            final StdLogicVector v = (StdLogicVector) type;
            return String.format("%s-%s+1", v.begin, v.end);
        } else if (type instanceof StdLogic) {
            return String.valueOf(length);
        }
        return "unknown";
    }

}
