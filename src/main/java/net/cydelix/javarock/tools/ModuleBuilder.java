/*
 * Turns one attributed class tree into a `VHDLModule` in two passes. First, instance fields become
 * signals or instances, and each instance method other than a constructor gets a `VHDLProcess` and
 * its parameter signals. Only then are bodies translated, so a call can reach a method declared
 * later in the class. The field `process` holds the process whose body is being translated;
 * `statement`, `expr` and `call` all add to it and to the scope passed down. Calls and reads of a
 * core's array add raw states to that scope before the statement that uses their value.
 */
package net.cydelix.javarock.tools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.lang.model.element.Modifier;
import javax.lang.model.type.TypeKind;

import com.sun.source.tree.Tree;
import com.sun.source.util.Trees;
import com.sun.tools.javac.code.Flags;
import com.sun.tools.javac.code.Symbol;
import com.sun.tools.javac.code.Symbol.ClassSymbol;
import com.sun.tools.javac.code.Symbol.MethodSymbol;
import com.sun.tools.javac.code.Symbol.VarSymbol;
import com.sun.tools.javac.tree.JCTree;
import com.sun.tools.javac.tree.JCTree.*;
import com.sun.tools.javac.tree.TreeInfo;

import net.cydelix.javarock.model.JavaRockType;
import net.cydelix.javarock.model.vhdl.*;
import static net.cydelix.javarock.model.vhdl.VHDLExpr.TERM.LHS;
import static net.cydelix.javarock.model.vhdl.VHDLExpr.TERM.RHS;
import net.cydelix.javarock.model.vhdl.type.VHDLArrayType;
import net.cydelix.javarock.model.vhdl.type.VHDLTypeBuilder;
import net.cydelix.javarock.rt.auto;

/**
 * Builds the model of one class from javac's attributed tree: fields become signals (arrays, array
 * signals; other modules and cores, instances), methods processes, their statements scopes and
 * statements. A call, or a read of a core's array, inside an expression puts its states before it
 * into the scope at hand, each stepping that scope itself.
 */
public class ModuleBuilder {
    private final JCClassDecl cls;
    private final Set<Symbol> generated;
    private final Trees trees;
    private final VHDLModule module;
    private VHDLProcess process;

    public ModuleBuilder(final JCClassDecl cls, final Set<Symbol> generated, final Trees trees) {
        this.cls = cls;
        this.generated = generated;
        this.trees = trees;
        this.module = new VHDLModule(cls.name.toString());
    }

    public VHDLModule build() {
        for (final JCTree d : cls.defs) {
            // Static fields are skipped; only instance fields become signals.
            if (d instanceof JCVariableDecl v && !v.sym.isStatic()) {
                field(v);
            }
        }
        final Map<JCMethodDecl, VHDLProcess> methods = new LinkedHashMap<>();
        for (final JCTree d : cls.defs) {
            if (d instanceof JCMethodDecl m && !m.sym.isConstructor() && !m.sym.isStatic()) {
                final boolean auto = isAuto(m.sym);
                // Only public non-auto methods get ports; an auto method has no `req` or `busy` to
                // expose.
                final boolean port = !auto && m.sym.getModifiers().contains(Modifier.PUBLIC);
                methods.put(m, new VHDLProcess(module, VHDLTypeBuilder.getType(m.restype), m.name.toString(), port, false, auto));
                for (final JCVariableDecl p : m.params) {
                    // A parameter `p` of method `m` is the signal `m_p`, and a port where the
                    // method is public.
                    module.addSignal(m.name + "_" + p.name, VHDLTypeBuilder.getType(p.vartype), null, false, port);
                }
            }
        }
        methods.forEach((m, p) -> {
            // Set before `block`, which the statement methods read from for every node they build.
            process = p;
            p.setBlock(block(m.body, p));
        });
        return module;
    }

    private static boolean isAuto(final Symbol m) {
        return m.getAnnotation(auto.class) != null;
    }

