package net.cydelix.javarock.model.vhdl;

import java.io.PrintWriter;
import java.util.ArrayList;

import net.cydelix.javarock.model.JavaRockType;
import net.cydelix.javarock.model.vhdl.type.StdLogic;
import net.cydelix.javarock.model.vhdl.type.StdLogicVector;
import net.cydelix.javarock.tools.types.JavaLiteralType;

/**
 * An expression; its text is toString(), an integer where isInteger() holds, a VHDL boolean
 * where isBoolean() holds, else a value of getType().
 */
public abstract class VHDLExpr
        extends VHDLElement {
    public enum TERM {
        LHS, RHS
    }

    public abstract JavaRockType getType();

    @Override
    public void connect() {
    }

    @Override
    public void link() {
    }

    public void addSensitivityList(final VHDLProcess process) {
    }

    public boolean isInteger() {
        return false;
    }

    public boolean isBoolean() {
        return false;
    }

    /**
     * null means there are no identifiers; callers must check for it.
     */
    public ArrayList<VHDLIdent> getSrcIdent() {
        return null;
    }

    public ArrayList<VHDLIdent> getDestIdent() {
        return null;
    }

    public boolean hasFixedBitWidth() {
        return getType() instanceof StdLogicVector;
    }

    @Override
    public void generate(final PrintWriter out, final int offset) {
        writeln(out, toString(), offset);
    }

    /**
     * The text of this expression as a value of type t: integers are converted, narrower vectors
     * sign extended, wider ones cut, a VHDL boolean turned into '1' or '0'.
     */
    public String to(final JavaRockType t) {
        final String e = toString();
        // Literal-typed text passes through unchanged, whatever t is.
        if (getType() instanceof JavaLiteralType) {
            return e;
        }
        if (t instanceof StdLogic) {
            return isBoolean() ? String.format("'1' when %s else '0'", e) : e;
        }
        if (!(t instanceof StdLogicVector)) {
            return e;
        }
        // Integers are converted straight to w bits.
        final int w = width(t);
        if (isInteger()) {
            return String.format("conv_std_logic_vector(%s, %d)", e, w);
        }
        final int v = width(getType());
        if (v < w) {
            // An 8-bit value taken to 32 bits is sign extended with SXT.
            return String.format("SXT(%s, %d)", e, w);
        }
        // A 32-bit value taken to 8 bits is cut with conv_std_logic_vector(signed(...), 8).
        return v == w ? e : String.format("conv_std_logic_vector(signed(%s), %d)", e, w);
    }

    static int width(final JavaRockType t) {
        // A vector (7 downto 0) has width 8; any other type counts as 1. begin must be a decimal
        // number.
        return t instanceof StdLogicVector ? Integer.parseInt(((StdLogicVector) t).begin) + 1 : 1;
    }
}
