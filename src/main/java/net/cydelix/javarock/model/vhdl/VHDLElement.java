package net.cydelix.javarock.model.vhdl;

import java.io.PrintWriter;

/**
 * Base of every model node: writes indented lines of VHDL.
 */
public abstract class VHDLElement
        implements VHDLItem {

    /**
     * Indents by offset spaces.
     */
    public void writeln(final PrintWriter out, final String s, final int offset) {
        out.println(" ".repeat(offset) + s);
    }
}
