/*
 * Shows one component on the canvas as an FXML-built pane, with this object serving as both the
 * FXML root and the controller. The constructor clones the given component before loading. The
 * loader then calls initialize, which registers the pane in static registries, places a port
 * circle for each port, and wires the update, close and connection clicks. An output click marks a
 * shared pending output, and a later press on a matching input joins the two with a line in the
 * common parent pane. Static helpers find a pane by component identity to read or set its
 * position, moving its connection lines with it.
 */
package galdero;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Line;

public class DraggableComponent extends AnchorPane {

	/**
	 * Registries shared by all panes: initialize adds to both sets, the close button removes from
	 * both, and the position helpers search the second set.
	 */
	private static HashSet<Component> components_set = new HashSet<Component>();	
	private static HashSet<DraggableComponent> draggable_components_set = new HashSet<DraggableComponent>();	

	/**
	 * Refers to the pane from inside the anonymous handlers, where this means the handler.
	 */
	private DraggableComponent self;
	/**
	 * Clone of the constructor's component; if cloning throws, the stack trace is printed and the
	 * field stays null.
	 */
	private Component associted_component;

	  @FXML private AnchorPane root_pane;

	  @FXML private AnchorPane left_link_handle;
	  @FXML private AnchorPane right_link_handle;

	  @FXML private AnchorPane pane_image;

	  @FXML private Label title_bar;
	  @FXML private Label close_button;
	  @FXML private Label update_button;

	  /**
	   * Rows for LEFT ports and for ports whose side matches no case; out_vbox takes RIGHT ports,
	   * up_hbox TOP ports and down_hbox BOTTOM ports.
	   */
	  @FXML private VBox  in_vbox;
		
	  @FXML private VBox  out_vbox;
		
	  @FXML private HBox  up_hbox;
		
	  @FXML private HBox  down_hbox;
	  
	  /**
	   * The pending output port selection is shared by all components, so a connection can join
	   * two different components. Only one can be pending at a time. Removing the component drops
	   * its pending output.
	   */
	  static Circle c_out_temp = null ;
	  /**
	   * Port of the pending circle, set together with it on an output click; it is read only while
	   * c_out_temp is not null.
	   */
	  private static Port p_out_temp = null ;
	  
	  private DragController drag_controller;
	  
	  /**
	   * Keyed by port index, so fill_boxes adds rows in ascending index order; a second port with
	   * the same index and side replaces the first row.
	   */
	  Map<Integer, HBox> map_left = new TreeMap<>();
	  Map<Integer, HBox> map_right = new TreeMap<>();
	  Map<Integer, VBox> map_top = new TreeMap<>();
	  Map<Integer, VBox> map_bottom = new TreeMap<>();

	  /**
	   * Maps each port to its circle; the close button uses it to tell whether the pending circle
	   * belongs to this pane.
	   */
	  private Map<Port, Circle> port_circles = new HashMap<>();
	  
	  public DraggableComponent (Component comp){

		try {
			// Cloning comes before the FXML load because the loader calls initialize, which reads
			// this field.
			this.associted_component = (Component) comp.clone();
			
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		this.self = this;
	    // The FXML path resolves relative to this class's package.
	    FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("resources/DraggableComponent.fxml"));
	    fxmlLoader.setRoot(this);
	    fxmlLoader.setController(this);


	    try {
	      fxmlLoader.load();
	    } catch (IOException exception) {
	      throw new RuntimeException(exception);
	    }
	    
	  }
	  
	  /**
	   * Converts a point from node's local space to ancestor's space by applying localToParent at
	   * each level until the ancestor is reached. If node is the ancestor, the point returns
	   * unchanged. If the ancestor is never reached, it throws.
	   */
	  public static Point2D localToParentRecursive(Node node, Parent ancestor, double x, double y) {
		  
		   Point2D p = new Point2D(x, y);
		   Node cn   = node;
		   for (; cn != null; cn = cn.getParent()) {
			   
		      if (cn == ancestor) {
		         return p;
		      }
		      p = cn.localToParent(p);
		      
		   }
		   throw new IllegalStateException("The node is not a descedent of the parent.");
		}
	  
