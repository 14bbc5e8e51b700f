/*
 * Starts the JavaFX application: it builds a 1400×900 scene around a BorderPane, sets the title
 * and icon, shows the stage and then puts a Root in the center. The static fields let other
 * classes reach the stage and the Root.
 */
package galdero;

import java.io.InputStream;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

public class Main extends Application {
	
	static Root root_var;
	static Stage primaryStage_var;
	@Override
	public void start(Stage primaryStage) {
		BorderPane root = new BorderPane();
		try {
			Scene scene = new Scene(root,1400,900);

			primaryStage_var = primaryStage;
			primaryStage.setTitle("Space Wire VHDL TB Generator");
			InputStream iconStream = getClass().getResourceAsStream("resources/icon.png");
			Image image = new Image(iconStream);
			iconStream.close();
			primaryStage.getIcons().add(image);
			primaryStage.setScene(scene);
			primaryStage.show();
			
			
		} catch(Exception e) {
			// Any setup failure is only printed, and the Root below is still created.
			e.printStackTrace();
		}
		
		root_var = new Root();
		root.setCenter(root_var);

	}
	
	public static void main(String[] args) {
		launch(args);
	}
}