    private static int length(final JCExpression newArray) {
        // Reads the constant first dimension of a `new T[N]` initializer; for example, `new
        // int[16]` gives 16.
        return ((Number) ((JCNewArray) newArray).dims.head.type.constValue()).intValue();
    }

    private void field(final JCVariableDecl v) {
        final JavaRockType t = VHDLTypeBuilder.getType(v.vartype);
        if (t instanceof net.cydelix.javarock.tools.types.ComponentType) {
            // A field whose type is another module or a core becomes an instance, not a signal.
            instance(v.name.toString(), (ClassSymbol) v.vartype.type.tsym);
            return;
        }
        if (t instanceof VHDLArrayType a) {
            // The length comes before `addSignal`, so the array declaration knows its range.
            a.setLength(length(v.init));
        }
        final boolean init = v.init != null && !(t instanceof VHDLArrayType);
        // The initializer is translated without a scope, so it has to be a form that adds no
        // states: a constant, a name or an operator, not a call.
        module.addSignal(v.name.toString(), t, init ? expr(v.init, null) : null, false, false);
    }

    /**
     * An instance of a module generated from these files, whose ports are its public methods'
     * req, parameters, busy and return; or of a core, whose ports are its public fields, an array
     * field giving address, din, dout and we.
     */
    private void instance(final String field, final ClassSymbol c) {
        final List<String> ports = new ArrayList<>();
        // Each port also becomes the signal `<field>_<port>` of this module, which `addInstance`
        // maps to it.
        final java.util.function.BiConsumer<String, JavaRockType> port = (p, t) -> {
            ports.add(p);
            module.addSignal(field + "_" + p, t, null, false, false);
        };
        for (final Symbol s : c.getEnclosedElements()) {
            if (!s.getModifiers().contains(Modifier.PUBLIC) || s.isStatic()) {
                continue;
            }
            final String n = s.name.toString();
            // This mirrors the signals `VHDLProcess` declares for a public method: `req`, the
            // parameters, `busy`, and `return` unless the method is void.
            if (generated.contains(c) && s instanceof MethodSymbol m && !m.isConstructor() && !isAuto(m)) {
                port.accept(n + "_req", VHDLTypeBuilder.getStdLogic());
                for (final VarSymbol p : m.params()) {
                    port.accept(n + "_" + p.name, VHDLTypeBuilder.getType(p.type));
                }
                port.accept(n + "_busy", VHDLTypeBuilder.getStdLogic());
                if (m.getReturnType().getKind() != TypeKind.VOID) {
                    port.accept(n + "_return", VHDLTypeBuilder.getType(m.getReturnType()));
                }
            } else if (!generated.contains(c) && s instanceof VarSymbol) {
                // The field's source tree is needed to read the initializer that fixes an array's
                // length.
                final JCVariableDecl d = (JCVariableDecl) trees.getTree(s);
                final JavaRockType t = VHDLTypeBuilder.getType(d.vartype);
                if (t instanceof VHDLArrayType a) {
                    a.setLength(length(d.init));
                    // A core's array is reached through an address of `a.getDepth()` bits, data in
                    // and out of the element type, and a write enable.
                    port.accept(n + "_address", VHDLTypeBuilder.getStdLogicVector(a.getDepth() - 1, 0));
                    port.accept(n + "_din", a.base);
                    port.accept(n + "_dout", a.base);
                    port.accept(n + "_we", VHDLTypeBuilder.getStdLogic());
                } else {
                    port.accept(n, t);
                }
            }
        }
        // The entity is named by the class's simple name.
        module.addInstance(field, c.name.toString(), ports);
    }

    private VHDLBlock block(final JCStatement t, final VHDLScopeIface parent) {
        // The block's constructor registers its state signal with the current process.
        final VHDLBlock b = new VHDLBlock(process, parent);
        statement(t, b);
        return b;
    }

