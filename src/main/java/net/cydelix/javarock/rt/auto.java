package net.cydelix.javarock.rt;

/**
 * Marks a method that starts by itself after reset and again whenever it ends.
 */
public @interface auto {
}
