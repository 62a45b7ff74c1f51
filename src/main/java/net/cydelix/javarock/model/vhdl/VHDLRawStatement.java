package net.cydelix.javarock.model.vhdl;

import java.io.PrintWriter;

/**
 * Statement given as ready VHDL text, one or more lines.
 */
public class VHDLRawStatement
        extends VHDLStatement {
    final String text;

    /**
     * Each line is written on its own at the same indent; split drops trailing empty strings, so a
     * final newline adds no blank line.
     */
    public VHDLRawStatement(final String text) {
        this.text = text;
    }

    @Override
    public void generate(final PrintWriter out, final int offset) {
        for (final String s : text.split("\n")) {
            writeln(out, s, offset);
        }
    }
}
