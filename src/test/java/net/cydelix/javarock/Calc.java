/*
 * Exercises the translator with mixed integer widths, casts, branches, a helper call and a loop;
 * total keeps its value between calls, so each result depends on every earlier call.
 */
package net.cydelix.javarock;

import net.cydelix.javarock.rt.javarockhdl;

@javarockhdl
public class Calc {
    private int total = 7;
    private double ratio;
    private boolean seen;
    private float last;

    public int calc(int x, byte b) {
        short s = (short) (x + b);
        long l = x;
        char c = 'a';
        last = 1.5f;
        int r = twice(x) + b;
        if (x < 0) {
            // For x = -4, b = 100: twice gives -8, so r = 92, and ~92 & 0xffff = 65443.
            r = ~r & 0xffff;
        } else if (x == 0 && !seen) {
            r = r + c;
        } else {
            r = r + s + (int) l;
        }
        int i = 0;
        while (i < 3) {
            r += i;
            i++;
        }
        seen = true;
        total = total + r;
        return total;
    }

    private int twice(int v) {
        return v + v;
    }
}
