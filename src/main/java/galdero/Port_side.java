package galdero;

/**
 * The side of the component's node where a Port is drawn.
 */
public enum Port_side {
    LEFT,
    RIGHT,
    TOP,
    BOTTOM;

}
