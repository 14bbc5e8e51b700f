/*
 * Drives the program through its window on the JavaFX thread. The toolkit starts once, and each
 * test gets a fresh Main stage after the static component registries are cleared. Helpers place
 * library entries by firing palette buttons, send built mouse events for presses, drags and
 * clicks, and look up ports, circles and labels. Tests check placement, dragging, the connection
 * rules, removal, property editing, both xml generators, the routing tables and a save and open
 * round trip. The static canvas is set by start and read by most helpers, so the helpers must run
 * inside fx.
 */
package galdero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Line;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * One test a job of the program, started through Main as a user starts it, with the mouse events
 * that a user's clicks and drags send.
 */
class JobsTest {

	/**
	 * JUnit gives each test a new empty directory for the generated xml, tables and configuration
	 * files; the routing table test counts its entries, so it must start empty.
	 */
	@TempDir
	Path dir;

	/**
	 * Static so the static helpers can reach it; start resets it to the content of the new root's
	 * ScrollPane before each test.
	 */
	static Pane canvas;

	/**
	 * Unlike Runnable, this lets test bodies throw checked exceptions inside fx.
	 */
	interface Fx_code {
		void run() throws Exception;
	}

	/** Runs code on the JavaFX thread and waits for it; a failure there fails the test. */
	static void fx(Fx_code code) throws Exception {
		// The future carries either completion or the thrown failure back to the test thread,
		// where get rethrows it wrapped in an ExecutionException.
		CompletableFuture<Void> done = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				code.run();
				done.complete(null);
			} catch (Throwable t) {
				done.completeExceptionally(t);
			}
		});
		// A body that hangs on the JavaFX thread fails with a TimeoutException after thirty
		// seconds instead of blocking the run.
		done.get(30, TimeUnit.SECONDS);
	}

	@BeforeAll
	static void start_toolkit() {
		// Platform.startup may be called only once per JVM, so it belongs in a BeforeAll method.
		Platform.startup(() -> {});
		// Otherwise, hiding the only stage in stop would end the JavaFX runtime, and the next
		// test's runLater would never run.
		Platform.setImplicitExit(false);
	}

	@BeforeEach
	void start() throws Exception {
		fx(() -> {
			// The registries are static and outlive each test, so they are emptied before the new
			// Main builds its canvas; otherwise earlier components would show up in the saves, xml
			// and tables.
			DraggableComponent.getALL_Components().clear();
			DraggableComponent.getALL_DraggableComponents().clear();
			new Main().start(new Stage());
			canvas = (Pane) ((ScrollPane) Main.root_var.getCenter()).getContent();
		});
	}

	@AfterEach
	void stop() throws Exception {
		fx(() -> Main.primaryStage_var.hide());
	}

	/**
	 * Fires each palette button whose text equals name, then returns the canvas's last child,
	 * where the button's action has just added the new component.
	 */
	static DraggableComponent place(String name) {
		// Applying CSS creates the TitledPane skins, which put each section's content into the
		// scene graph so lookupAll can reach the buttons.
		Main.root_var.applyCss();
		for (Node n : Main.root_var.lookupAll(".button")) {
			if (n instanceof Button && ((Button) n).getText().equals(name)) {
				((Button) n).fire();
			}
		}
		canvas.applyCss();
		// Lays out the new node so its circles have positions before a test measures them or
		// clicks them.
		canvas.layout();
		return (DraggableComponent) canvas.getChildren().get(canvas.getChildren().size() - 1);
	}

	/**
	 * x and y are scene coordinates and are also used as the screen ones; JavaFX works out local
	 * coordinates for each node the event reaches.
	 */
	static void mouse(Node n, EventType<MouseEvent> type, Point2D at, MouseButton button) {
		// Only press and drag events report a button as held down, and only the button passed in,
		// as a real mouse reports it.
		boolean down = type != MouseEvent.MOUSE_RELEASED && type != MouseEvent.MOUSE_CLICKED;
		Event.fireEvent(n, new MouseEvent(type, at.getX(), at.getY(), at.getX(), at.getY(), button, 1, false, false,
				false, false, down && button == MouseButton.PRIMARY, false, down && button == MouseButton.SECONDARY,
				false, false, true, null));
	}

	/**
	 * Returns where the node's local origin lies in the scene, the point every synthetic event
	 * aims at.
	 */
	static Point2D scene_center(Node n) {
		return n.localToScene(0, 0);
	}

	/**
	 * Sends press, release and click in the order a real click produces them, so handlers on any
	 * of the three run.
	 */
	static void click(Node n) {
		mouse(n, MouseEvent.MOUSE_PRESSED, scene_center(n), MouseButton.PRIMARY);
		mouse(n, MouseEvent.MOUSE_RELEASED, scene_center(n), MouseButton.PRIMARY);
		mouse(n, MouseEvent.MOUSE_CLICKED, scene_center(n), MouseButton.PRIMARY);
	}

	/**
	 * A single drag event goes straight to the target. For example, drag(router, 400, 100) from
	 * the origin should leave layoutX at 400 and layoutY at 100.
	 */
	static void drag(DraggableComponent d, double dx, double dy) {
		Point2D from = scene_center(d);
		Point2D to = from.add(dx, dy);
		mouse(d, MouseEvent.MOUSE_PRESSED, from, MouseButton.PRIMARY);
		mouse(d, MouseEvent.MOUSE_DRAGGED, to, MouseButton.PRIMARY);
		mouse(d, MouseEvent.MOUSE_RELEASED, to, MouseButton.PRIMARY);
	}

	/**
	 * Searches inputs and outputs together, so a name is expected to match a single port; get
	 * throws if none matches.
	 */
	static Port port(DraggableComponent d, String name) {
		Set<Port> ports = new HashSet<>(d.getComponent().getINPUT_PORTS_COMPONENT());
		ports.addAll(d.getComponent().getOUTPUT_PORTS_COMPONENT());
		return ports.stream().filter(p -> p.getNAME_PORT().equals(name)).findFirst().get();
	}

	static Circle circle(DraggableComponent d, String name) {
		return d.getCIRCLE_PORT(port(d, name));
	}

	static void connect(DraggableComponent out, String out_port, DraggableComponent in, String in_port) {
		click(circle(out, out_port));
		click(circle(in, in_port));
	}

	/**
	 * Matches by identity of the Component, since each placed node holds its own clone.
	 */
	static DraggableComponent node_of(Component comp) {
		return DraggableComponent.getALL_DraggableComponents().stream().filter(d -> d.getComponent() == comp).findFirst().get();
	}

	/** The circle's centre in the canvas, where the lines are drawn. */
	static Point2D center(Port p) {
		// The circle's point (0, 0), carried up through each parent into canvas coordinates.
		return DraggableComponent.localToParentRecursive(node_of(p.getCOMPONENT_PORT()).getCIRCLE_PORT(p), canvas, 0, 0);
	}

	static Connection only_connection(DraggableComponent d, String name) {
		Set<Connection> connections = port(d, name).getCONNECTIONS();
		// Fails the test unless the port holds exactly one connection, then returns it.
		assertEquals(1, connections.size());
		return connections.iterator().next();
	}

	/** The circles are placed where the next pulse's layout puts them. */
	static void assert_line_on_circles(Connection conn) {
		canvas.applyCss();
		canvas.layout();
		// The line must be on the canvas, and each end must lie within one pixel of its circle.
		Line line = conn.getCONNECTION_Line();
		assertTrue(canvas.getChildren().contains(line));
		// A circle that took a stroke when its output was chosen grows by half a pixel.
		assertEquals(0, center(conn.getCONNECTION_OUTPUT_PORT()).distance(line.getStartX(), line.getStartY()), 1);
		assertEquals(0, center(conn.getCONNECTION_INPUT_PORT()).distance(line.getEndX(), line.getEndY()), 1);
	}

	static Label label(DraggableComponent d, String text) {
		// Returns the first label in the component with that text; get throws if there is none.
		return (Label) d.lookupAll(".label").stream().filter(l -> ((Label) l).getText().equals(text)).findFirst().get();
	}

	static String title(DraggableComponent d) {
		// Takes the first label found in the node as its title bar, whose text the tests compare
		// with "name (id)".
		return ((Label) d.lookup(".label")).getText();
	}

	static void set(DraggableComponent d, String key, String value) {
		// Writes into the component's properties directly, bypassing the pop-up window.
		d.getComponent().getCOMPONENT_PROPRIETES().setPROPRIETE_VALUE(key, value);
	}

	static String id(DraggableComponent d) {
		return Integer.toString(d.getComponent().getID_COMPONENT());
	}

	@Test
	void start_shows_the_window_and_the_library_by_group() throws Exception {
		fx(() -> {
			assertEquals("Space Wire VHDL TB Generator", Main.primaryStage_var.getTitle());
			assertEquals(1, Main.primaryStage_var.getIcons().size());
			List<String> sections = new ArrayList<>();
			for (Node n : Main.root_var.lookupAll(".titled-pane")) {
				TitledPane section = (TitledPane) n;
				sections.add(section.getText() + ":" + ((Button) section.getContent().lookup(".button")).getText());
			}
			// The library's groups are expected in file order, each with its first button.
			assertEquals(List.of("Nodes:cpu_tb", "Routers:router_tb"), sections);
		});
	}

	@Test
	void placing_an_entry_adds_a_fresh_clone_with_its_ports_on_their_sides() throws Exception {
		fx(() -> {
			DraggableComponent first = place("router_tb");
			DraggableComponent second = place("router_tb");
			// Each placement clones the entry with a new id, and the title shows that id in
			// brackets.
			assertNotEquals(first.getComponent().getID_COMPONENT(), second.getComponent().getID_COMPONENT());
			assertEquals("router_tb (" + id(second) + ")", title(second));
			assertEquals(2, DraggableComponent.getALL_Components().size());
			assertEquals(0, second.getLayoutX());
			Point2D in_1 = center(port(second, "in_1")), in_2 = center(port(second, "in_2"));
			Point2D out_1 = center(port(second, "out_1")), in_3 = center(port(second, "in_3")), out_3 = center(port(second, "out_3"));
			// Ports on one side share an x and are ordered by index; out_1 is expected on the far
			// side, in_3 above and out_3 below.
			assertEquals(in_1.getX(), in_2.getX());
			assertTrue(in_1.getY() < in_2.getY());
			assertTrue(out_1.getX() > in_1.getX() + 50);
			assertTrue(in_3.getY() < in_1.getY() && out_3.getY() > in_2.getY());
		});
	}

	@Test
	void dragging_moves_the_component_and_its_lines() throws Exception {
		fx(() -> {
			DraggableComponent cpu = place("cpu_tb");
			DraggableComponent router = place("router_tb");
			drag(router, 400, 100);
			// The drag commits the offset to the layout position.
			assertEquals(400, router.getLayoutX());
			assertEquals(100, router.getLayoutY());
			connect(cpu, "out_1", router, "in_1");
			drag(router, -50, 200);
			drag(cpu, 30, 300);
			// From (400, 100), a drag of (-50, 200) ends at (350, 300), with translate reset to 0.
			assertEquals(350, router.getLayoutX());
			assertEquals(300, router.getLayoutY());
			assertEquals(0, router.getTranslateX());
			// The cpu was dragged after the connection too, so both ends of the line must have
			// followed.
			assert_line_on_circles(only_connection(router, "in_1"));
		});
	}

	@Test
	void a_secondary_press_cancels_the_drag() throws Exception {
		fx(() -> {
			DraggableComponent cpu = place("cpu_tb");
			Point2D from = scene_center(cpu);
			mouse(cpu, MouseEvent.MOUSE_PRESSED, from, MouseButton.PRIMARY);
			mouse(cpu, MouseEvent.MOUSE_DRAGGED, from.add(80, 80), MouseButton.PRIMARY);
			// During a drag, only the translate moves and the layout stays at the origin.
			assertEquals(80, cpu.getTranslateX());
			mouse(cpu, MouseEvent.MOUSE_PRESSED, from.add(80, 80), MouseButton.SECONDARY);
			mouse(cpu, MouseEvent.MOUSE_RELEASED, from.add(80, 80), MouseButton.PRIMARY);
			// After the secondary press, the release commits nothing and the component is back at
			// the origin.
			assertEquals(0, cpu.getTranslateX());
			assertEquals(0, cpu.getLayoutX());
		});
	}

	/** A cpu_tb at the canvas's origin, and a router_tb beside it. */
	static DraggableComponent[] cpu_and_router() {
		DraggableComponent cpu = place("cpu_tb");
		DraggableComponent router = place("router_tb");
		// Moves the router clear of the cpu so their circles do not overlap.
		drag(router, 400, 0);
		return new DraggableComponent[] {cpu, router};
	}

	@Test
	void an_output_joins_a_free_input_of_its_type_only() throws Exception {
		fx(() -> {
			DraggableComponent pair[] = cpu_and_router(), cpu = pair[0], router = pair[1];
			click(circle(cpu, "out_1"));
			// A chosen output is marked by a red stroke until an input completes the connection.
			assertEquals(Color.RED, circle(cpu, "out_1").getStroke());
			click(circle(router, "in_1"));
			Connection conn = only_connection(cpu, "out_1");
			assertEquals(conn, only_connection(router, "in_1"));
			assertEquals(port(router, "in_1"), conn.getCONNECTION_INPUT_PORT());
			assert_line_on_circles(conn);

			// in_1 already has a connection, and in_3 is of another type.
			connect(cpu, "out_2", router, "in_1");
			click(circle(router, "in_3"));
			// Neither the occupied in_1 nor the other-typed in_3 accepted out_2, so no second line
			// was drawn.
			assertTrue(port(cpu, "out_2").getCONNECTIONS().isEmpty());
			assertTrue(port(router, "in_3").getCONNECTIONS().isEmpty());
			assertEquals(1, canvas.getChildren().stream().filter(n -> n instanceof Line).count());
		});
	}

	@Test
	void clicking_a_line_removes_its_connection() throws Exception {
		fx(() -> {
			DraggableComponent pair[] = cpu_and_router(), cpu = pair[0], router = pair[1];
			connect(cpu, "out_1", router, "in_1");
			Line line = only_connection(cpu, "out_1").getCONNECTION_Line();
			// Clicking the line removes it from the canvas and its connection from both ports'
			// sets.
			click(line);
			assertFalse(canvas.getChildren().contains(line));
			assertTrue(port(cpu, "out_1").getCONNECTIONS().isEmpty());
			assertTrue(port(router, "in_1").getCONNECTIONS().isEmpty());
		});
	}

	@Test
	void the_properties_window_stores_the_values() throws Exception {
		fx(() -> {
			DraggableComponent cpu = place("cpu_tb");
			Map<String, String> values = Map.of("Personalized_Id", "cpu_a", "Personalized_Logical_Adress", "40");
			// This queued code can run only while the Edit click is still in progress, so the
			// check below needs that window to run a nested event loop in which the fields are
			// filled and the button pressed.
			Platform.runLater(() -> {
				Stage popup = (Stage) Window.getWindows().stream()
						.filter(w -> w instanceof Stage && "proprietes pop up window".equals(((Stage) w).getTitle())).findFirst().get();
				GridPane grid = (GridPane) popup.getScene().getRoot();
				for (Node n : grid.getChildren()) {
					if (n instanceof Label) {
						// A label's text is the property key, and its value field is the TextField
						// in the same grid row.
						TextField field = (TextField) grid.getChildren().stream()
								.filter(t -> t instanceof TextField && GridPane.getRowIndex(t).equals(GridPane.getRowIndex(n))).findFirst().get();
						field.setText(values.get(((Label) n).getText()));
					}
				}
				((Button) grid.lookup(".button")).fire();
			});
			click(label(cpu, "Edit"));
			assertEquals(values, cpu.getComponent().getCOMPONENT_PROPRIETES().getPROPRIETES_DICT());
		});
	}

	@Test
	void closing_a_component_removes_it_and_its_connections() throws Exception {
		fx(() -> {
			DraggableComponent pair[] = cpu_and_router(), cpu = pair[0], router = pair[1];
			connect(cpu, "out_1", router, "in_1");
			connect(router, "out_1", cpu, "in_1");
			// An output chosen on the closed component is no longer pending.
			click(circle(router, "out_2"));
			// Closing the router should take it off the canvas and out of both registries, and
			// remove both of its connections from the cpu's ports.
			click(label(router, "X"));
			click(circle(cpu, "in_1"));
			assertEquals(List.of(cpu), canvas.getChildren());
			assertEquals(Set.of(cpu.getComponent()), DraggableComponent.getALL_Components());
			assertEquals(Set.of(cpu), DraggableComponent.getALL_DraggableComponents());
			assertTrue(port(cpu, "out_1").getCONNECTIONS().isEmpty());
			assertTrue(port(cpu, "in_1").getCONNECTIONS().isEmpty());
		});
	}

	/** cpu a -> router -> cpu b, through a's out_2. */
	static DraggableComponent[] network() {
		DraggableComponent pair[] = cpu_and_router(), a = pair[0], router = pair[1];
		DraggableComponent b = place("cpu_tb");
		drag(b, 800, 0);
		// a joins through out_2, leaving its out_1 free.
		connect(a, "out_2", router, "in_1");
		connect(router, "out_1", b, "in_1");
		return new DraggableComponent[] {a, router, b};
	}

	static List<String> texts(Document doc, String tag) {
		// Sorted so the checks do not depend on element order in the document.
		List<String> texts = new ArrayList<>();
		NodeList nodes = doc.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++) {
			texts.add(nodes.item(i).getTextContent());
		}
		texts.sort(null);
		return texts;
	}

	/** The file that generator writes is valid as it runs and as it is left. */
	Document generate_xml(Fx_code generator) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// The generator prints its own validation result, so console output is captured; the
		// finally restores System.out even if the generator throws.
		System.setOut(new PrintStream(out, true));
		try {
			generator.run();
		} finally {
			System.setOut(console);
		}
		assertTrue(out.toString().contains("xml_out.xml is valid"), out.toString());
		// Validates the file again as it is left on disk, then parses it without validation for
		// the checks.
		assertTrue(XMLUtils.validateWithDTDUsingDOM(dir.resolve("xml_out.xml").toString()));
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dir.resolve("xml_out.xml").toFile());
	}

	@Test
	void the_xml_lists_the_network_with_personalized_ids_only_when_all_have_one() throws Exception {
		fx(() -> {
			DraggableComponent n[] = network();
			set(n[0], "Personalized_Id", "cpu_a");
			set(n[2], "Personalized_Id", "cpu_b");
			Document doc = generate_xml(() -> new Xml_Components_Generator_ver2(dir.toString()));
			List<String> ids = new ArrayList<>(List.of(id(n[0]), id(n[1]), id(n[2])));
			ids.sort(null);
			// While the router lacks a Personalized_Id, every id written is numeric, even for the
			// two cpus that have one.
			assertEquals(ids, texts(doc, "id"));
			assertEquals(3, doc.getElementsByTagName("component").getLength());
			// Two cpus with in_1 each and the router's three inputs give five input names.
			assertEquals(List.of("in_1", "in_1", "in_1", "in_2", "in_3"), texts(doc, "input"));
			assertEquals(7, doc.getElementsByTagName("output").getLength());
			// The two connections name their input sides, the router and cpu b.
			assertEquals(List.of(id(n[1]), id(n[2])).stream().sorted().toList(), texts(doc, "other_component_id"));
			assertEquals(List.of("in_1", "in_1"), texts(doc, "other_component_port_name"));

			set(n[1], "Personalized_Id", "router");
			doc = generate_xml(() -> new Xml_Components_Generator_ver2(dir.toString()));
			// Once all three have a Personalized_Id, those values replace the numbers in both id
			// and other_component_id.
			assertEquals(List.of("cpu_a", "cpu_b", "router"), texts(doc, "id"));
			assertEquals(List.of("cpu_b", "router"), texts(doc, "other_component_id"));

			// The first version writes the numeric ids.
			doc = generate_xml(() -> new Xml_Components_Generator(dir.toString()));
			assertEquals(ids, texts(doc, "id"));
		});
	}

	@Test
	void xml_utils_reports_a_file_against_its_dtd() throws Exception {
		// The DTD is located on the classpath, so the DOCTYPE resolves; the component holding only
		// a name is expected to fail validation.
		String dtd = Xml_Components_Generator_ver2.class.getResource("resources/components_ver2.dtd").toExternalForm();
		File xml = dir.resolve("bad.xml").toFile();
		Files.writeString(xml.toPath(), "<!DOCTYPE components SYSTEM \"" + dtd + "\"><components><component><name>x</name></component></components>");
		assertFalse(XMLUtils.validateWithDTDUsingDOM(xml.getPath()));
	}

	@Test
	void each_cpu_with_several_outputs_gets_its_routing_table() throws Exception {
		fx(() -> {
			DraggableComponent n[] = network();
			new Cpu_Tables_Generator(dir.toString());
			// a's table names b with 2; b's file exists but is empty, and the router gets no file,
			// so the folder holds exactly two.
			assertEquals(id(n[2]) + " 2\n", Files.readString(dir.resolve("cpu_tb_" + id(n[0]))));
			assertEquals("", Files.readString(dir.resolve("cpu_tb_" + id(n[2]))));
			assertEquals(2, dir.toFile().list().length);

			set(n[0], "Personalized_Id", "cpu_a");
			set(n[1], "Personalized_Id", "router");
			set(n[2], "Personalized_Id", "cpu_b");
			new Cpu_Tables_Generator(dir.toString());
			// With every Personalized_Id set, the file name and the table use them.
			assertEquals("cpu_b 2\n", Files.readString(dir.resolve("cpu_tb_cpu_a")));

			// A ring of three routers behind the router leads to no other cpu.
			DraggableComponent r2 = place("router_tb"), r3 = place("router_tb");
			connect(n[1], "out_2", r2, "in_1");
			connect(r2, "out_1", r3, "in_1");
			connect(r3, "out_1", n[1], "in_2");
			new Cpu_Tables_Generator(dir.toString());
			// The ring router, r2, r3, router must neither hang the search nor add a line to a's
			// table.
			assertEquals(id(n[2]) + " 2\n", Files.readString(dir.resolve("cpu_tb_" + id(n[0]))));
		});
	}

	/** Title, place and property values of each placed component. */
	static List<String> placed() {
		List<String> placed = new ArrayList<>();
		for (DraggableComponent d : DraggableComponent.getALL_DraggableComponents()) {
			placed.add(title(d) + " " + d.getLayoutX() + "," + d.getLayoutY() + " "
					+ d.getComponent().getCOMPONENT_PROPRIETES().getPROPRIETES_DICT());
		}
		// Sorted so the comparison ignores registry set order.
		placed.sort(null);
		return placed;
	}

	@Test
	void a_saved_configuration_comes_back_when_opened() throws Exception {
		File file = dir.resolve("network.cfg").toFile();
		fx(() -> {
			DraggableComponent n[] = network();
			drag(n[0], 20, 300);
			set(n[0], "Personalized_Id", "cpu_a");
			set(n[0], "Personalized_Logical_Adress", "40");
			set(n[1], "Personalized_Id", "router");
			Main.root_var.save_configuration(file);
			List<String> saved = placed();
			// The shared id counter at save time, which opening must restore.
			int count = Component.getAtomicInteger();
			place("router_tb");
			// An extra router and a pending cpu output, which opening must throw away.
			click(circle(place("cpu_tb"), "out_1"));
			Main.root_var.open_configuration(file);
			assertEquals(saved, placed());
			// Only the three saved components and their two lines remain.
			assertEquals(3, canvas.getChildren().stream().filter(c -> c instanceof DraggableComponent).count());
			assertEquals(2, canvas.getChildren().stream().filter(c -> c instanceof Line).count());

			DraggableComponent router = (DraggableComponent) canvas.getChildren().stream()
					.filter(c -> c instanceof DraggableComponent && title((DraggableComponent) c).startsWith("router_tb")).findFirst().get();
			Connection in = only_connection(router, "in_1"), out = only_connection(router, "out_1");
			assertEquals("cpu_a", in.getCONNECTION_OUTPUT_PORT().getCOMPONENT_PORT().getCOMPONENT_PROPRIETES().getPROPRIETE_VALUE("Personalized_Id"));
			assertEquals("out_2", in.getCONNECTION_OUTPUT_PORT().getNAME_PORT());
			assert_line_on_circles(in);
			click(circle(router, "in_2"));
			// Nothing is pending after opening, so clicking in_2 connects nothing.
			assertTrue(port(router, "in_2").getCONNECTIONS().isEmpty());
			drag(router, 30, 40);
			// The router was saved at x 400, so a drag of 30 puts it at 430, and both lines must
			// follow it.
			assertEquals(430, router.getLayoutX());
			assert_line_on_circles(in);
			assert_line_on_circles(out);

			// The counter is back at count, so the next placement gets count + 1.
			assertEquals("cpu_tb (" + (count + 1) + ")", title(place("cpu_tb")));
		});
	}
}