    private void statement(final JCStatement t, final VHDLBlock b) {
        if (t instanceof JCBlock k) {
            // Nested braces add their statements to the same block; they open no new scope.
            k.stats.forEach(s -> statement(s, b));
        } else if (t instanceof JCVariableDecl v) {
            final VHDLIdent var = ident(v.sym);
            // A local becomes a process variable. A declaration without an initializer adds no
            // state.
            module.addVariable(new VHDLVariable(module, var.value(), var.getType()));
            if (v.init != null) {
                b.add(new VHDLNonBlockAssignStmt(process, b, var, expr(v.init, b)));
            }
        } else if (t instanceof JCExpressionStatement e) {
            if (e.expr instanceof JCAssign a) {
                assign(a.lhs, expr(a.rhs, b), b);
            } else if (e.expr instanceof JCAssignOp a) {
                // `x += y` becomes `x := x + y`, computed in the operator's first parameter type.
                // For a byte `b`, `b += 1` adds as int, and the assignment then converts the sum
                // back to `b`'s type.
                assign(a.lhs, new VHDLBinaryExpr(op(a.getTag().noAssignOp()), expr(a.lhs, b), expr(a.rhs, b),
                        VHDLTypeBuilder.getType(a.operator.type.getParameterTypes().head)), b);
            } else if (e.expr instanceof JCUnary u && u.getTag().isIncOrDecUnaryOp()) {
                final boolean inc = u.hasTag(Tag.PREINC) || u.hasTag(Tag.POSTINC);
                // Increment and decrement are handled only as statements. For example, `i++`
                // becomes `i := i + 1` in `i`'s type.
                assign(u.arg, new VHDLBinaryExpr(inc ? VHDLOp.ADD : VHDLOp.SUB, expr(u.arg, b), new VHDLLiteral(1),
                        VHDLTypeBuilder.getType(u.arg.type)), b);
            } else {
                // Any other expression statement, such as a call, keeps its states and drops its
                // value.
                expr(e.expr, b);
            }
        } else if (t instanceof JCIf i) {
            final VHDLIf v = new VHDLIf(process, b);
            // The condition is built in the `if`'s own scope, so states of a call in it go there.
            v.cond = cond(i.cond, v);
            v.thenpart = block(i.thenpart, v);
            v.elsepart = i.elsepart == null ? null : block(i.elsepart, v);
            b.add(v);
        } else if (t instanceof JCWhileLoop w) {
            loop(w.cond, w.body, com.sun.tools.javac.util.List.nil(), b);
        } else if (t instanceof JCDoWhileLoop w) {
            // The body of a do-while is translated once before the loop and again as the loop
            // body.
            statement(w.body, b);
            loop(w.cond, w.body, com.sun.tools.javac.util.List.nil(), b);
        } else if (t instanceof JCForLoop f) {
            f.init.forEach(s -> statement(s, b));
            // The `for` initializers go into the enclosing block. The steps are appended to the
            // body's block after its statements.
            loop(f.cond, f.body, f.step, b);
        } else if (t instanceof JCSwitch w) {
            // A switch becomes a chain of ifs. With `case 1: A; break; case 2: B; break; default:
            // C`, the result is `if sel = 1 then A else (if sel = 2 then B else C)`. A case
            // compares only its first label, and the selector is translated again for each case.
            VHDLBlock into = b;
            for (final JCCase c : w.cases) {
                final List<JCStatement> stats = new ArrayList<>(c.stats);
                // Only a last `break` is dropped, since `statement` has no branch for it.
                if (!stats.isEmpty() && stats.get(stats.size() - 1) instanceof JCBreak) {
                    stats.remove(stats.size() - 1);
                }
                VHDLBlock k = into;
                if (!c.getExpressions().isEmpty()) {
                    final VHDLIf v = new VHDLIf(process, into);
                    v.cond = new VHDLBinaryExpr(VHDLOp.EQ, expr(w.selector, v), expr(c.getExpressions().get(0), v),
                            VHDLTypeBuilder.getType(w.selector.type));
                    k = new VHDLBlock(process, v);
                    v.thenpart = k;
                    into.add(v);
                    into = new VHDLBlock(process, v);
                    v.elsepart = into;
                }
                for (final JCStatement s : stats) {
                    statement(s, k);
                }
            }
        } else if (t instanceof JCReturn r) {
            if (r.expr != null) {
                final VHDLExpr e = expr(r.expr, b);
                // The returned value is written to `<base>_return`, which callers read once `busy`
                // falls.
                b.add(new VHDLNonBlockAssignStmt(process, b, module.getIdent(process.base + "_return", LHS), e));
            }
            final String state = process.STATE_SIGNAL.value();
            // Setting state 2 ends the call. The raw statement steps itself, so the block adds no
            // `+1` that would override the 2.
            raw(b, String.format("%s <= conv_std_logic_vector(2, %s'length);", state, state));
        } else if (!(t instanceof JCSkip)) {
            // An empty statement adds nothing; any other kind stops the build.
            throw new IllegalArgumentException("unsupported statement: " + t);
        }
    }

