package net.cydelix.javarock.model;

/**
 * A type of the model; its default value is the VHDL text a signal of it resets to.
 */
public interface JavaRockType {
    /**
     * May be null; a driven signal of such a type then gets no reset line.
     */
    public String getDefaultValue();
}
