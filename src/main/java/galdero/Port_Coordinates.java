package galdero;

/**
 * Port_Coordinates : where a port is drawn, its side and its position within that side
 */
public class Port_Coordinates {
	private Port_side port_side;
	private int port_index;

	public Port_Coordinates(Port_side SIDE_PORT, int INDEX_PORT) {
		this.port_side = SIDE_PORT;
		this.port_index = INDEX_PORT;
	}

	public Port_side getSIDE_PORT() {
		return port_side;
	}

	public int getINDEX_PORT() {
		return port_index;
	}

}
