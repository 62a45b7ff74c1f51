/*
 * Holds an operand and a target type; its text is the operand converted by `to(type)`, so an
 * integer becomes a vector of the type's width and a vector is sign extended or cut.
 */
package net.cydelix.javarock.model.vhdl;

import net.cydelix.javarock.model.JavaRockType;

/**
 * A Java cast: the operand converted to the type.
 */
public class VHDLCastExpr
        extends VHDLExpr {
    final VHDLExpr arg;
    final JavaRockType type;

    public VHDLCastExpr(final VHDLExpr arg, final JavaRockType type) {
        this.arg = arg;
        this.type = type;
    }

    @Override
    public JavaRockType getType() {
        return type;
    }

    @Override
    public String toString() {
        return arg.to(type);
    }
}
