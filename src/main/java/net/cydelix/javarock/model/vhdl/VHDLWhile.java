/*
 * Turns a while loop into a nested VHDL case machine driven by the loop's own state signal. State
 * 0 steps forward, the next states run the statements that prepare the condition, one state tests
 * the condition, and the following state runs the body. Leaving the loop advances the parent
 * scope's state signal. cond and body must be set before connect, link or generate run.
 */
package net.cydelix.javarock.model.vhdl;

import java.io.PrintWriter;
import java.util.ArrayList;

public class VHDLWhile
        extends VHDLScope
        implements VHDLItem {
    public VHDLExpr cond;
    public VHDLStatement body;

    public VHDLWhile(final VHDLProcess process, final VHDLScopeIface parent) {
        super(process, parent);
    }

    /**
     * Gives each preparation statement its own "when" label, counting up from 1, and returns the
     * next free label. With two statements it writes 1 and 2 and returns 3, which generate uses
     * for the condition test.
     */
    private int genConditionPrepare(final PrintWriter out, final int offset) {
        int state_count = 1;
        for (final VHDLStatement s : statements) {
            writeln(out, String.format("when %d =>", state_count), offset + 2);
            state_count++;
            s.generate(out, offset);
        }
        return state_count;
    }

    @Override
    public void generate(final PrintWriter out, final int offset) {
        writeln(out, String.format("case conv_integer(%s) is", STATE_SIG.value()), offset);
        // Entry state 0 only advances, so the preparation states run on the next step.
        writeln(out, String.format("when 0 => %s <= %s + 1;", STATE_SIG.value(), STATE_SIG.value()), offset + 2);
        int state_count = genConditionPrepare(out, offset + 2);
        writeln(out, String.format("when %d =>", state_count), offset + 2);
        state_count++;

        // A method-return-value condition is compared with '1'. Any other condition is printed
        // unchanged, so it must render as a VHDL boolean.
        if (cond instanceof VHDLMethodReturnValueIdent) {
            writeln(out, String.format("if (%s = '1') then", cond), offset + 4);
        } else {
            writeln(out, String.format("if (%s) then", cond), offset + 4);
        }
        writeln(out, String.format("%s <= %s + 1;", STATE_SIG.value(), STATE_SIG.value()), offset + 6);
        // Sets the block body's own state signal to 1, so that the body starts at its first
        // labelled state when it is entered.
        if (body instanceof VHDLBlock && !process.isRaw()) {
            writeln(out, String.format("%s <= conv_std_logic_vector(1, %s'length);",
                            ((VHDLBlock) body).STATE_SIG.value(), ((VHDLBlock) body).STATE_SIG.value()),
                    offset + 6);
        }
        writeln(out, "else", offset + 4);
        // On exit, the parent steps past this loop and the loop's own state is cleared, so the
        // next entry starts again at state 0.
        writeln(out, String.format("%s <= %s + 1;", parent.get_state_sig().value(),
                        parent.get_state_sig().value()),
                offset + 6);
        writeln(out, String.format("%s <= (others => '0');", STATE_SIG.value()), offset + 6);
        writeln(out, "end if;", offset + 4);
        writeln(out, String.format("when %d =>", state_count), offset + 2);
        state_count++;
        body.generate(out, offset + 4);
        // When the body ends a state, an extra label is opened so that the reset below runs one
        // step later. With two preparation statements the labels are: test 3, body 4, reset 5.
        if (body.isEndOfState()) {
            writeln(out, String.format("when %d =>", state_count), offset + 2);
            state_count++;
        }
        // Sends the loop back to state 0, so the preparation and the test run again before the
        // next pass.
        writeln(out, String.format("%s <= (others => '0');", STATE_SIG.value()), offset + 4);
        writeln(out, String.format("when others => %s <= (others => '0');", STATE_SIG.value()), offset + 2);
        writeln(out, "end case;", offset);
    }

    @Override
    public void connect() {
        cond.connect();
        body.connect();
        for (final VHDLStatement s : statements) {
            s.connect();
        }
    }

    /**
     * Preparation statements are labelled from 1. The label only advances after a statement that
     * ends a state, so consecutive statements that do not end a state share a label.
     */
    @Override
    public void link() {
        super.link();
        cond.link();
        body.link();
        int cnt = 1;
        for (final VHDLStatement s : statements) {
            s.link();
            s.setStateLabel(cnt);
            if (s.isEndOfState()) {
                cnt++;
            }
        }
    }

    @Override
    public int state_count() {
        return 1;
    }

    @Override
    public boolean isStepNext() {
        return true;
    }

    @Override
    public boolean isEndOfState() {
        return true;
    }

    @Override
    public boolean isSkip() {
        return false;
    }

    /**
     * Only cond and body are consulted here, and null lists are skipped. The preparation
     * statements are left out, and getSrcIdent follows the same rule.
     */
    @Override
    public ArrayList<VHDLIdent> getDestIdent() {
        final ArrayList<VHDLIdent> list = new ArrayList<>();
        final ArrayList<VHDLIdent> l = cond.getDestIdent();
        if (l != null) {
            list.addAll(l);
        }
        final ArrayList<VHDLIdent> l1 = body.getDestIdent();
        if (l1 != null) {
            list.addAll(l1);
        }
        return list;
    }

    @Override
    public ArrayList<VHDLIdent> getSrcIdent() {
        final ArrayList<VHDLIdent> list = new ArrayList<>();
        final ArrayList<VHDLIdent> l = cond.getSrcIdent();
        if (l != null) {
            list.addAll(l);
        }
        final ArrayList<VHDLIdent> l1 = body.getSrcIdent();
        if (l1 != null) {
            list.addAll(l1);
        }
        return list;
    }

    @Override
    public void optimize() {
        if (body != null && body instanceof VHDLScope) {
            ((VHDLScope) body).optimize();
        }
    }
}
