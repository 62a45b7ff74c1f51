/*
 * Holds the flags a block reads when it lays out states. `endOfState` (default true) says whether
 * the next statement starts a new state. `stepNext` (default false) says whether the statement
 * advances the state itself, so that the block must not add `+1`. The state count and label are
 * only stored through their setters, and `connect` and `link` do nothing by default.
 */
package net.cydelix.javarock.model.vhdl;

import java.util.ArrayList;

/**
 * A statement of a scope. By default it fills one state and leaves the stepping to its scope.
 */
public abstract class VHDLStatement
        extends VHDLElement {
    private int stateCount = 1;
    private int stateLabel;
    private boolean stepNext;
    private boolean endOfState = true;

    public boolean isEndOfState() {
        return endOfState;
    }

    public boolean isStepNext() {
        return stepNext;
    }

    public int state_count() {
        return stateCount;
    }

    public boolean isSkip() {
        return false;
    }

    public void setStateLabel(final int label) {
        stateLabel = label;
    }

    public void setStateCount(final int count) {
        stateCount = count;
    }

    public void setStepNext(final boolean flag) {
        stepNext = flag;
    }

    public void setEndOfState(final boolean flag) {
        endOfState = flag;
    }

    public ArrayList<VHDLIdent> getSrcIdent() {
        return null;
    }

    public ArrayList<VHDLIdent> getDestIdent() {
        return null;
    }

    @Override
    public void connect() {
    }

    @Override
    public void link() {
    }
}