	  @FXML
	  private void initialize() {
		  
		components_set.add(this.associted_component);
		draggable_components_set.add(self);
	
		update_title_bar_text();
		
		InputStream imageStream = getClass().getResourceAsStream(this.associted_component.getICONURL_COMPONENT());
		// The Image constructor reads the stream, so the stream is closed afterwards.
		Image image = new Image(imageStream);
		try {
			imageStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		ImageView imageView = new ImageView();
		
		imageView.setImage(image);
		
		// Width is fixed at 100 and the height follows the image's aspect ratio.
		imageView.setFitWidth(100);
		imageView.setPreserveRatio(true);
		imageView.setSmooth(true);
		imageView.setCache(true);
		
		
		pane_image.getChildren().add(imageView);
		

		drag_controller = new DragController(this);
		
		
		  update_button.setOnMouseClicked(new EventHandler<MouseEvent>() {
			     
			  @Override
			  public void handle(MouseEvent event) {

			    	// The popup is modal and writes edits back into this component's property
			    	// object.
			    	Popup_Proprietes popup = new Popup_Proprietes(self.associted_component.getCOMPONENT_PROPRIETES());
			        popup.display();
			      
			    } 
			});
		  
		  close_button.setOnMouseClicked(new EventHandler<MouseEvent>() {
			     
			  @Override
			  public void handle(MouseEvent event) {

			    	// The parent must be a Pane for the cast to succeed.
			    	Pane parent = (Pane)self.getParent();
			   	 
			   	 parent.getChildren().remove(self);
			   	 
			   	 components_set.remove(self.associted_component);
			   	 draggable_components_set.remove(self);
			   	 
			   	 // Clears the shared pending output if it is one of this pane's circles, so a
			   	 // later input press cannot connect to a removed pane.
			   	 if(port_circles.containsValue(c_out_temp)) {
			   		 c_out_temp = null;
			   	 }
			   	 
				 for(Port p : self.associted_component.getINPUT_PORTS_COMPONENT()) {
	
					 // Iterates over a clone, so the loop does not read the live set that
					 // removeCONNECTION may change.
					 HashSet<Connection> copy = (HashSet<Connection>)p.getCONNECTIONS().clone();
			         
					 for(Connection conn : copy) {
					
						 conn.removeCONNECTION();
					 }	    
				 }
				 
				 
				 for(Port p : self.associted_component.getOUTPUT_PORTS_COMPONENT()) {
						
					 
					 
					 HashSet<Connection> copy = (HashSet<Connection>)p.getCONNECTIONS().clone();

					 for(Connection conn : copy) {
					
						 conn.removeCONNECTION();
					 }
	
				 }

			      
			    } 
			});
		  
		  for(Port p : this.associted_component.getINPUT_PORTS_COMPONENT()) {
			  
			  Circle c_in = new Circle(0,0,7);
			  port_circles.put(p, c_in);
			  
			 
			  getBox(p, c_in);
			  
			  c_in.setOnMousePressed(new EventHandler<MouseEvent>() {
					   
					  @Override
					  public void handle(MouseEvent event) {

						  // A connection forms only when an output is pending, the two connection
						  // types are equal and this input has no connection yet. Only the input
						  // side is limited to one connection.
						  if(c_out_temp != null) {
							  if(p.getCONNECTION_TYPE_PORT().equals(p_out_temp.getCONNECTION_TYPE_PORT())) {
								  
								  if(p.getCONNECTIONS().isEmpty()) {
									  
									  c_out_temp.setStroke(Color.BLACK);
									  
									  self.connect(p_out_temp, c_out_temp, p, c_in);

								 		// The pending selection is used up after connecting;
								 		// p_out_temp keeps its value but is ignored while
								 		// c_out_temp is null.
								 		c_out_temp = null;
								 	    
								  }
							 	    
							 	   
							  }
							  
							
						  }

					    } 
					});
			  
			   
		  }
		  

		  for(Port p : this.associted_component.getOUTPUT_PORTS_COMPONENT()) {
			  
			  Circle c_out = new Circle(0,0,7);
			  port_circles.put(p, c_out);
			  
			  
			  getBox(p, c_out);
			  
			  c_out.setOnMouseClicked(new EventHandler<MouseEvent>() {
				     
				  @Override
				  public void handle(MouseEvent event) {
					
					  // Resets the previous pending circle to black and marks this one red.
					  // Clicking the same circle again keeps it pending.
					  if(c_out_temp != null) {
						  c_out_temp.setStroke(Color.BLACK);
						  
					  }
					  c_out.setStroke(Color.RED);
					  c_out_temp = c_out;
					  p_out_temp = p;
					  
				    	
				      
				    } 
				});
		  }
		  
		
		  // Runs after every port is placed, so each map holds all of its rows.
		  fill_boxes();

	  }
	  
	  /**
	   * Joins p_out, drawn as c_out, to p, an input of this component drawn as c_in, with a line
	   * between the two circles. A press on an input circle and Root's open_configuration both
	   * run this.
	   */
	  public void connect(Port p_out, Circle c_out, Port p, Circle c_in) {

		  Connection conn = new Connection(p, p_out);

		  conn.setCONNECTION_INPUT_PORT(p);
		  conn.setCONNECTION_OUTPUT_PORT(p_out);

		  // Endpoints use the parent's coordinates because the line is added to that parent. Both
		  // circles must be inside that parent, or localToParentRecursive throws.
		  Line line = conn.getCONNECTION_Line();

		  line.setStrokeWidth(3.0);

		  Point2D cp_center_c_in = localToParentRecursive(c_in, self.getParent(), 0, 0);
		  Point2D cp_center_c_out = localToParentRecursive(c_out, self.getParent(), 0, 0);

		  line.setStartX(cp_center_c_out.getX());
		  line.setStartY(cp_center_c_out.getY());

		  line.setEndX(cp_center_c_in.getX());
		  line.setEndY(cp_center_c_in.getY());

		  ((Pane) self.getParent()).getChildren().add(line);
	  }

	  public Circle getCIRCLE_PORT(Port p) {
		  return port_circles.get(p);
	  }

	  /**
	   * Builds a circle-and-label row for the port's side and stores it by index for fill_boxes.
	   * Ports with null coordinates get no row, so their circle is never shown. The default case
	   * adds its row to in_vbox straight away, ahead of the ordered rows.
	   */
	  public void getBox(Port p, Circle circle) {
		  if(p.getPORT_COORDINATES() != null) {
			  switch(p.getPORT_COORDINATES().getSIDE_PORT()) {
			  
			  case LEFT:
					  Label leftLabel = new Label(p.getNAME_PORT());
					  HBox leftBox = new HBox();
					  
					  in_vbox.setAlignment(Pos.CENTER_LEFT);
					  
					  leftBox.setSpacing(10);
					  leftBox.setAlignment(Pos.CENTER_LEFT);
					  // Circle before label puts the circle on the outer left edge; RIGHT reverses
					  // the order for the right edge.
					  leftBox.getChildren().add(circle);
	
					  leftBox.getChildren().add(leftLabel);
					  map_left.put(p.getPORT_COORDINATES().getINDEX_PORT(), leftBox);
				  
			  break;
			  
			  case RIGHT:
					  Label rightLabel = new Label(p.getNAME_PORT());
					  HBox rightBox = new HBox();
					  
					  out_vbox.setAlignment(Pos.CENTER_RIGHT);
					  
					  rightBox.setSpacing(10);
					  rightBox.getChildren().add(rightLabel);
					  rightBox.setAlignment(Pos.CENTER_RIGHT);
					  rightBox.getChildren().add(circle);
					  
					  map_right.put(p.getPORT_COORDINATES().getINDEX_PORT(), rightBox);

			  break;
			  
			  case TOP:
					  Label topLabel = new Label(p.getNAME_PORT());
					  topLabel.setRotate(-90);

					  // A Group's bounds include the rotation, so the rotated label takes its
					  // vertical size in the layout.
					  javafx.scene.Group topLabelHolder  = new javafx.scene.Group(topLabel);
					
					  VBox topBox = new VBox();
					  
					  up_hbox.setAlignment(Pos.TOP_CENTER);
					  topBox.setSpacing(10);
					  topBox.setAlignment(Pos.TOP_CENTER);
					 
					  topBox.getChildren().add(circle);
					  topBox.getChildren().add(topLabelHolder);

					  
					  map_top.put(p.getPORT_COORDINATES().getINDEX_PORT(), topBox);
			  break;
			  
			  case BOTTOM:
				  
					  Label bottomLabel = new Label(p.getNAME_PORT());
					  bottomLabel.setRotate(-90);
					  javafx.scene.Group bottomLabelHolder  = new javafx.scene.Group(bottomLabel);
	
					  VBox bottomBox = new VBox();
					  
					  bottomBox.setSpacing(10);
					  bottomBox.setAlignment(Pos.BOTTOM_CENTER);
					  bottomBox.getChildren().add(bottomLabelHolder);
					  bottomBox.getChildren().add(circle);
	
					  
					  map_bottom.put(p.getPORT_COORDINATES().getINDEX_PORT(), bottomBox);
			  break;
			  
			  default:
				  
				  Label label = new Label(p.getNAME_PORT());
				  HBox hb = new HBox();
				  
				  in_vbox.setAlignment(Pos.CENTER_LEFT);
				  
				  hb.setSpacing(10);
				  hb.setAlignment(Pos.CENTER_LEFT);
				  hb.getChildren().add(circle);
				  hb.getChildren().add(label);
				  
				  in_vbox.getChildren().add(hb);
			  }
		  }
	  }
	  
	  /**
	   * Moves the stored rows into their containers in ascending index order; calling it again
	   * would add the same rows a second time.
	   */
	  public void fill_boxes() {
		  
		  for (Map.Entry<Integer, HBox> entry : this.map_left.entrySet()) {
			  in_vbox.getChildren().add(entry.getValue());
		  }
		  
		  for (Map.Entry<Integer, HBox> entry : this.map_right.entrySet()) {
			  out_vbox.getChildren().add(entry.getValue());
		  }
		
		  for (Map.Entry<Integer, VBox> entry : this.map_top.entrySet()) {
			  up_hbox.getChildren().add(entry.getValue());
		  }
		  
		  for (Map.Entry<Integer, VBox> entry : this.map_bottom.entrySet()) {
			  down_hbox.getChildren().add(entry.getValue());
		  }
	  }
	  
	  public Component getComponent() {
		  return associted_component;
	  }
	  
	  public static HashSet<Component> getALL_Components() {
		  return components_set;
	  }
	  
	  public static HashSet<DraggableComponent> getALL_DraggableComponents() {
		  return draggable_components_set;
	  }
	  
	  /**
	   * Matches by identity, not equals, and returns -1 when no pane holds the component.
	   */
	  public static double get_X_position( Component c) {
				
		  for(DraggableComponent d_c : draggable_components_set) {
			  if(d_c.getComponent() == c) {
				  return d_c.getLayoutX();
			  }
		  }
		  
		return -1;
	  } 
	  
	  public static double get_Y_position (Component c) {
			 
			
		  for(DraggableComponent d_c : draggable_components_set) {
			  if(d_c.getComponent() == c) {
				  return d_c.getLayoutY();
			  }
		  }
		  
		  return -1;
	  }
	  
	  /**
	   * Places the pane for component c at the given layout and moves its line ends by the same
	   * distance, as a drag release does. Example: old x 50, new x 80, a line end at 120 moves to
	   * 150.
	   */
	  public static void set_XY_position(Component c, double x_position, double y_position) {
		
		  
		  for(DraggableComponent d_c : draggable_components_set) {


			  
			  if(d_c.getComponent() == c) {
				  
				  System.out.println("hi from set_xy_position");

				  double old_x = get_X_position(c);
				  double old_y = get_Y_position(c);
				  
				  // Seeds the drag anchors from the current layout when no press has happened yet,
				  // as the first press would.
				  if(d_c.drag_controller.init) {
		            		d_c.drag_controller.anchorX_init = old_x;
		            		d_c.drag_controller.anchorY_init = old_y;
		            		
		            		d_c.drag_controller.anchorX_prev = d_c.drag_controller.anchorX_init;
		            		d_c.drag_controller.anchorY_prev = d_c.drag_controller.anchorY_init;
		            		
		            		d_c.drag_controller.init = false;
		            	}
				  
				  
				  d_c.setLayoutX(x_position);    
				  d_c.setLayoutY(y_position);
				  
	
				  
				  // Shifts prev by the same distance as the layout, so the next drag starts from
				  // the new place.
				  d_c.drag_controller.anchorX_prev = x_position + d_c.drag_controller.anchorX_prev - old_x;
				  d_c.drag_controller.anchorY_prev = y_position + d_c.drag_controller.anchorY_prev - old_y;


				  for(Port p : c.getINPUT_PORTS_COMPONENT()) {
		
		        		 for(Connection conn : p.getCONNECTIONS()) {


		        			   conn.getCONNECTION_Line().setEndX(conn.getCONNECTION_Line().getEndX() + x_position - old_x);
		        			   conn.getCONNECTION_Line().setEndY(conn.getCONNECTION_Line().getEndY() + y_position - old_y);
		        			   
		        			   
		        		 }	 
		            
		    		   
		        	 }
				  
				  for(Port p : c.getOUTPUT_PORTS_COMPONENT()) {
		
		        		 for(Connection conn : p.getCONNECTIONS()) {
		
								  conn.getCONNECTION_Line().setStartX(conn.getCONNECTION_Line().getStartX() + x_position - old_x);
								  conn.getCONNECTION_Line().setStartY(conn.getCONNECTION_Line().getStartY()+ y_position - old_y);
		     			 
		        		 }	 
		            
		    		   
		        	 }
				  
				  
			  }

			  
		  }
	  }
	  
	  public void update_title_bar_text() {

			// Shows the name followed by the id in parentheses.
			title_bar.setText(this.associted_component.getNAME_COMPONENT() + " (" + this.associted_component.getID_COMPONENT() + ")");

	  }
	
}
