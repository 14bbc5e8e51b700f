/*
 * Makes a node draggable with the primary mouse button and keeps its connection lines attached. A
 * press records the scene anchor, and dragging shows the move through translate values. On release
 * the move becomes layout coordinates, the connection line ends of the node's ports shift by the
 * same distance, and the translation is cleared. A secondary-button press cancels a drag in
 * progress and clears the translation. The first-press anchor, the init flag and the prev
 * reference are public because DraggableComponent.set_XY_position seeds and shifts them when it
 * places a node by code.
 */
package galdero;

import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;

public class DragController {
	 	private final Node target;
	    /**
	     * Scene point of the latest primary press; the drag and release handlers measure movement
	     * from it.
	     */
	    private double anchorX;
	    private double anchorY;
	    /**
	     * Scene point of the first press, or the old layout seeded by set_XY_position; every
	     * release computes the layout relative to it.
	     */
	    public double anchorX_init;
	    public double anchorY_init;
	    /**
	     * Reference carried between drags so that offset_X and offset_Y keep earlier moves when
	     * the layout is recomputed.
	     */
	    public double anchorX_prev;
	    public double anchorY_prev;
	    
	    private double offset_X = 0;
	    private double offset_Y = 0;
	    

	    private EventHandler<MouseEvent> setAnchor;
	    private EventHandler<MouseEvent> updatePositionOnDrag;
	    private EventHandler<MouseEvent> commitPositionOnRelease;
	    

	    private final int ACTIVE = 1;
	    private final int INACTIVE = 0;

	    /**
	     * Only ACTIVE lets the drag and release handlers act; after a secondary press, a release
	     * changes nothing.
	     */
	    private int cycleStatus = INACTIVE;
	    
	    /**
	     * Stays true until the first primary press or set_XY_position seeds the init and prev
	     * anchors.
	     */
	    public boolean init = true;
	    
	    DraggableComponent target_t;

	    public DragController(Node target) {
	        this.target = target;
	        
	        // The target must be a DraggableComponent; the cast fails otherwise.
	        this.target_t = (DraggableComponent)target;
	        createHandlers();
	        createDraggableProperty();
	        
	    }

	    private void createHandlers() {
	        setAnchor = event -> {
	            if (event.isPrimaryButtonDown()) {
	            	this.cycleStatus = ACTIVE;
	            	
	            	if(this.init) {
	            		this.anchorX_init = event.getSceneX();
	            		this.anchorY_init = event.getSceneY();
	            		
	            		this.anchorX_prev = this.anchorX_init;
	            		this.anchorY_prev = this.anchorY_init;
	            		
	            		this.init = false;
	            	}
	            	
	            	
	            	
		            this.anchorX = event.getSceneX();
	                this.anchorY = event.getSceneY();
	                
	                // Offset is prev minus the press point. Example: a first press at x 100 gives
	                // init 100, prev 100 and offset 0; a release at 150 sets layout 50 and prev
	                // 150; a second press at 160 then gives offset -10.
	                this.offset_X = this.anchorX_prev - this.anchorX ;
	                System.out.println("offset_X is : " +offset_X);
	                this.offset_Y = this.anchorY_prev - this.anchorY ;
	                System.out.println(offset_X);
	                
	                
	   
	            }
	            
	            if (event.isSecondaryButtonDown()) {
	            	this.cycleStatus = INACTIVE;
	            	this.target.setTranslateX(0);
	            	this.target.setTranslateY(0);
	            	

	            }
	        };

	        updatePositionOnDrag = event -> {
	            if (cycleStatus == INACTIVE) {
	                return;
	            }
	            // Translation, not layout, follows the pointer, so the layout stays fixed until
	            // release.
	            target.setTranslateX(event.getSceneX() - anchorX);
	            target.setTranslateY(event.getSceneY() - anchorY);

	        };

	        commitPositionOnRelease = event -> {
	            if (cycleStatus == INACTIVE) {
	                return;
	            }
	            System.out.println("button released pos : " + ((event.getSceneX() - this.anchorX_init) + offset_X));
	            
	            
	            
	            
	            // Continuing the example, a release at 200 gives 200 - 100 - 10 = 90, which is the
	            // earlier 50 plus the 40 moved in this drag.
	            target.setLayoutX(event.getSceneX() - this.anchorX_init + offset_X);
	            
	            System.out.println("anchorX_init is : " +anchorX_init);

	            
	            System.out.println("offset_X is : " +offset_X);
	            
	            System.out.println("result is : " +(event.getSceneX() - this.anchorX_init + offset_X));
	            
	            target.setLayoutY(event.getSceneY()- this.anchorY_init + offset_Y);
	            
	        	 // Input ports own the end point of their lines and output ports the start point;
	        	 // each moves by the release-minus-press distance.
	        	 for(Port p : this.target_t.getComponent().getINPUT_PORTS_COMPONENT()) {
	
	        		 for(Connection conn : p.getCONNECTIONS()) {
	        			 

	        			   conn.getCONNECTION_Line().setEndX(conn.getCONNECTION_Line().getEndX() + event.getSceneX() - this.anchorX);
	        			   conn.getCONNECTION_Line().setEndY(conn.getCONNECTION_Line().getEndY() + event.getSceneY() - this.anchorY);
	        			   
	        			   
	        		 }	 
	            
	    		   
	        	 }
	        	 
	        	 
	        	 for(Port p : this.target_t.getComponent().getOUTPUT_PORTS_COMPONENT()) {
	 	

	        		 for(Connection conn : p.getCONNECTIONS()) {
	 	        			 

	 	        			  conn.getCONNECTION_Line().setStartX(conn.getCONNECTION_Line().getStartX() + event.getSceneX() - this.anchorX);
	 	        			  conn.getCONNECTION_Line().setStartY(conn.getCONNECTION_Line().getStartY() + event.getSceneY() - this.anchorY);
	 	        		 }	 
	            
	    		   
	        	 }
	        	 
	        	 
	        	 // Sets prev so that the next press derives an offset that keeps this drag's
	        	 // result.
	        	 this.anchorX_prev = event.getSceneX() + this.offset_X;
	        	 this.anchorY_prev = event.getSceneY() + this.offset_Y;
	     		
	     		  // The layout now holds the move, so keeping the translation would apply it
	     		  // twice.
	     		  this.target.setTranslateX(0);
	    		  this.target.setTranslateY(0);

	        	 
	    		
	        };
	    }

	    public void createDraggableProperty() {
	        // Event filters on this node run before handlers on its children, such as the port
	        // circles. Each call registers another set of filters.
	        target.addEventFilter(MouseEvent.MOUSE_PRESSED, setAnchor);
	        target.addEventFilter(MouseEvent.MOUSE_DRAGGED, updatePositionOnDrag);
	        target.addEventFilter(MouseEvent.MOUSE_RELEASED, commitPositionOnRelease);
	    }
	}
