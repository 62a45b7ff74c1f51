package net.cydelix.javarock.model.vhdl;

import net.cydelix.javarock.model.JavaRockType;

/**
 * The result signal of a called method, read once the call has ended.
 */
public class VHDLMethodReturnValueIdent
        extends VHDLIdent {

    public VHDLMethodReturnValueIdent(final String name, final JavaRockType type) {
        // Always a signal, never a variable; VHDLIf compares it with '1'.
        super(name, type, false);
    }
}
