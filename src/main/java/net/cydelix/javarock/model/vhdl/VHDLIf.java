/*
 * Turns an if statement into a VHDL state-machine fragment driven by this scope's state signal.
 * generate emits a case with an entry state 0, numbered states for the scope's own preparatory
 * statements, a state that evaluates the condition and latches it into a one-bit flag signal, a
 * state that runs the branch chosen by that flag, and a final state that resets the local state to
 * zero and advances the parent's state. link assigns statement labels using the same numbering
 * that generate later writes out.
 */
package net.cydelix.javarock.model.vhdl;

import java.io.PrintWriter;
import java.util.ArrayList;

import net.cydelix.javarock.model.vhdl.type.VHDLTypeBuilder;

public class VHDLIf extends VHDLScope implements VHDLItem {

	public VHDLExpr cond;
	public VHDLStatement thenpart;
	public VHDLStatement elsepart;
	/**
	 * Name of the std_logic signal that carries the condition result from the evaluating state to
	 * the branch state; the constructor declares it in the parent scope so the assignments in
	 * generate can resolve it with getIdent.
	 */
	private final String flag;
	
	public VHDLIf(VHDLProcess process, VHDLScopeIface parent) {
		super(process, parent);
		flag = process.base + "_if_flag_" + process.getScopeID();
		parent.addSignal(VHDLTypeBuilder.getStdLogic(), flag);		
	}
	
	/**
	 * Emits the scope's statements as case entries starting at 1, opening a new "when" only after
	 * a statement that ends a state, and returns the next unused state number; e.g. statements A
	 * (not end of state) then B share "when 1" and 2 is returned.
	 */
	private int genConditionPrepare(PrintWriter out, int offset) {
		int state_count = 1;
		boolean next_label = true;
		for(VHDLStatement s : statements) {
			if (next_label) {
				writeln(out, String.format("when %d =>", state_count++), offset);
			}
			s.generate(out, offset + 2);
			next_label = s.isEndOfState();			
		}
		return state_count;
	}

	@Override
	public void generate(PrintWriter out, int offset) {
		// 条件の事前計算ブロック
		writeln(out, String.format("case conv_integer(%s) is", STATE_SIG.value()), offset);
		// 事前の準備ブロック(ローカル変数設定ルーチンなど)
		writeln(out, String.format("when 0 => %s <= %s + 1;", STATE_SIG.value(), STATE_SIG.value()), offset + 2);
		// Preparation uses states 1 to state_count-1 and the condition gets state_count; with no
		// statements the condition is state 1, the branch state 2 and the end state 3.
		int state_count = genConditionPrepare(out, offset + 2);
		writeln(out, String.format("when %d =>", state_count), offset + 2);
		state_count++;
		// A method return value is compared with '1' rather than used directly as the boolean
		// condition.
		if (cond instanceof VHDLMethodReturnValueIdent) {
			// メソッド呼び出しのように外部モジュールを利用する場合
			writeln(out, String.format("if (%s = '1') then", cond), offset + 4);
		} else {
			// 通常
			writeln(out, String.format("if (%s) then", cond), offset + 4);
		}
		VHDLNonBlockAssignStmt stmt = new VHDLNonBlockAssignStmt(process, parent, parent.getIdent(flag, VHDLExpr.TERM.LHS), new VHDLLiteral(true));
		stmt.generate(out, offset + 6);
		// Presetting a branch block's own state signal to 1 lets it start past its state 0 once
		// the branch state runs; raw processes skip this.
		if ((thenpart instanceof VHDLBlock) && (!process.isRaw())) {
			writeln(out, String.format("%s <= conv_std_logic_vector(1, %s'length);", ((VHDLBlock)(thenpart)).STATE_SIG.value(), ((VHDLBlock)(thenpart)).STATE_SIG.value()), offset + 6);
		}
		writeln(out, "else", offset + 4);
		stmt = new VHDLNonBlockAssignStmt(process, parent, parent.getIdent(flag, VHDLExpr.TERM.LHS), new VHDLLiteral(false));
		stmt.generate(out, offset + 6);
		if ((elsepart instanceof VHDLBlock) && (!process.isRaw())) {
			writeln(out, String.format("%s <= conv_std_logic_vector(1, %s'length);", ((VHDLBlock)(elsepart)).STATE_SIG.value(), ((VHDLBlock)(elsepart)).STATE_SIG.value()), offset + 6);
		}
		writeln(out, "end if;", offset + 4);
		// Both outcomes advance to the branch state.
		writeln(out, String.format("%s <= %s + 1;", STATE_SIG.value(), STATE_SIG.value()), offset + 4);
		// IF ブロック本体
		writeln(out, String.format("when %d =>", state_count), offset + 2);
		state_count++;
		// The branch is chosen from the latched flag, not by evaluating cond again.
		writeln(out, String.format("if (%s = '1') then", parent.getIdent(flag, VHDLExpr.TERM.RHS)), offset + 4);
		thenpart.generate(out, offset + 6);
		// A branch whose isStepNext is true advances this state itself, so only other branches get
		// the explicit increment.
		if (! thenpart.isStepNext()) {
			writeln(out, String.format("%s <= %s + 1;", STATE_SIG.value(), STATE_SIG.value()), offset + 6);
		}
		writeln(out, "else", offset + 4);
		if (elsepart != null) {
			elsepart.generate(out, offset + 6);
			if (!elsepart.isStepNext()) {
				writeln(out, String.format("%s <= %s + 1;", STATE_SIG.value(), STATE_SIG.value()), offset + 6);
			}
		} else {
			// else部のないif文
			writeln(out, String.format("%s <= %s + 1;", STATE_SIG.value(), STATE_SIG.value()), offset + 6);
		}
		writeln(out, "end if;", offset + 4);
		writeln(out, String.format("when %d =>", state_count), offset + 2);
		state_count++;
		// 終了ブロック
		writeln(out, String.format("%s <= (others => '0');", STATE_SIG.value()), offset + 4);
		// Returning the local state to zero lets the if start again from state 0, and advancing
		// the parent's state is why isStepNext returns true.
		writeln(out, String.format("%s <= %s + 1;", parent.get_state_sig().value(), parent.get_state_sig().value()),offset + 4);
		
		// Any unexpected state value resets the local state to zero.
		writeln(out, "when others =>", offset + 2);
		writeln(out, String.format("%s <= (others => '0');", STATE_SIG.value()), offset + 4);
		writeln(out, "end case;", offset);
	}

