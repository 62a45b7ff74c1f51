/*
 * Models a VHDL expression that applies one operator to one operand. Connecting, linking, type
 * lookup, sensitivity lists and identifier queries all pass straight to the operand, and only the
 * rendering and the integer check look at the operator.
 */
package net.cydelix.javarock.model.vhdl;

import java.util.ArrayList;

import net.cydelix.javarock.model.JavaRockType;

public class VHDLUnaryExpr
        extends VHDLExpr
        implements VHDLItem {
    public final VHDLExpr arg;
    public final VHDLOp op;

    public VHDLUnaryExpr(final VHDLProcess p, final VHDLOp op, final VHDLExpr arg) {
        this.arg = arg;
        this.op = op;
    }

    @Override
    public void connect() {
        arg.connect();
    }

    @Override
    public void link() {
        arg.link();
    }

    @Override
    public JavaRockType getType() {
        return arg.getType();
    }

    @Override
    public String toString() {
        // With no operand, the text names the operand and operator in place of an expression.
        if (arg == null) {
            return String.format("VHDLBinaryExpr: null expr found @ %s %s\n", arg, op);
        } else {
            String s0 = arg.toString();
            // NOT is wrapped in conv_integer, and an integer operand is first widened to 32 bits;
            // for operand x this gives "conv_integer(<op> conv_std_logic_vector(x, 32))".
            if (op == VHDLOp.NOT) {
                if (arg.isInteger()) {
                    s0 = String.format("conv_std_logic_vector(%s, 32)", arg);
                }
                return String.format("conv_integer(%s %s)", op, s0);
            } else {
                return String.format("%s %s", op, s0);
            }
        }
    }

    @Override
    public void addSensitivityList(final VHDLProcess p) {
        arg.addSensitivityList(p);
    }

    /**
     * Whether the result is an integer depends only on the operator's isArith flag, not on the
     * operand.
     */
    @Override
    public boolean isInteger() {
        return op.isArith();
    }

    @Override
    public boolean isBoolean() {
        return arg.isBoolean();
    }

    @Override
    public ArrayList<VHDLIdent> getSrcIdent() {
        return arg.getSrcIdent();
    }

    @Override
    public ArrayList<VHDLIdent> getDestIdent() {
        return arg.getDestIdent();
    }
}
