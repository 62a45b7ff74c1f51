package net.cydelix.javarock.model.vhdl;

import net.cydelix.javarock.model.JavaRockType;

/**
 * A signal or, where variable is set, a process variable; with an index, one element of an array
 * signal.
 */
public class VHDLIdent
        extends VHDLExpr {
    final String name;
    final JavaRockType type;
    public final boolean variable;
    /**
     * Set after construction. Index i on signal mem is written mem(conv_integer(i)).
     */
    public VHDLExpr index;

    public VHDLIdent(final String name, final JavaRockType type, final boolean variable) {
        this.name = name;
        this.type = type;
        this.variable = variable;
    }

    public String value() {
        // The bare name, without any index. Used where a state signal is assigned.
        return name;
    }

    @Override
    public JavaRockType getType() {
        return type;
    }

    @Override
    public String toString() {
        return index == null ? name : String.format("%s(conv_integer(%s))", name, index);
    }
}