    private void loop(final JCExpression cond, final JCStatement body, final List<JCExpressionStatement> step, final VHDLBlock b) {
        // The condition is built in the loop's scope, so any states it needs belong to the loop.
        final VHDLWhile w = new VHDLWhile(process, b);
        w.cond = cond(cond, w);
        final VHDLBlock k = block(body, w);
        step.forEach(s -> statement(s, k));
        w.body = k;
        b.add(w);
    }

    /**
     * A write to a core's array sets address, din and we for one clock; any other target is a
     * signal or variable.
     */
    private void assign(final JCExpression lhs, final VHDLExpr rhs, final VHDLBlock b) {
        // `x.f[i] = v`, with `x` a field instance, writes to a core: address, data and `we = '1'`
        // in one state. The next statement clears `we` again.
        if (lhs instanceof JCArrayAccess a && a.indexed instanceof JCFieldAccess f) {
            final VHDLIdent addr = module.getIdent(signal(f) + "_address", LHS);
            final VHDLIdent din = module.getIdent(signal(f) + "_din", LHS);
            final VHDLIdent we = module.getIdent(signal(f) + "_we", LHS);
            final VHDLExpr i = expr(a.index, b);
            b.add(new VHDLRawStatement(String.format("%s <= %s;\n%s <= %s;\n%s <= '1';", addr, i.to(addr.getType()),
                    din, rhs.to(din.getType()), we)));
            b.add(new VHDLNonBlockAssignStmt(process, b, we, new VHDLLiteral(false)));
        } else {
            // Otherwise the target is a signal, a variable or an element of an own array signal.
            b.add(new VHDLNonBlockAssignStmt(process, b, ident(lhs, LHS, b), rhs));
        }
    }

    private static String signal(final JCFieldAccess f) {
        // For example, `mem.data` gives `mem_data`.
        return TreeInfo.name(f.selected) + "_" + f.name;
    }

    /**
     * A local is the variable <method>_<name>.
     */
    private static VHDLIdent ident(final Symbol s) {
        // The owner of a local is its method, so local `t` of `run` is the variable `run_t`,
        // assigned with `:=`.
        return new VHDLIdent(s.owner.name + "_" + s.name, VHDLTypeBuilder.getType(s.type), true);
    }

    /**
     * Parameters are signals <method>_<name>, fields signals by their name, a core's or module's
     * field x.f the signal x_f.
     */
    private VHDLIdent ident(final JCExpression t, final VHDLExpr.TERM term, final VHDLScope s) {
        if (t instanceof JCArrayAccess a) {
            final VHDLIdent array = ident(a.indexed, term, s);
            // The element has the array's name and its base type; its text is
            // `name(conv_integer(index))`.
            final VHDLIdent e = new VHDLIdent(array.value(), ((VHDLArrayType) array.getType()).base, false);
            e.index = expr(a.index, s);
            return e;
        }
        final Symbol sym = TreeInfo.symbol(t);
        if (t instanceof JCFieldAccess f) {
            return module.getIdent(signal(f), term);
        }
        // Locals are variables; parameters and fields are signals.
        if (sym.owner instanceof MethodSymbol && (sym.flags() & Flags.PARAMETER) == 0) {
            return ident(sym);
        }
        // Parameter `p` of `m` gives the signal `m_p`; field `f` gives `f`.
        return module.getIdent((sym.owner instanceof MethodSymbol ? sym.owner.name + "_" : "") + sym.name, term);
    }

