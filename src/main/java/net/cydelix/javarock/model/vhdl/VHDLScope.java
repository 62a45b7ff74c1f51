/*
 * Base class of statements that run their own state machine. The constructor names the state
 * signal `<base>_state_<n>` from the process counter and declares it through the process in the
 * module. It takes the signal as a left-hand side, so the module clears it on reset, and adds the
 * scope to `process.scopes`, so starting the process clears it too. `isStepNext` is true because a
 * scope steps its parent when it ends, so the enclosing block adds no `+1` after it. `optimize`
 * recurses only into nested scopes.
 */
package net.cydelix.javarock.model.vhdl;

import java.util.ArrayList;

import net.cydelix.javarock.model.JavaRockType;
import net.cydelix.javarock.model.vhdl.type.StdLogicVector;
import net.cydelix.javarock.model.vhdl.type.VHDLTypeBuilder;

/**
 * A statement with its own state machine on STATE_SIG, which is 0 while the scope is not entered.
 * When it has ended it steps its parent, so to its parent it is one state.
 */
public abstract class VHDLScope
        extends VHDLStatement
        implements VHDLScopeIface {
    /**
     * Every scope state signal is a 16-bit vector.
     */
    static final StdLogicVector STATE_TYPE = VHDLTypeBuilder.getStdLogicVector(15, 0);
    public final VHDLProcess process;
    public final VHDLScopeIface parent;
    public final ArrayList<VHDLStatement> statements = new ArrayList<>();
    public final VHDLIdent STATE_SIG;

    public VHDLScope(final VHDLProcess process, final VHDLScopeIface parent) {
        this.process = process;
        this.parent = parent;
        final String name = process.base + "_state_" + process.getScopeID();
        addSignal(STATE_TYPE, name);
        STATE_SIG = getIdent(name, VHDLExpr.TERM.LHS);
        process.scopes.add(this);
    }

    @Override
    public void addSignal(final JavaRockType type, final String name) {
        process.addSignal(type, name);
    }

    @Override
    public VHDLIdent getIdent(final String name, final VHDLExpr.TERM term) {
        return process.getIdent(name, term);
    }

    @Override
    public VHDLIdent get_state_sig() {
        return STATE_SIG;
    }

    @Override
    public boolean isStepNext() {
        return true;
    }

    @Override
    public void connect() {
        statements.forEach(VHDLStatement::connect);
    }

    @Override
    public void link() {
        statements.forEach(VHDLStatement::link);
    }

    public void optimize() {
        for (final VHDLStatement s : statements) {
            if (s instanceof VHDLScope) {
                ((VHDLScope) s).optimize();
            }
        }
    }
}
