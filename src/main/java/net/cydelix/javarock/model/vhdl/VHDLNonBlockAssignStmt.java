package net.cydelix.javarock.model.vhdl;

import java.io.PrintWriter;

/**
 * Assignment of an expression to a signal (seen in the next clock) or to a variable (at once).
 */
public class VHDLNonBlockAssignStmt
        extends VHDLStatement {
    final VHDLIdent lhs;
    final VHDLExpr rhs;

    public VHDLNonBlockAssignStmt(final VHDLProcess process, final VHDLScopeIface scope, final VHDLIdent lhs, final VHDLExpr rhs) {
        this.lhs = lhs;
        this.rhs = rhs;
    }

    @Override
    public void generate(final PrintWriter out, final int offset) {
        // The rhs is converted to the lhs type. A variable takes := and a signal takes <=, for
        // example x <= SXT(y, 32);
        writeln(out, String.format("%s %s %s;", lhs, lhs.variable ? ":=" : "<=", rhs.to(lhs.getType())), offset);
    }
}
