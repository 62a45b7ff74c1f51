package net.cydelix.javarock.model.vhdl;

import net.cydelix.javarock.model.JavaRockType;
import net.cydelix.javarock.model.vhdl.type.StdLogic;
import net.cydelix.javarock.model.vhdl.type.VHDLTypeBuilder;

/**
 * Binary expression on operands of type (Java's promoted operand type).
 */
public class VHDLBinaryExpr
        extends VHDLExpr {
    public final VHDLOp op;
    public final VHDLExpr lhs;
    public final VHDLExpr rhs;
    /**
     * The promoted operand type. For comparisons and cand/cor, getType reports StdLogic instead.
     */
    final JavaRockType type;

    public VHDLBinaryExpr(final VHDLOp op, final VHDLExpr lhs, final VHDLExpr rhs, final JavaRockType type) {
        this.op = op;
        this.lhs = lhs;
        this.rhs = rhs;
        this.type = type;
    }

    @Override
    public JavaRockType getType() {
        return op.isBoolean() ? StdLogic.INSTANCE : type;
    }

    @Override
    public boolean isInteger() {
        // Only not, + and - on two integer operands stay integer. Integer operands of and, or and
        // xor are converted to vectors.
        return op.isArith() && lhs.isInteger() && rhs.isInteger();
    }

    @Override
    public boolean isBoolean() {
        return op.isBoolean();
    }

    /**
     * A std_logic operand of and/or between conditions is compared with '1'.
     */
    private static String cond(final VHDLExpr e) {
        // A std_logic operand flag is written as (flag = '1').
        return e.isBoolean() ? e.toString() : String.format("(%s = '1')", e);
    }

    /**
     * Integer operands of arithmetic and comparisons stay integers (a negative one in brackets);
     * vectors take the operand width.
     */
    private String operand(final VHDLExpr e) {
        final String s = e.toString();
        if (e.isInteger() && (op.isArith() || op.isBoolean())) {
            // Keeps a minus sign from joining the operator: a + -3 is written (a + (-3)).
            return s.startsWith("-") ? "(" + s + ")" : s;
        }
        return e.to(type);
    }

    @Override
    public String toString() {
        if (op == VHDLOp.CAND || op == VHDLOp.COR) {
            return String.format("(%s %s %s)", cond(lhs), op, cond(rhs));
        }
        if (op == VHDLOp.SHL || op == VHDLOp.SHR) {
            // The shift amount is always converted to a 32-bit vector.
            return String.format("%s(%s, %s)", op, lhs.to(type), rhs.to(VHDLTypeBuilder.getStdLogicVector(31, 0)));
        }
        return String.format("(%s %s %s)", operand(lhs), op, operand(rhs));
    }
}
