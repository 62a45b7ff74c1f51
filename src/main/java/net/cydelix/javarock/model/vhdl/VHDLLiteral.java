/*
 * Holds a constant's VHDL text together with its model type, built from a Java boolean, an int or
 * a compiler-tree literal. toString returns the text, and the literal has no source or destination
 * identifiers and does nothing on connect, link or sensitivity-list collection.
 */
package net.cydelix.javarock.model.vhdl;

import java.util.ArrayList;

import net.cydelix.javarock.model.JavaRockType;
import net.cydelix.javarock.model.vhdl.type.StdLogicVector;
import net.cydelix.javarock.model.vhdl.type.VHDLTypeBuilder;

import com.sun.source.tree.Tree;

public class VHDLLiteral extends VHDLExpr implements VHDLItem {

	final String val;
	final JavaRockType type;
	
	public VHDLLiteral(boolean val) {
		if (val) {
			this.val = "'1'";
		} else {
			this.val = "'0'";
		}
		this.type = VHDLTypeBuilder.getStdLogic();
	}
	
	public VHDLLiteral(int val) {
		this.val = String.valueOf(val);
		this.type = VHDLTypeBuilder.getInteger();
	}
	
	public VHDLLiteral(Object val, Tree.Kind kind) {
		switch (kind) {
		case INT_LITERAL:
		{
			this.val = val.toString();
			this.type = VHDLTypeBuilder.getInteger();
		}
			break;
		case FLOAT_LITERAL:
		{
			// IEEE-754 floatフォーマット
			// float値を32bitの整数値に変換して生成(ieee 754)
			float f = Float.parseFloat(val.toString());
			// The float's IEEE 754 bit pattern is printed as a signed decimal: 1.0f gives
			// 1065353216, while -1.0f gives a negative number because its sign bit is set.
			int flt = Float.floatToIntBits(f);
			this.val = String.format("%d", flt);
			this.type = VHDLTypeBuilder.getStdLogic();
		}
			break;
		case BOOLEAN_LITERAL:
		{
			if ((Boolean)val) {
				this.val = "'1'";
			} else {
				this.val = "'0'";
			}
			this.type = VHDLTypeBuilder.getStdLogic();
		}
			break;
		case CHAR_LITERAL:
		{
			// char -> intに変換(今のところ)
			int v = ((Character)val).charValue();
			// The character code is written as a decimal, e.g. 'A' gives "65".
			this.val = String.valueOf(v);
			this.type = VHDLTypeBuilder.getInteger();
		}			
			break;
		case NULL_LITERAL:
			// A null literal leaves both text and type null, so toString returns null.
			this.val = null;
			this.type = null;
			break;
		default:
			this.val = val.toString();
			this.type = VHDLTypeBuilder.getLiteral();
		}
	}
	
	@Override
	public JavaRockType getType() {
		return type;
	}

	@Override
	public void connect() {
	}

	@Override
	public void link() {
		
	}

	@Override
	public void addSensitivityList(VHDLProcess process) {
		
	}

	@Override
	public boolean isInteger() {
		// Also true when the type is null or a non-vector type.
		if (type instanceof StdLogicVector) {
			return false;
		}
		return true;
	}
	
	public String toString() {
		return val;
	}

	@Override
	public ArrayList<VHDLIdent> getSrcIdent() {
		return null;
	}

	@Override
	public ArrayList<VHDLIdent> getDestIdent() {
		return null;
	}

	@Override
	public boolean hasFixedBitWidth() {
		if (type instanceof StdLogicVector) {
			return true;
		}
		return false;
	}

}
