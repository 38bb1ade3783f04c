package it.zenviro.transformer;

/**
 * Base of the data structures; each one keeps its own members.
 */
public abstract class BasicTelbetixDataStructure implements TelbetixDataStructure {

	private static final long serialVersionUID = 1L;
}
