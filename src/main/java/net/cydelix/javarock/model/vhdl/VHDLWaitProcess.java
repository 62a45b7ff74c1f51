package net.cydelix.javarock.model.vhdl;

import net.cydelix.javarock.model.vhdl.type.VHDLTypeBuilder;

/**
 * Process that waits for notify_flag to rise from '0' to '1' before advancing its state.
 */
class VHDLWaitProcess
        extends VHDLProcess {

    VHDLWaitProcess(final VHDLModule m) {
        super(m, VHDLTypeBuilder.getVoidType(), "wait", false, true);
        // d_notify_flag holds the previous value of notify_flag and is reset, so edge detection
        // starts from a known level.
        this.addResetStmt(m.addSignal("d_notify_flag", VHDLTypeBuilder.getStdLogic(), null, true, false));
        this.setSequentialFlag(true);
        final VHDLBlock block = new VHDLBlock(this, this);
        // advance the state on a rising edge of notify_flag
        String s = "";
        // Advances only on a 0-to-1 transition; the copy is refreshed either way.
        s += "if (d_notify_flag = '0' and notify_flag = '1') then\n";
        s += String.format("  %s <= %s + 1;\n", STATE_SIGNAL.value(), STATE_SIGNAL.value());
        s += "end if;\n";
        s += "d_notify_flag <= notify_flag;";
        final VHDLRawStatement stmt = new VHDLRawStatement(s);
        // The whole check fills exactly one state and ends it.
        stmt.setStateCount(1);
        stmt.setStepNext(true);
        stmt.setEndOfState(true);
        block.add(stmt);
        this.setBlock(block);
    }

    @Override
    public void connect() {

    }

}
