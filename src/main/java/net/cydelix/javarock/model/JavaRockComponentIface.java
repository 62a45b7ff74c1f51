package net.cydelix.javarock.model;

/**
 * A module of the model, the owner of its signals and variables.
 */
public interface JavaRockComponentIface {
}
