/*
 * Writes a block as a `case` over its own state signal, with one `when` per state, numbered from
 * 1. A statement that ends its state and does not step by itself is followed by `state + 1`. A
 * final extra state clears the block's state to 0 and steps its parent, so the parent sees the
 * whole block as one state.
 */
package net.cydelix.javarock.model.vhdl;

import java.io.PrintWriter;

/**
 * A sequence of statements; whoever enters it sets its state to 1. Its last state clears its
 * state and steps the parent.
 */
public class VHDLBlock
        extends VHDLScope {

    public VHDLBlock(final VHDLProcess process, final VHDLScopeIface parent) {
        super(process, parent);
    }

    public void add(final VHDLStatement s) {
        statements.add(s);
    }

    @Override
    public void generate(final PrintWriter out, final int offset) {
        final String state = STATE_SIG.value();
        writeln(out, String.format("case conv_integer(%s) is", state), offset);
        int label = 1;
        boolean next_label = true;
        for (final VHDLStatement s : statements) {
            if (next_label) {
                // A new label is opened only after a statement that ended its state. Statements
                // whose `isEndOfState` is false share the state of the statement that follows
                // them.
                writeln(out, String.format("when %d =>", label++), offset + 2);
            }
            s.generate(out, offset + 4);
            next_label = s.isEndOfState();
            // A statement with `isStepNext` set, such as a scope or a raw state, advances the
            // state itself, so adding `+1` here would step twice.
            if (next_label && !s.isStepNext()) {
                writeln(out, String.format("%s <= %s + 1;", state, state), offset + 4);
            }
        }
        // Two one-state statements give `when 1` and `when 2`, each stepping, then `when 3` clears
        // and steps the parent. An empty block gives only `when 1` with the clearing lines.
        if (next_label) {
            writeln(out, String.format("when %d =>", label), offset + 2);
        }
        writeln(out, String.format("%s <= (others => '0');", state), offset + 4);
        final String p = parent.get_state_sig().value();
        writeln(out, String.format("%s <= %s + 1;", p, p), offset + 4);
        writeln(out, "when others => null;", offset + 2);
        writeln(out, "end case;", offset);
    }
}
