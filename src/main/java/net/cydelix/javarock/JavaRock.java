/*
 * Compiles Java sources into VHDL, one `.vhd` file per top-level class. It first sorts the
 * arguments into an output directory, source files and javac options, then runs javac with
 * annotation processing off and this tool's own code location on the classpath. It returns 2 when
 * no file is given and 1 when javac reports any error. It collects the parsed class trees before
 * `analyze()`, because their `sym` fields, read afterwards, are what mark those classes as
 * generated. Each class then goes through `ModuleBuilder`, `connect`, `link`, `optimize` and
 * `generate`, in that order.
 */
package net.cydelix.javarock;

import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.tools.Diagnostic;
import javax.tools.JavaCompiler;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.tree.Tree;
import com.sun.source.util.JavacTask;
import com.sun.source.util.Trees;
import com.sun.tools.javac.code.Symbol;
import com.sun.tools.javac.tree.JCTree.JCClassDecl;

import net.cydelix.javarock.model.vhdl.VHDLModule;
import net.cydelix.javarock.rt.auto;
import net.cydelix.javarock.tools.ModuleBuilder;

/**
 * The start: javac reads and checks the files, then each top-level class in them becomes
 * DIR/<Class>.vhd. Classes that javac finds elsewhere are cores, instantiated but not generated.
 */
public class JavaRock {

    public static void main(final String[] args) throws Exception {
        System.exit(run(args));
    }

    public static int run(final String... args) throws Exception {
        String dir = ".";
        final List<String> options = new ArrayList<>();
        final List<String> files = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-d")) {
                // `-d` takes the next argument as the directory, so that argument is seen as
                // neither an option nor a file.
                dir = args[++i];
            } else {
                (args[i].endsWith(".java") ? files : options).add(args[i]);
            }
        }
        if (files.isEmpty()) {
            System.err.println("usage: java -jar javarock.jar [-d DIR] [javac options] Files.java...");
            return 2;
        }
        // The compiler's own classes hold the annotations that the sources import.
        options.addAll(List.of("-proc:none", "-cp",
                Path.of(auto.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString()));
        final JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        final StandardJavaFileManager fm = javac.getStandardFileManager(null, null, null);
        // The count sits in a one-element array because the listener lambda may only capture
        // effectively final locals. Warnings are printed but not counted.
        final int[] errors = {0};
        final JavacTask task = (JavacTask) javac.getTask(null, fm, d -> {
            System.err.println(d);
            errors[0] += d.getKind() == Diagnostic.Kind.ERROR ? 1 : 0;
        }, options, null, fm.getJavaFileObjectsFromStrings(files));
        final List<JCClassDecl> classes = new ArrayList<>();
        // Classes are collected from the parsed trees, so they include only top-level type
        // declarations of the given files. Nested classes are not collected.
        for (final CompilationUnitTree u : task.parse()) {
            for (final Tree t : u.getTypeDecls()) {
                if (t instanceof JCClassDecl) {
                    classes.add((JCClassDecl) t);
                }
            }
        }
        // `analyze()` attributes the trees, which fills each class's `sym` and the expression
        // types that `ModuleBuilder` reads.
        task.analyze();
        if (errors[0] > 0) {
            return 1;
        }
        // The set passed to every builder tells a class generated here from a core that javac
        // found on the classpath.
        final Set<Symbol> generated = classes.stream().map(c -> c.sym).collect(Collectors.toSet());
        Files.createDirectories(Path.of(dir));
        for (final JCClassDecl c : classes) {
            final VHDLModule m = new ModuleBuilder(c, generated, Trees.instance(task)).build();
            // The passes run in this fixed order for each module before its text is written.
            m.connect();
            m.link();
            m.optimize();
            try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(Path.of(dir, m.name + ".vhd")))) {
                m.generate(out, 0);
            }
        }
        return 0;
    }
}
