package net.cydelix.javarock.model.vhdl;

/**
 * Operators, written as VHDL; the ones from LT on give a VHDL boolean.
 */
public enum VHDLOp {
    NOT("not"), LNOT("not"), ADD("+"), SUB("-"), AND("and"), OR("or"), XOR("xor"), SHL("shl"), SHR("shr"),
    /**
     * isBoolean compares ordinals with LT, so an operator that does not give a boolean must be
     * declared before LT.
     */
    LT("<"), LE("<="), GT(">"), GE(">="), EQ("="), NE("/="), CAND("and"), COR("or");

    private final String text;

    VHDLOp(final String text) {
        this.text = text;
    }

    /**
     * Operators whose result is an integer when their operands are integers.
     */
    public boolean isArith() {
        // and, or, xor and the shifts are excluded, so integer operands of those are converted to
        // vectors.
        return this == NOT || this == ADD || this == SUB;
    }

    public boolean isBoolean() {
        return compareTo(LT) >= 0;
    }

    @Override
    public String toString() {
        return text;
    }
}