    private static String step(final VHDLScope s) {
        // Starts with a newline so it can be appended to raw text. For state signal `run_state_2`,
        // it gives `run_state_2 <= run_state_2 + 1;` on a line of its own.
        return String.format("\n%s <= %s + 1;", s.STATE_SIG.value(), s.STATE_SIG.value());
    }

    /**
     * A state that steps its scope itself.
     */
    private static void raw(final VHDLScope s, final String text) {
        final VHDLRawStatement r = new VHDLRawStatement(text);
        // Marked as stepping by itself, so the block adds no `+1`. The text has to advance the
        // state on its own, through `step` or by setting it.
        r.setStepNext(true);
        s.statements.add(r);
    }

    private VHDLExpr cond(final JCExpression t, final VHDLScope s) {
        final Object c = t.type.constValue();
        // javac gives a constant boolean as a number, so `while (true)` yields the literal true.
        if (c != null) {
            return new VHDLLiteral(((Number) c).intValue() != 0, Tree.Kind.OTHER);
        }
        final VHDLExpr e = expr(t, s);
        // A boolean or a call result is used as it is; any other value is compared with the
        // literal true to give a VHDL boolean.
        if (e.isBoolean() || e instanceof VHDLMethodReturnValueIdent) {
            return e;
        }
        return new VHDLBinaryExpr(VHDLOp.EQ, e, new VHDLLiteral(true), VHDLTypeBuilder.getStdLogic());
    }

    private VHDLExpr expr(final JCExpression t, final VHDLScope s) {
        final Object c = t.type.constValue();
        // Long literals skip this branch and go through the constant branch, which marks them as
        // int literals.
        if (t instanceof JCLiteral l && l.getKind() != Tree.Kind.LONG_LITERAL) {
            return new VHDLLiteral(l.getValue(), l.getKind());
        } else if (c != null) {
            if (t.type.getKind() == TypeKind.BOOLEAN) {
                return new VHDLLiteral(((Number) c).intValue() != 0);
            }
            // javac has already folded constant expressions, so `3 + 4` arrives as the literal 7.
            // Float constants keep their float kind.
            return new VHDLLiteral(c, c instanceof Float ? Tree.Kind.FLOAT_LITERAL : Tree.Kind.INT_LITERAL);
        } else if (t instanceof JCParens p) {
            return expr(p.expr, s);
        } else if (t instanceof JCMethodInvocation m) {
            return call(m, s);
        } else if (t instanceof JCTypeCast cast) {
            return new VHDLCastExpr(expr(cast.expr, s), VHDLTypeBuilder.getType(cast.type));
        } else if (t instanceof JCUnary u && (u.hasTag(Tag.COMPL) || u.hasTag(Tag.NOT))) {
            // `~` becomes `NOT` and `!` becomes `LNOT`.
            return new VHDLUnaryExpr(process, u.hasTag(Tag.COMPL) ? VHDLOp.NOT : VHDLOp.LNOT, expr(u.arg, s));
        } else if (t instanceof JCUnary u && u.hasTag(Tag.NEG)) {
            // `-x` becomes `0 - x` in the type of the negation.
            return new VHDLBinaryExpr(VHDLOp.SUB, new VHDLLiteral(0), expr(u.arg, s), VHDLTypeBuilder.getType(u.type));
        } else if (t instanceof JCBinary b) {
            // The operands take the promoted type of the operator's first parameter; for example,
            // two shorts are added as int.
            return new VHDLBinaryExpr(op(b.getTag()), expr(b.lhs, s), expr(b.rhs, s),
                    VHDLTypeBuilder.getType(b.operator.type.getParameterTypes().head));
        } else if (t instanceof JCArrayAccess a && a.indexed instanceof JCFieldAccess f) {
            // the core answers dout for the address set in the state before
            final VHDLIdent addr = module.getIdent(signal(f) + "_address", LHS);
            raw(s, String.format("%s <= %s;", addr, expr(a.index, s).to(addr.getType())) + step(s));
            return module.getIdent(signal(f) + "_dout", RHS);
        } else if (t instanceof JCIdent || t instanceof JCFieldAccess || t instanceof JCArrayAccess) {
            // The remaining names are signals, variables or elements of an own array.
            return ident(t, RHS, s);
        }
        throw new IllegalArgumentException("unsupported expression: " + t);
    }

