package net.cydelix.javarock.model.vhdl;

import net.cydelix.javarock.model.JavaRockType;

/**
 * Something with a state signal that declares and names the module's signals: a scope or a process.
 */
public interface VHDLScopeIface {
    public void addSignal(JavaRockType type, String name);

    /**
     * TERM says whether the identifier is an assignment target (LHS) or a read (RHS).
     */
    public VHDLIdent getIdent(String name, VHDLExpr.TERM term);

    public VHDLIdent get_state_sig();
}
