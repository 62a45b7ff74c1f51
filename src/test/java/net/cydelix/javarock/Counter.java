/*
 * Counts wake-ups: run loops forever, waiting and then adding one to count; ping notifies it, and
 * get reads count.
 */
package net.cydelix.javarock;

import net.cydelix.javarock.rt.auto;

public class Counter {
    private int count;

    @auto
    public void run() throws InterruptedException {
        while (true) {
            wait();
            count = count + 1;
        }
    }

    public void ping() {
        notify();
    }

    public int get() {
        return count;
    }
}
