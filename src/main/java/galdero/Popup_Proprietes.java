/*
 * Shows a modal window with one row per property key, each with a text field filled with its
 * current value. The Save & Quit button writes every field back under its key and closes the
 * window. Closing the window any other way keeps the old values.
 */
package galdero;

import java.util.Enumeration;
import java.util.Hashtable;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class Popup_Proprietes {
	
	private Component_Proprietes proprietes;
	
	/**
	 * Links each key label to its field; save_and_close uses the label text as the property name.
	 */
	private Hashtable<Label,TextField> proprietes_dict= new Hashtable<>();
	
	private Stage popupwindow;
	
	public Popup_Proprietes(Component_Proprietes proprietes) {
		this.proprietes = proprietes;
	}
	
    public void display() {
    	
        this.popupwindow = new Stage();
        this.popupwindow.initModality(Modality.APPLICATION_MODAL);
        this.popupwindow.setTitle("proprietes pop up window");
        
        GridPane grid = new GridPane();
        grid.setAlignment(Pos.CENTER);
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(25, 25, 25, 25));
               

        Text scenetitle = new Text("Proprietes :");
        grid.add(scenetitle, 0, 0, 2, 1);
        
        // Rows follow Hashtable enumeration order, not insertion order.
        Enumeration<String> e = this.proprietes.getPROPRIETES_DICT().keys();
        
        int i = 1;
        while(e.hasMoreElements()) {
        	String key = e.nextElement();
        	Label l = new Label(key);
        	TextField t = new TextField();
        	t.setText(this.proprietes.getPROPRIETE_VALUE(key));
        	
        	// Entries from earlier display calls on the same instance stay in the map and are
        	// saved again.
        	this.proprietes_dict.put(l, t);
        	
        	grid.add(l, 0, i);
        	grid.add(t, 1, i);
        	
        	i++;
        }
        Button btn = new Button("Save & Quit");
        btn.setOnAction(event -> {
        	
        	save_and_close();
        	
        });
        
        
        grid.add(btn, 1, i);

        
        
        
        Scene scene1= new Scene(grid, 500, 500);
        
        this.popupwindow.setScene(scene1);
        // Blocks the caller until the window closes.
        this.popupwindow.showAndWait();
    
    }
    
    private void save_and_close() {
    	
    	Enumeration<Label> e = this.proprietes_dict.keys();

        
        while(e.hasMoreElements()) {
        	Label key = e.nextElement();
        	
        	System.out.println("key is:" + key.getText() + "value:" + this.proprietes_dict.get(key).getText());
        	// Every field is written back, whether it was changed or not.
        	this.proprietes.setPROPRIETE_VALUE(key.getText(), this.proprietes_dict.get(key).getText());
        }
        
        this.popupwindow.close();
    }
}
