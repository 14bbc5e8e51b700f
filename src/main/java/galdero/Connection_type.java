package galdero;

/**
 * Four connection kinds, stored on a Connection via setCONNECTION_TYPE.
 */
public enum Connection_type {
    connection_type_1,
    connection_type_2,
    connection_type_3,
    connection_type_4;
    
}
