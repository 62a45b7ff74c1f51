/*
 * Builds the state machine of one method on the module's signals. The constructor declares the
 * method's signals and adds itself to `module.processes`. Every scope made for it numbers its
 * state signal through `getScopeID` and adds itself to `scopes`. `setBlock` has to be called
 * before `connect`, `link`, `optimize` or `generate`, all of which go through `block`. The block's
 * last state steps `STATE_SIGNAL` from 1 to 2, and so does a return, which sets it directly; the
 * `others` branch then drops busy and goes back to 0.
 */
package net.cydelix.javarock.model.vhdl;

import java.io.PrintWriter;
import java.util.ArrayList;

import net.cydelix.javarock.model.JavaRockType;
import net.cydelix.javarock.model.vhdl.type.VHDLTypeBuilder;
import net.cydelix.javarock.tools.types.VoidType;

/**
 * The state machine of a method, on STATE_SIGNAL: 0 idle until <base>_req is '1' (an auto
 * process starts at once), 1 while its block runs, 2 done. Starting clears every scope state of
 * its own and enters its block.
 */
public class VHDLProcess
        extends VHDLElement
        implements VHDLScopeIface {
    public final VHDLModule module;
    public final String base;
    public final VHDLIdent STATE_SIGNAL;
    final ArrayList<VHDLScope> scopes = new ArrayList<>();
    final ArrayList<VHDLStatement> resets = new ArrayList<>();
    final boolean raw;
    final boolean auto;
    boolean sequential;
    int scopeID;
    VHDLBlock block;

    public VHDLProcess(final VHDLModule m, final JavaRockType type, final String name, final boolean port, final boolean raw) {
        this(m, type, name, port, raw, false);
    }

    /**
     * Declares <base>_state, and <base>_req and <base>_busy unless auto, <base>_return unless
     * void; with port set these but the state are ports of the module.
     */
    public VHDLProcess(final VHDLModule m, final JavaRockType type, final String name, final boolean port, final boolean raw, final boolean auto) {
        this.module = m;
        this.base = name;
        this.raw = raw;
        this.auto = auto;
        // The state signal is reset by this process. It is taken as a right-hand side, so it is
        // not marked driven and so gets no second reset from the module.
        addResetStmt(m.addSignal(name + "_state", VHDLScope.STATE_TYPE, null, true, false));
        STATE_SIGNAL = getIdent(name + "_state", VHDLExpr.TERM.RHS);
        if (!auto) {
            // `req` is set by the caller, so it is never reset here; `busy` is.
            m.addSignal(name + "_req", VHDLTypeBuilder.getStdLogic(), null, false, port);
            addResetStmt(m.addSignal(name + "_busy", VHDLTypeBuilder.getStdLogic(), null, true, port));
        }
        if (!(type instanceof VoidType)) {
            addResetStmt(m.addSignal(name + "_return", type, null, true, port));
        }
        m.processes.add(this);
    }

    public int getScopeID() {
        // Post-increment, so the first scope gets 0 and its signal is `<base>_state_0`.
        return scopeID++;
    }

    public boolean isRaw() {
        return raw;
    }

    public void addResetStmt(final VHDLStatement s) {
        resets.add(s);
    }

    public void setSequentialFlag(final boolean flag) {
        sequential = flag;
    }

    public void setBlock(final VHDLBlock block) {
        this.block = block;
    }

    @Override
    public void addSignal(final JavaRockType type, final String name) {
        // Signals declared by scopes are internal: not reset, not ports, and starting at their
        // type's default.
        module.addSignal(name, type, null, false, false);
    }

    @Override
    public VHDLIdent getIdent(final String name, final VHDLExpr.TERM term) {
        return module.getIdent(name, term);
    }

    @Override
    public VHDLIdent get_state_sig() {
        return STATE_SIGNAL;
    }

    @Override
    public void connect() {
        block.connect();
    }

    @Override
    public void link() {
        block.link();
    }

    public void optimize() {
        block.optimize();
    }

    @Override
    public void generate(final PrintWriter out, final int offset) {
        final String state = STATE_SIGNAL.value();
        writeln(out, String.format("case conv_integer(%s) is", state), offset);
        writeln(out, "when 0 =>", offset + 2);
        int o = offset + 4;
        if (!auto) {
            writeln(out, String.format("if %s_req = '1' then", base), o);
            o += 2;
            writeln(out, String.format("%s_busy <= '1';", base), o);
        }
        for (final VHDLScope s : scopes) {
            // The block registers itself as a scope too, so its state is cleared here and then set
            // to 1 below. The later assignment wins. Any scope state left non-zero by an early
            // return is reset at the next start.
            writeln(out, String.format("%s <= (others => '0');", s.STATE_SIG.value()), o);
        }
        for (final VHDLIdent s : new VHDLIdent[] {block.STATE_SIG, STATE_SIGNAL}) {
            // Using `'length` makes the constant fit the width of each state signal.
            writeln(out, String.format("%s <= conv_std_logic_vector(1, %s'length);", s.value(), s.value()), o);
        }
        if (!auto) {
            // Closes the `if` opened at `offset + 4`, whose body was indented by two more.
            writeln(out, "end if;", offset + 4);
        }
        writeln(out, "when 1 =>", offset + 2);
        block.generate(out, offset + 4);
        // State 2, or any value other than 0 and 1, ends the call. An auto process, back at 0,
        // starts again in the next clock.
        writeln(out, "when others =>", offset + 2);
        if (!auto) {
            writeln(out, String.format("%s_busy <= '0';", base), offset + 4);
        }
        writeln(out, String.format("%s <= (others => '0');", state), offset + 4);
        writeln(out, "end case;", offset);
    }
}
