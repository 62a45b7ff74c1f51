/*
 * Maps Java types to VHDL model types, taking either javac TypeKind values, Type objects or
 * syntax-tree nodes. It also hands out the shared void and literal types and the std_logic type,
 * and builds new vector and integer types on each call. Kinds and trees it cannot map are reported
 * on the console and replaced by std_logic rather than causing a failure.
 */
package net.cydelix.javarock.model.vhdl.type;

import javax.lang.model.type.TypeKind;

import net.cydelix.javarock.model.JavaRockType;
import net.cydelix.javarock.tools.types.ComponentType;
import net.cydelix.javarock.tools.types.JavaLiteralType;
import net.cydelix.javarock.tools.types.VoidType;

import com.sun.tools.javac.code.Type;
import com.sun.tools.javac.tree.JCTree;

public class VHDLTypeBuilder {
    /**
     * These two instances are shared by every caller of getVoidType and getLiteral.
     */
    final static VoidType voidType = new VoidType();
    final static JavaLiteralType literalType = new JavaLiteralType();

    /**
     * Primitive widths: boolean becomes std_logic, byte uses 7 downto 0, short and char use 15
     * downto 0, int and float use 31 downto 0, and long uses 63 downto 0. Any other kind apart
     * from VOID falls through to the end. For example, DOUBLE prints "DOUBLE" to stdout, then
     * "unsupported type: DOUBLE" to stderr, and yields std_logic.
     */
    public static JavaRockType getType(final TypeKind k) {
        boolean flag = true;
        switch (k) {
            case BOOLEAN:
                return StdLogic.INSTANCE;
            case BYTE:
                return new StdLogicVector("7", "0");
            case SHORT:
                return new StdLogicVector("15", "0");
            case INT:
                return new StdLogicVector("31", "0");
            case LONG:
                return new StdLogicVector("63", "0");
            case CHAR:
                return new StdLogicVector("15", "0");
            case FLOAT:
                return new StdLogicVector("31", "0");
            case DOUBLE:
                System.out.println("DOUBLE");
                flag = false;
                break;
            case VOID:
                return voidType;
            case NONE:
                System.out.println("NONE");
                flag = false;
                break;
            case NULL:
                System.out.println("NULL");
                flag = false;
                break;
            case ARRAY:
                System.out.println("ARRAY");
                flag = false;
                break;
            case DECLARED:
                System.out.println("DECLARED");
                flag = false;
                break;
            case ERROR:
                System.out.println("ERROR");
                flag = false;
                break;
            case TYPEVAR:
                System.out.println("TYPEVAR");
                flag = false;
                break;
            case WILDCARD:
                System.out.println("WILDCARD");
                flag = false;
                break;
            case PACKAGE:
                System.out.println("PACKAGE");
                flag = false;
                break;
            case EXECUTABLE:
                System.out.println("EXECUTABLE");
                flag = false;
                break;
            case OTHER:
                System.out.println("OTHER");
                flag = false;
                break;
            default:
                flag = false;
                break;
        }
        if (!flag) {
            System.err.println("unsupported type: " + k);
        }
        return StdLogic.INSTANCE;
    }

    private static JavaRockType getType(final JCTree.JCPrimitiveTypeTree that) {
        return getType(that.getPrimitiveTypeKind());
    }

    /**
     * Goes through the type's kind, so a class type reaches DECLARED and falls back to std_logic.
     * Only the tree overload builds a ComponentType.
     */
    public static JavaRockType getType(final Type t) {
        return getType(t.getKind());
    }

    /**
     * A primitive tree maps by its kind. An identifier becomes a ComponentType named after its
     * symbol. An array tree wraps its element type, which is mapped recursively, so int[] becomes
     * an array of 32-bit vectors whose length stays 0 until setLength is called.
     */
    public static JavaRockType getType(final JCTree that) {
        if (that instanceof JCTree.JCPrimitiveTypeTree) {
            return getType((JCTree.JCPrimitiveTypeTree) that);
        } else if (that instanceof JCTree.JCIdent) {
            return new ComponentType(((JCTree.JCIdent) that).sym.toString());
        } else if (that instanceof JCTree.JCArrayTypeTree) {
            final JCTree.JCArrayTypeTree at = (JCTree.JCArrayTypeTree) that;
            return new VHDLArrayType(getType(at.elemtype));
        }
        System.err.printf("unsupported type: %s (%s)\n", that, that.getClass());
        return StdLogic.INSTANCE;
    }

    public static VHDLMethodType getMethodInvoke(final String name) {
        return new VHDLMethodType(name);
    }

    public static StdLogic getStdLogic() {
        return StdLogic.INSTANCE;
    }

    public static StdLogicVector getStdLogicVector(final String beg, final String end) {
        return new StdLogicVector(beg, end);
    }

    public static StdLogicVector getStdLogicVector(final int beg, final int end) {
        return new StdLogicVector(beg, end);
    }

    public static VoidType getVoidType() {
        return VHDLTypeBuilder.voidType;
    }

    /**
     * Each call builds a new VHDLInteger, as the vector getters do, whereas the void and literal
     * types are shared.
     */
    public static VHDLInteger getInteger() {
        return new VHDLInteger();
    }

    public static JavaLiteralType getLiteral() {
        return VHDLTypeBuilder.literalType;
    }
}
