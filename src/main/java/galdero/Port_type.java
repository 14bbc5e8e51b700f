package galdero;

/**
 * The direction of a Port: an output port starts a connection, an input port ends it.
 */
public enum Port_type {
    INPUT,
    OUTPUT;

}
