/*
 * Joins one output port to one input port and draws the link as a JavaFX Line. The constructor
 * adds the connection to both ports' connection collections, so either end can find it. Hovering
 * over the line switches the scene cursor, and a click calls removeCONNECTION, which detaches the
 * connection from both ports and removes the line from its parent Pane. The constructor sets no
 * line coordinates and adds the line to no parent.
 */
package galdero;

import javafx.event.EventHandler;
import javafx.scene.Cursor;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.shape.Line;

/**
 * Connection : The connection represents the connectivity between the ouput port and the input port of a connected couple of
 * space wire components
 */

public class Connection {
	private Port connection_input_port;
	private Port connection_output_port;
	private Line line;
	private Connection_type conn_type;
	
	/**
	 * The output port comes first in the arguments, the reverse of the field order above.
	 */
	public Connection(Port connection_output_port, Port connection_input_port) {
		this.connection_input_port = connection_input_port;
		this.connection_output_port = connection_output_port;
		// This registration is made only here. The port setters below change only the fields and
		// leave both ports' collections as they were.
		connection_input_port.getCONNECTIONS().add(this);
		connection_output_port.getCONNECTIONS().add(this);
        this.line = new Line();
        this.line.setOnMouseEntered(
                new EventHandler<MouseEvent>() {
                    public void handle(MouseEvent event) {
                    	Connection.this.line.getScene().setCursor(Cursor.CROSSHAIR);
                    }
                });

        // Change the cursor to default when the mouse exits the line
        this.line.setOnMouseExited(
                new EventHandler<MouseEvent>() {
                    public void handle(MouseEvent event) {
                    	Connection.this.line.getScene().setCursor(Cursor.DEFAULT);
                    }
                });
        
        // Any click on the line deletes the connection at once.
        this.line.setOnMouseClicked(
                new EventHandler<MouseEvent>() {
                public void handle(MouseEvent event) {
                    removeCONNECTION();
                	}
                });

	}
	
	public Port getCONNECTION_INPUT_PORT() {
		return this.connection_input_port;
	}
	
	public void setCONNECTION_INPUT_PORT(Port connection_input_port) {
		this.connection_input_port = connection_input_port;
	}

	public Port getCONNECTION_OUTPUT_PORT() {
		return this.connection_output_port;
	}
	
	public void setCONNECTION_OUTPUT_PORT(Port connection_output_port) {
		this.connection_output_port = connection_output_port;
	}
	
	public Connection_type getCONNECTION_TYPE() {
		return this.conn_type;
	}
	
	public void setCONNECTION_TYPE(Connection_type conn_type) {
		this.conn_type = conn_type;
	}
	
	public Line getCONNECTION_Line() {
		return this.line;
	}
	
	/**
	 * A replacement Line does not inherit the cursor and click handlers set in the constructor.
	 */
	public void setCONNECTION_LINE(Line line) {
		this.line = line;
	}
	
	/**
	 * Removes the connection from whichever ports the fields hold now. The line must be a child of
	 * a Pane, or the cast and getParent call fail.
	 */
	public void removeCONNECTION() {
		this.connection_input_port.getCONNECTIONS().remove(this);
		this.connection_output_port.getCONNECTIONS().remove(this);
		((Pane) this.line.getParent()).getChildren().remove(this.line);
	}

}
