package net.cydelix.javarock.rt;

/**
 * Marks a class written to be compiled into VHDL.
 */
public @interface javarockhdl {
}
