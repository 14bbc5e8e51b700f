package galdero;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javafx.scene.control.Button;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TitledPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;

/**
 * Root : the window's content
 * it contains :
 * a menu bar to save and open a configuration and to generate the xml and the cpu routing tables
 * the palette : the components library, one section per group
 * the canvas : a plain Pane holding the placed components and their connection lines
 */
public class Root extends BorderPane {

	/**
	 * One line per library entry, the fourteen fields of Component's constructor joined by ','.
	 */
	private static final String LIBRARY_FILE = "resources/components.txt";

	private Map<String, Group> groups = new LinkedHashMap<>();
	private Map<String, Component> library_components = new HashMap<>();
	private Pane canvas = new Pane();

	public Root() {
		load_library();

		VBox palette = new VBox();
		for (Group grp : groups.values()) {
			VBox grp_box = new VBox(5);
			for (Component comp : grp.getCOMPONENTS_GRP()) {
				ImageView icon = new ImageView(new Image(getClass().getResource(comp.getICONURL_COMPONENT()).toExternalForm()));
				icon.setFitWidth(24);
				icon.setPreserveRatio(true);
				Button comp_button = new Button(comp.getNAME_COMPONENT(), icon);
				comp_button.setMnemonicParsing(false);
				// A new component is placed at the canvas's origin, where DragController's
				// arithmetic takes it to start.
				comp_button.setOnAction(event -> canvas.getChildren().add(new DraggableComponent(comp)));
				grp_box.getChildren().add(comp_button);
			}
			palette.getChildren().add(new TitledPane(grp.getNAME_GRP(), grp_box));
		}
		setLeft(palette);
		setCenter(new ScrollPane(canvas));

		FileChooser file_chooser = new FileChooser();
		DirectoryChooser directory_chooser = new DirectoryChooser();
		MenuItem open_item = menu_item("Open configuration...", () -> file_chooser.showOpenDialog(Main.primaryStage_var), this::open_configuration);
		MenuItem save_item = menu_item("Save configuration...", () -> file_chooser.showSaveDialog(Main.primaryStage_var), this::save_configuration);
		MenuItem xml_item = menu_item("XML...", () -> directory_chooser.showDialog(Main.primaryStage_var),
				directory -> new Xml_Components_Generator_ver2(directory.getPath()));
		MenuItem tables_item = menu_item("CPU routing tables...", () -> directory_chooser.showDialog(Main.primaryStage_var),
				directory -> new Cpu_Tables_Generator(directory.getPath()));
		setTop(new MenuBar(new Menu("File", null, open_item, save_item), new Menu("Generate", null, xml_item, tables_item)));
	}

	private interface File_action {
		void run(File file) throws IOException;
	}

