/*
 * Holds one VHDL variable, with its name, type, owning component and an optional reset expression,
 * and writes it out as a single declaration line.
 */
package net.cydelix.javarock.model.vhdl;

import java.io.PrintWriter;

import net.cydelix.javarock.model.JavaRockComponentIface;
import net.cydelix.javarock.model.JavaRockType;

public class VHDLVariable
        extends VHDLElement {
    final String name;
    final JavaRockType type;
    final VHDLExpr reset;
    final JavaRockComponentIface module;

    /**
     * Leaves the reset expression null.
     */
    public VHDLVariable(final JavaRockComponentIface m, final String name, final JavaRockType type) {
        this(m, name, type, null);
    }

    public VHDLVariable(final JavaRockComponentIface m, final String name, final JavaRockType type, final VHDLExpr reset) {
        this.name = name;
        this.type = type;
        this.reset = reset;
        this.module = m;
    }

    @Override
    public void generate(final PrintWriter out, final int offset) {
        // Only the name and type are printed, for example "variable i : integer;". The reset
        // expression is not written.
        writeln(out, String.format("variable %s : %s;", name, type), offset);
    }

    public String name() {
        return name;
    }

    public JavaRockType type() {
        return type;
    }

    /**
     * Connect and link do nothing for a variable.
     */
    @Override
    public void connect() {
    }

    @Override
    public void link() {
    }
}