    private static VHDLOp op(final Tag tag) {
        return switch (tag) {
            case PLUS -> VHDLOp.ADD;
            case MINUS -> VHDLOp.SUB;
            case BITAND -> VHDLOp.AND;
            case BITOR -> VHDLOp.OR;
            case BITXOR -> VHDLOp.XOR;
            case SL -> VHDLOp.SHL;
            case SR -> VHDLOp.SHR;
            case LT -> VHDLOp.LT;
            case LE -> VHDLOp.LE;
            case GT -> VHDLOp.GT;
            case GE -> VHDLOp.GE;
            case EQ -> VHDLOp.EQ;
            case NE -> VHDLOp.NE;
            case AND -> VHDLOp.CAND;
            case OR -> VHDLOp.COR;
            // Operators such as `*`, `/` and `%` stop the build.
            default -> throw new IllegalArgumentException("unsupported operator: " + tag);
        };
    }

    /**
     * The call protocol: parameters and req = '1'; req = '0'; wait until busy = '0'. The result is
     * then <method>_return. wait() calls the module's wait process; notify() raises notify_flag
     * for one clock.
     */
    private VHDLExpr call(final JCMethodInvocation c, final VHDLScope s) {
        final MethodSymbol m = (MethodSymbol) TreeInfo.symbol(c.meth);
        String n = c.meth instanceof JCFieldAccess f ? signal(f) : m.name.toString();
        if (m.owner.toString().equals("java.lang.Object")) {
            // `wait()` and `notify()` of `Object` go to the module's wait process. `wait()` then
            // follows the same protocol as any call.
            n = module.getWaitProcess().base;
            if (m.name.contentEquals("notify")) {
                final VHDLIdent flag = module.getIdent("notify_flag", LHS);
                // Two self-stepping states: the flag is raised for one clock and lowered in the
                // next.
                raw(s, flag + " <= '1';" + step(s));
                raw(s, flag + " <= '0';" + step(s));
                return null;
            }
        }
        final StringBuilder params = new StringBuilder();
        for (int i = 0; i < c.args.size(); i++) {
            // The arguments are written to `<n>_<param>` in the same state that raises `req`. A
            // call on a field `x` uses `x_<method>_…`, matching the instance's port signals.
            final VHDLIdent p = module.getIdent(n + "_" + m.params().get(i).name, LHS);
            params.append(String.format("%s <= %s;\n", p, expr(c.args.get(i), s).to(p.getType())));
        }
        final VHDLIdent req = module.getIdent(n + "_req", LHS);
        raw(s, params + req.value() + " <= '1';" + step(s));
        raw(s, req.value() + " <= '0';" + step(s));
        // This state steps only once `busy` is '0'; otherwise it repeats each clock. The
        // replacement indents the step inside the `if`.
        raw(s, String.format("if %s_busy = '0' then%s\nend if;", n, step(s).replace("\n", "\n  ")));
        // The result names the `return` signal. A void call still yields an identifier, which an
        // expression statement drops.
        return new VHDLMethodReturnValueIdent(n + "_return", VHDLTypeBuilder.getType(m.getReturnType()));
    }
}
