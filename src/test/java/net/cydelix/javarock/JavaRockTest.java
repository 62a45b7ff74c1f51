/*
 * End-to-end and unit tests for the Java-to-VHDL translator. simulate translates sources into the
 * temporary directory, then has GHDL analyze, elaborate and run a test bench, returning translator
 * errors followed by bench output. Other tests check the VHDL text built by expression and
 * if-statement objects, and the exit code on a javac error.
 */
package net.cydelix.javarock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.lang.model.type.TypeKind;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.cydelix.javarock.model.JavaRockType;
import net.cydelix.javarock.model.vhdl.*;
import net.cydelix.javarock.model.vhdl.type.VHDLTypeBuilder;

class JavaRockTest {
    /**
     * Working directory of the test run; test sources, stubs and resources are located relative to
     * it.
     */
    static final String ROOT = Path.of("").toAbsolutePath().toString();
    static final String TEST = ROOT + "/src/test/";

    @TempDir
    Path dir;

    /**
     * Compiles the files into dir, then runs the bench top in GHDL with its input; the output.
     */
    String simulate(final String top, final String input, final String... files) throws Exception {
        // Standard error is captured during translation so diagnostics join the returned text;
        // finally restores it even if run fails.
        final ByteArrayOutputStream err = new ByteArrayOutputStream();
        final PrintStream stderr = System.err;
        System.setErr(new PrintStream(err));
        try {
            assertEquals(0, JavaRock.run(files));
        } finally {
            System.setErr(stderr);
        }
        final String ghdl = "ghdl %s --std=08 -fsynopsys ";
        // Three ghdl steps joined by &&: -i imports the generated, stub and resource .vhd files,
        // -m elaborates top, -r runs it for 5 ms simulated time.
        final Process p = new ProcessBuilder("bash", "-c", String.format(ghdl + "*.vhd %s/stubs/*.vhd %s/resources/*.vhd && "
                + ghdl + "%s && " + ghdl + "%s --stop-time=5ms", "-i", ROOT, TEST, "-m", top, "-r", top))
                .directory(dir.toFile()).redirectErrorStream(true).start();
        // Closing standard input after writing tells the bench the input has ended.
        p.getOutputStream().write(input.getBytes());
        p.getOutputStream().close();
        final String out = new String(p.getInputStream().readAllBytes());
        // The output is the assertion message, so a failed GHDL step shows its log.
        assertEquals(0, p.waitFor(), out);
        // GHDL progress lines are removed so only bench output remains, after whatever the
        // translator printed to standard error.
        return err + out.replaceAll("(?m)^(analyze|elaborate|simulation finished) .*\n", "");
    }

    @Test
    void calcGivesJavasResults() throws Exception {
        final Calc c = new Calc();
        // Expected values come from running Calc in Java with the same calls in the same order,
        // since total carries over.
        final String java = String.format("%d\n%d\n%d\n%d\n%d\n", c.calc(5, (byte) -3), c.calc(0, (byte) 7),
                c.calc(0, (byte) -128), c.calc(-4, (byte) 100), c.calc(-70000, (byte) -1));
        // The double field ratio makes the translator report an unsupported type, yet it still
        // exits with 0.
        assertEquals("unsupported type: DOUBLE\n" + java, simulate("calc_tb", "", "-d", dir.toString(), TEST + "java/net/cydelix/javarock/Calc.java"));
    }

    @Test
    void waitRunsOnNotify() throws Exception {
        assertEquals("0\n1\n3\n", simulate("counter_tb", "", "-d", dir.toString(), TEST + "java/net/cydelix/javarock/Counter.java"));
    }

    @Test
    void sampleAnswersPackets() throws Exception {
        final String answer = "udp_tx: 2130706433 5000 ";
        assertEquals(answer + "8\n" + answer + "-559038737 305419896\n" + answer + "1\n" + answer + "-1 -1\n" + answer
                + "-1\n" + answer + "8\n",
                simulate("fpgamain_tb", "2 256 8 -559038737 305419896\n1 256 8\n3 0\n1 256 6\n7\n2 0 5 1 2\n", "-d",
                        dir.toString(), "-sourcepath", ROOT + "/stubs", ROOT + "/part/src/main/java/FPGAMain.java",
                        ROOT + "/part/src/main/java/M25P40IF.java"));
    }

    @Test
    void conversionsFollowWidthAndSign() {
        final VHDLIdent b = new VHDLIdent("b", VHDLTypeBuilder.getType(TypeKind.BYTE), false);
        final JavaRockType i = VHDLTypeBuilder.getType(TypeKind.INT);
        // Widening a byte to 32 bits sign-extends; the range 3 downto 0 gives a vector of width 4.
        assertEquals("SXT(b, 32)", b.to(i));
        assertEquals("conv_std_logic_vector(signed(b), 4)", b.to(VHDLTypeBuilder.getStdLogicVector(3, 0)));
        assertEquals("conv_std_logic_vector(-1, 32)", new VHDLLiteral(-1).to(i));
        assertEquals("(SXT(b, 32) + (-1))", new VHDLBinaryExpr(VHDLOp.ADD, b, new VHDLLiteral(-1), i).toString());
        final VHDLExpr lt = new VHDLBinaryExpr(VHDLOp.LT, b, new VHDLLiteral(0), i);
        assertEquals("'1' when (SXT(b, 32) < 0) else '0'", lt.to(VHDLTypeBuilder.getStdLogic()));
        assertTrue(new VHDLUnaryExpr(null, VHDLOp.LNOT, lt).isBoolean());
    }

    @Test
    void ifPrepareStatesFollowOneAnother() {
        final VHDLProcess p = new VHDLProcess(new VHDLModule("m"), VHDLTypeBuilder.getVoidType(), "p", false, false);
        final VHDLIf v = new VHDLIf(p, p);
        final VHDLRawStatement shared = new VHDLRawStatement("null;");
        // shared is both a listed statement and the then-part and is marked as not ending a state,
        // so numbering must stop at 4.
        shared.setEndOfState(false);
        v.statements.add(shared);
        v.statements.add(new VHDLRawStatement("null;"));
        v.cond = new VHDLLiteral(true);
        v.thenpart = shared;
        final StringWriter w = new StringWriter();
        v.generate(new PrintWriter(w), 0);
        // prepare 1, condition 2, body 3, end 4
        assertTrue(w.toString().contains("when 4 =>") && !w.toString().contains("when 5 =>"), w.toString());
    }

    @Test
    void javacErrorsExitNonZero() throws Exception {
        final Path bad = Files.writeString(dir.resolve("Bad.java"), "public class Bad { int x = y; }");
        assertEquals(1, JavaRock.run("-d", dir.toString(), bad.toString()));
        // A failed compile must leave no generated VHDL for the class.
        assertTrue(Files.notExists(dir.resolve("Bad.vhd")));
    }
}