	@Override
	public void connect() {
		// Connects the condition, the branches (else only when present) and then the scope's
		// statements.
		cond.connect();
		thenpart.connect();
		if (elsepart != null) {
			elsepart.connect();
		}
		for(VHDLStatement s : statements) {
			s.connect();
		}
	}

	@Override
	public void link() {
		cond.link();
		thenpart.link();
		if (elsepart != null) {
			elsepart.link();
		}
		super.link();
		
		// ステートラベルの設定を行う
		int label = 1;
		// Same numbering as genConditionPrepare: labels start at 1 and grow after each statement
		// that ends a state.
		for(VHDLStatement s : statements) {
			s.link();
			s.setStateLabel(label);
			if (s.isEndOfState()) {
				label++;
			}
		}
		// Branches that are not blocks are given state label 2.
		if (!(thenpart instanceof VHDLBlock)) {
			this.thenpart.setStateLabel(2);
		}
		if (elsepart != null) {
			if (!(elsepart instanceof VHDLBlock)) {
				this.elsepart.setStateLabel(2);
			}
		}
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
	public int state_count() {
		// The whole if counts as one state of the parent.
		return 1;
	}

	@Override
	public boolean isSkip() {
		return false;
	}

	@Override
	public ArrayList<VHDLIdent> getDestIdent() {
		// Merges the destination identifiers of cond and both branches; null lists, which literals
		// return, are skipped.
		ArrayList<VHDLIdent> list = new ArrayList<>();
		ArrayList<VHDLIdent> t = cond.getDestIdent();
		if (t != null) {
			list.addAll(t);
		}
		t = thenpart.getDestIdent();
		if (t != null) {
			list.addAll(t);
		}
		if (elsepart != null) {
			t = elsepart.getDestIdent();
			if (t != null) {
				list.addAll(t);
			}
		}
		return list;
	}

	@Override
	public ArrayList<VHDLIdent> getSrcIdent() {
		// Merges source identifiers the same way, skipping null lists.
		ArrayList<VHDLIdent> list = new ArrayList<>();
		ArrayList<VHDLIdent> t = cond.getSrcIdent();
		if (t != null) {
			list.addAll(t);
		}
		t = thenpart.getSrcIdent();
		if (t != null) {
			list.addAll(t);
		}
		if (elsepart != null) {
			t = elsepart.getSrcIdent();
			if (t != null) {
				list.addAll(t);
			}
		}
		return list;
	}
	
	@Override
	public void optimize() {
		// Only branches that are scopes are optimized.
		if ((thenpart != null) && (thenpart instanceof VHDLScope)) {
			((VHDLScope)thenpart).optimize();
		}
		if ((elsepart != null) && (elsepart instanceof VHDLScope)) {
			((VHDLScope)elsepart).optimize();
		}
	}
	
	
}
