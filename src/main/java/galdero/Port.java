package galdero;

import java.util.HashSet;

/**
 * Port : an input or output of a component
 * it contains :
 * port_connections : A hashset containing the connections that reach this port
 * port_connection_type : Only ports of the same connection type can be connected
 */
public class Port implements Cloneable {
	private Component port_component;
	private String port_name;
	private Port_type port_type;
	private String port_connection_type;
	private boolean port_optional;
	private Port_Coordinates port_coordinates;
	private HashSet<Connection> port_connections = new HashSet<>();

	public Port(Component COMPONENT_PORT, String NAME_PORT, Port_type TYPE_PORT, String CONNECTION_TYPE_PORT,
			boolean OPTIONAL_PORT, Port_Coordinates PORT_COORDINATES) {
		this.port_component = COMPONENT_PORT;
		this.port_name = NAME_PORT;
		this.port_type = TYPE_PORT;
		this.port_connection_type = CONNECTION_TYPE_PORT;
		this.port_optional = OPTIONAL_PORT;
		this.port_coordinates = PORT_COORDINATES;
	}

	public Component getCOMPONENT_PORT() {
		return port_component;
	}

	public void setCOMPONENT_PORT(Component COMPONENT_PORT) {
		this.port_component = COMPONENT_PORT;
	}

	public String getNAME_PORT() {
		return port_name;
	}

	public String getCONNECTION_TYPE_PORT() {
		return port_connection_type;
	}

	public Port_Coordinates getPORT_COORDINATES() {
		return port_coordinates;
	}

	/**
	 * This returns the live set, so Connection adds and removes itself here.
	 */
	public HashSet<Connection> getCONNECTIONS() {
		return port_connections;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		Port clone = (Port) super.clone();
		// The clone starts with no connection, so components placed from one library entry do not
		// share connections.
		clone.port_connections = new HashSet<>();
		return clone;
	}

}