	/**
	 * The item asks chooser for a file or a folder and hands it to action. A cancelled chooser
	 * does nothing.
	 */
	private MenuItem menu_item(String text, Supplier<File> chooser, File_action action) {
		MenuItem item = new MenuItem(text);
		item.setOnAction(event -> {
			File file = chooser.get();
			if (file != null) {
				try {
					action.run(file);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		return item;
	}

	/**
	 * Makes a Component per library line and gathers them into groups by group name, in the
	 * order of the file.
	 */
	private void load_library() {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream(LIBRARY_FILE)))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String f[] = line.split(",", -1);
				Component comp = new Component(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9], f[10], f[11], f[12], f[13]);
				library_components.put(comp.getREFERENCE_COMPONENT(), comp);
				groups.computeIfAbsent(comp.getGRPNAME_COMPONENT(), Group::new).addCOMPONENT_GRP(comp);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println("library loaded : " + library_components.size() + " components in " + groups.size() + " groups");
	}

	/**
	 * The first line is the shared id counter, then a line per component,
	 * "component,REFERENCE,ID,X,Y" followed by its property values, then a line per connection,
	 * "connection,OUTPUT_ID,OUTPUT_PORT,INPUT_ID,INPUT_PORT".
	 */
	public void save_configuration(File file) throws IOException {
		List<String> connection_lines = new ArrayList<>();
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(Component.getAtomicInteger() + "\n");
			for (DraggableComponent d_c : DraggableComponent.getALL_DraggableComponents()) {
				Component comp = d_c.getComponent();
				writer.write("component," + comp.getREFERENCE_COMPONENT() + "," + comp.getID_COMPONENT() + ","
						+ d_c.getLayoutX() + "," + d_c.getLayoutY()
						+ comp.getCOMPONENT_PROPRIETES().getPROPRIETES_STR() + "\n");
				for (Port p : comp.getOUTPUT_PORTS_COMPONENT()) {
					for (Connection conn : p.getCONNECTIONS()) {
						Port p_in = conn.getCONNECTION_INPUT_PORT();
						connection_lines.add("connection," + comp.getID_COMPONENT() + "," + p.getNAME_PORT() + ","
								+ p_in.getCOMPONENT_PORT().getID_COMPONENT() + "," + p_in.getNAME_PORT() + "\n");
					}
				}
			}
			for (String line : connection_lines) {
				writer.write(line);
			}
		}
		System.out.println("configuration saved to " + file);
	}

	/**
	 * Replaces what the canvas holds with the configuration that save_configuration wrote.
	 */
	public void open_configuration(File file) throws IOException {
		canvas.getChildren().clear();
		DraggableComponent.getALL_Components().clear();
		DraggableComponent.getALL_DraggableComponents().clear();
		DraggableComponent.c_out_temp = null;
		Map<Integer, DraggableComponent> placed = new HashMap<>();
		List<String[]> connection_lines = new ArrayList<>();
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			int count = Integer.parseInt(reader.readLine());
			String line;
			while ((line = reader.readLine()) != null) {
				String f[] = line.split(",", -1);
				if (f[0].equals("component")) {
					DraggableComponent d_c = new DraggableComponent(library_components.get(f[1]));
					canvas.getChildren().add(d_c);
					Component comp = d_c.getComponent();
					comp.setID_COMPONENT(Integer.parseInt(f[2]));
					d_c.update_title_bar_text();
					// The values were written in the table's key order, which every clone of the
					// same library entry shares.
					Component_Proprietes proprietes = comp.getCOMPONENT_PROPRIETES();
					Enumeration<String> keys = proprietes.getPROPRIETES_DICT().keys();
					for (int i = 5; keys.hasMoreElements(); i++) {
						proprietes.setPROPRIETE_VALUE(keys.nextElement(), f[i]);
					}
					DraggableComponent.set_XY_position(comp, Double.parseDouble(f[3]), Double.parseDouble(f[4]));
					placed.put(comp.getID_COMPONENT(), d_c);
				} else if (f[0].equals("connection")) {
					connection_lines.add(f);
				}
			}
			// The circles must have their places inside the components before a line is drawn
			// between them.
			canvas.applyCss();
			canvas.layout();
			for (String f[] : connection_lines) {
				DraggableComponent d_out = placed.get(Integer.parseInt(f[1]));
				DraggableComponent d_in = placed.get(Integer.parseInt(f[3]));
				Port p_out = get_port(d_out.getComponent().getOUTPUT_PORTS_COMPONENT(), f[2]);
				Port p_in = get_port(d_in.getComponent().getINPUT_PORTS_COMPONENT(), f[4]);
				d_in.connect(p_out, d_out.getCIRCLE_PORT(p_out), p_in, d_in.getCIRCLE_PORT(p_in));
			}
			Component.setAtomicInteger(count);
		}
		System.out.println("configuration opened from " + file);
	}

	private Port get_port(HashSet<Port> ports, String name) {
		for (Port p : ports) {
			if (p.getNAME_PORT().equals(name)) {
				return p;
			}
		}
		return null;
	}

}
