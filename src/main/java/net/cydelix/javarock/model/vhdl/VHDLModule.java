/*
 * Gathers one module's signals, variables, instances and processes while `ModuleBuilder`,
 * `VHDLProcess` and the scopes add them, then writes them as one VHDL entity. A signal marked as a
 * port is `out` when it is reset or was ever asked for as a left-hand side through `getIdent`, and
 * `in` otherwise. `connect`, `link` and `optimize` pass to each process in the order the processes
 * registered. `generate` writes a single process on `clk`: its reset branch runs every process's
 * reset statements plus a reset of each driven, non-reset signal that has a default, and its else
 * branch runs each process's `case` one after another.
 */
package net.cydelix.javarock.model.vhdl;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.cydelix.javarock.model.JavaRockComponentIface;
import net.cydelix.javarock.model.JavaRockType;
import net.cydelix.javarock.model.vhdl.type.VHDLArrayType;
import net.cydelix.javarock.model.vhdl.type.VHDLTypeBuilder;

/**
 * One entity with one architecture: its signals, instances of other modules and cores, and one
 * clocked process that resets the signals it drives or else runs every method's state machine.
 */
public class VHDLModule
        extends VHDLElement
        implements JavaRockComponentIface {
    public final String name;
    final ArrayList<VHDLProcess> processes = new ArrayList<>();
    /**
     * Insertion order fixes the order of ports and declarations. Adding a name a second time
     * replaces the earlier entry.
     */
    private final Map<String, Signal> signals = new LinkedHashMap<>();
    /**
     * The first variable of a name is kept, so two locals that map to the same `<method>_<name>`
     * share one variable.
     */
    private final Map<String, VHDLVariable> variables = new LinkedHashMap<>();
    private final List<String> instances = new ArrayList<>();
    /**
     * The names asked for as left-hand sides. They decide port direction and which signals the
     * reset branch clears.
     */
    private final Set<String> driven = new HashSet<>();
    private VHDLProcess waitProcess;

    private record Signal(JavaRockType type, VHDLExpr init, boolean reset, boolean port) {
        String value() {
            // An initial expression is converted to the signal's own type; without one, the type's
            // default text is used.
            return init != null ? init.to(type) : type.getDefaultValue();
        }
    }

    public VHDLModule(final String name) {
        this.name = name;
    }

    /**
     * A signal (with port set, a port: out where this module drives it) starting at init or the
     * type's default. With reset set, returns the statement that resets it, for a process to add;
     * else the module resets it when it is assigned.
     */
    public VHDLStatement addSignal(final String name, final JavaRockType type, final VHDLExpr init, final boolean reset, final boolean port) {
        final Signal s = new Signal(type, init, reset, port);
        signals.put(name, s);
        // Only a reset signal returns a statement; `VHDLProcess` hands these to `addResetStmt`.
        // Otherwise the result is null.
        return reset ? new VHDLRawStatement(String.format("%s <= %s;", name, s.value())) : null;
    }

    public VHDLIdent getIdent(final String name, final VHDLExpr.TERM term) {
        if (term == VHDLExpr.TERM.LHS) {
            // The driver is recorded before the lookup. The name must already be added, or
            // `signals.get` returns null and reading its type fails.
            driven.add(name);
        }
        return new VHDLIdent(name, signals.get(name).type, false);
    }

    public void addVariable(final VHDLVariable v) {
        variables.putIfAbsent(v.name(), v);
    }

    /**
     * An instance of entity, its ports mapped to the signals <field>_<port>.
     */
    public void addInstance(final String field, final String entity, final List<String> ports) {
        // `clk` and `reset` are passed by position and every other port by name. For example,
        // field `mem` with port `x` of entity `C` gives `inst_mem : entity work.C port map (clk,
        // reset, x => mem_x);`.
        final StringBuilder s = new StringBuilder(String.format("inst_%s : entity work.%s port map (clk, reset", field, entity));
        for (final String p : ports) {
            s.append(String.format(", %s => %s_%s", p, field, p));
        }
        instances.add(s + ");");
    }

    /**
     * The process that wait() calls, with the notify_flag that notify() raises; made on first use.
     */
    public VHDLProcess getWaitProcess() {
        // Made lazily, so `notify_flag` and the wait process exist once, and only in modules that
        // call `wait` or `notify`.
        if (waitProcess == null) {
            addSignal("notify_flag", VHDLTypeBuilder.getStdLogic(), null, false, false);
            waitProcess = new VHDLWaitProcess(this);
        }
        return waitProcess;
    }

    @Override
    public void connect() {
        processes.forEach(VHDLProcess::connect);
    }

    @Override
    public void link() {
        processes.forEach(VHDLProcess::link);
    }

    public void optimize() {
        processes.forEach(VHDLProcess::optimize);
    }

    @Override
    public void generate(final PrintWriter out, final int offset) {
        writeln(out, "library ieee;", offset);
        writeln(out, "use ieee.std_logic_1164.all;", offset);
        writeln(out, "use ieee.std_logic_arith.all;", offset);
        writeln(out, "use ieee.std_logic_signed.all;", offset);
        writeln(out, "", offset);
        writeln(out, String.format("entity %s is", name), offset);
        final StringBuilder ports = new StringBuilder("port (clk : in std_logic; reset : in std_logic");
        signals.forEach((n, s) -> {
            if (s.port) {
                // For a public method with ports, `<m>_req` is not reset and is only read here, so
                // it becomes `in`. `<m>_busy` and `<m>_return` are reset, so they become `out`.
                ports.append(String.format(";\n  %s : %s %s", n, s.reset || driven.contains(n) ? "out" : "in", s.type));
            }
        });
        writeln(out, ports + ");", offset + 2);
        writeln(out, String.format("end %s;", name), offset);
        writeln(out, "", offset);
        writeln(out, String.format("architecture RTL of %s is", name), offset);
        signals.forEach((n, s) -> {
            // An array signal gets a type of its own named `<name>_type`, indexed from 0 to its
            // length minus 1, and no initial value.
            if (s.type instanceof VHDLArrayType) {
                final VHDLArrayType a = (VHDLArrayType) s.type;
                writeln(out, String.format("type %s_type is array (0 to %d) of %s;", n, a.getLength() - 1, a.base), offset + 2);
                writeln(out, String.format("signal %s : %s_type;", n, n), offset + 2);
            } else if (!s.port) {
                writeln(out, String.format("signal %s : %s := %s;", n, s.type, s.value()), offset + 2);
            }
        });
        writeln(out, "begin", offset);
        for (final String s : instances) {
            writeln(out, s, offset + 2);
        }
        writeln(out, "process (clk)", offset + 2);
        for (final VHDLVariable v : variables.values()) {
            v.generate(out, offset + 4);
        }
        writeln(out, "begin", offset + 2);
        writeln(out, "if rising_edge(clk) then", offset + 4);
        writeln(out, "if reset = '1' then", offset + 6);
        for (final VHDLProcess p : processes) {
            for (final VHDLStatement s : p.resets) {
                s.generate(out, offset + 8);
            }
        }
        signals.forEach((n, s) -> {
            // Driven signals that were not reset by a process, such as scope state signals, return
            // to their initial value. A type whose default is null is skipped.
            if (driven.contains(n) && !s.reset && s.type.getDefaultValue() != null) {
                writeln(out, String.format("%s <= %s;", n, s.value()), offset + 8);
            }
        });
        writeln(out, "else", offset + 6);
        // Every process's state machine runs in the same clocked process. Where two of them assign
        // one signal in the same clock, the later assignment in the text takes effect.
        for (final VHDLProcess p : processes) {
            p.generate(out, offset + 8);
        }
        writeln(out, "end if;", offset + 6);
        writeln(out, "end if;", offset + 4);
        writeln(out, "end process;", offset + 2);
        writeln(out, "end RTL;", offset);
    }
}
