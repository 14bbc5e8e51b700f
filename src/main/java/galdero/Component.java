/*
 * Builds one canvas component from delimited text. The constructor gives it the next number from a
 * counter shared by all components, turns the property list into a Component_Proprietes, and
 * parses the port strings. Each port name found on a side list gets a side and a slot index. Each
 * "name:type" entry becomes an input or output Port that carries those coordinates. clone() makes
 * a copy with its own port and property objects and a fresh number. The static counter can also be
 * read or reset directly.
 */
package galdero;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Component  : All part of the space wire configuration as represented in the canvas
 * it contains :
 * component_input_ports : A hashset containing all the component input ports
 * component_output_ports : A hashset containing all the component output ports
 * icon_url : The url of the icon to be used when loading the configuration
 * component_id : Used to uniquely identify each element of the space wire circuit
 * component_name : Name of the component
 * grp_name : The name of the group of the component
 */


public class Component implements Cloneable {
    /**
     * Shared by every instance and incremented by both the constructor and clone(), so numbers
     * start at 1 and rise by one per new or cloned component. After setAtomicInteger(n), the next
     * component gets n + 1.
     */
    private static final AtomicInteger count = new AtomicInteger(0);
	/**
	 * Normally taken from the counter, but setID_COMPONENT can overwrite it with any value.
	 */
	private int component_id;
	private String component_reference;
	private String component_name;
	private String grp_name;
	private String icon_url;
	private String src_url;
	/**
	 * Holds both required and optional inputs; the two kinds differ only in the boolean passed to
	 * each Port.
	 */
	private HashSet<Port> component_input_ports = new HashSet<>();
    private HashSet<Port> component_output_ports = new HashSet<>();
    /**
     * Maps a port name to its side and slot. It must be filled before the ports are built, because
     * each Port looks up its coordinates here; a port name not listed on any side gets null.
     * clone() does not replace this map, so a clone shares it with its source.
     */
    private Map<String, Port_Coordinates> coordinates_ports = new HashMap<>();
    private Component_Proprietes proprietes;

    
    public Component(String REFERENCE_COMPONENT, String GRPNAME_COMPONENT, String NAME_COMPONENT, String ICONURL_COMPONENT,
                     String INPUTS_COMPONENT, String OUTPUTS_COMPONENT, String OPTIONAL_INPUTS_COMPONENT, String OPTIONAL_OUTPUTS_COMPONENT,
                     String PROPRIETES_COMPONENT, String SRC_URL_COMPONENT, String LEFT_PORTS,
                     String RIGHT_PORTS, String TOP_PORTS, String BOTTOM_PORTS) {
    	// For example, the first component built after start-up gets id 1, and the third gets 3
    	// unless the counter was reset.
    	this.component_id = Component.count.incrementAndGet();
        this.component_reference = REFERENCE_COMPONENT;
        this.component_name = NAME_COMPONENT;
        this.grp_name = GRPNAME_COMPONENT;
        this.icon_url = ICONURL_COMPONENT;
        // PROPRIETES_COMPONENT must not be null, since it is split without a check.
        this.proprietes = new Component_Proprietes(PROPRIETES_COMPONENT);
        // All eight port strings must be non-null, because protected_split calls equals on each
        // one; an empty string means "no ports".
        this.io_extractor(INPUTS_COMPONENT, OUTPUTS_COMPONENT, OPTIONAL_INPUTS_COMPONENT,
                OPTIONAL_OUTPUTS_COMPONENT, LEFT_PORTS, RIGHT_PORTS, TOP_PORTS, BOTTOM_PORTS);
        this.src_url = SRC_URL_COMPONENT;
    }

    public static int getAtomicInteger() {
        return Component.count.get();
    }

    /**
     * Moves the counter for every later constructor and clone() call, not just for one component.
     */
    public static void setAtomicInteger(int count_int) {
        Component.count.set(count_int);
    }


    public int getID_COMPONENT() {
        return component_id;
    }

    public void setID_COMPONENT(int component_id) {
        this.component_id = component_id;
    }

    public String getNAME_COMPONENT() {
        return component_name;
    }

    public void setNAME_COMPONENT(String NAME_COMPONENT) {
        this.component_name = NAME_COMPONENT;
    }

    public String getREFERENCE_COMPONENT() {
        return component_reference;
    }

    public void setREFERENCE_COMPONENT(String REFERENCE_COMPONENT) {
        this.component_reference = REFERENCE_COMPONENT;
    }

    public String getGRPNAME_COMPONENT() {
        return grp_name;
    }

    public void setGRPNAME_COMPONENT(String GRPNAME_COMPONENT) {
        this.grp_name = GRPNAME_COMPONENT;
    }

    public String getSRCURL_COMPONENT() {
        return src_url;
    }

    public void setSRCURL_COMPONENT(String SRC_URL) {
        this.src_url = SRC_URL;
    }

    public String getICONURL_COMPONENT() {
        return icon_url;
    }

    public void setICONURL_COMPONENT(String ICONURL_COMPONENT) {
        this.icon_url = ICONURL_COMPONENT;
    }

    public Component_Proprietes getCOMPONENT_PROPRIETES() {
        return proprietes;
    }

    public void setCOMPONENT_PROPRIETES(Component_Proprietes proprietes) {
        this.proprietes = proprietes;
    }

    /**
     * Returns the live set, so callers that add or remove ports change this component directly.
     */
    public HashSet<Port> getINPUT_PORTS_COMPONENT() {
        return component_input_ports;
    }

    public HashSet<Port> getOUTPUT_PORTS_COMPONENT() {
        return component_output_ports;
    }


    /**
     * The port lists must be parsed in this order: side lists first to fill coordinates_ports,
     * then port entries, which read it. Each input or output entry must have the form "name:type";
     * an entry with no colon throws at name_type[1], and anything after a second colon is dropped.
     */
    private void io_extractor(String INPUTS_COMPONENT, String OUTPUTS_COMPONENT,
                              String OPTIONAL_INPUTS_COMPONENT, String OPTIONAL_OUTPUTS_COMPONENT
            , String LEFT_PORTS, String RIGHT_PORTS, String TOP_PORTS,
                              String BOTTOM_PORTS) {
    	System.out.println(INPUTS_COMPONENT);
        System.out.println(OUTPUTS_COMPONENT);
        String component_inputs[] = protected_split(INPUTS_COMPONENT);
        String component_outputs[] = protected_split(OUTPUTS_COMPONENT);
        String optional_component_inputs [] = protected_split(OPTIONAL_INPUTS_COMPONENT);
        String optional_component_outputs [] = protected_split(OPTIONAL_OUTPUTS_COMPONENT);
        String left_ports [] = protected_split(LEFT_PORTS);
        String right_ports [] = protected_split(RIGHT_PORTS);
        String top_ports [] = protected_split(TOP_PORTS);
        String bottoms_ports [] = protected_split(BOTTOM_PORTS);
        // initiate the coordinates for the component
        String side_ports[][] = {left_ports, right_ports, top_ports, bottoms_ports};
        int i = 0;
        Port_side sides [] = {Port_side.LEFT, Port_side.RIGHT, Port_side.TOP, Port_side.BOTTOM};
        for (String[] side_port : side_ports) {
            // The slot index restarts at 0 for each side. For example, LEFT_PORTS "a;b" gives a →
            // (LEFT, 0) and b → (LEFT, 1).
            int index = 0;
            for (String port_name : side_port) {
                coordinates_ports.put(port_name, new Port_Coordinates(sides[i], index));
                index++;
            }
            i++;
        }
        System.out.print("component inputs : ");
        for (String tempStr : component_inputs) {
            String name_type[] = tempStr.split(":");
            // Required input: the optional flag is false. The name part is also the key used to
            // find the port's coordinates.
            component_input_ports.add(new Port(this, name_type[0], Port_type.INPUT, name_type[1], false, coordinates_ports.get(name_type[0])));
            System.out.print(tempStr + " ");
        }

        System.out.print("\ncomponent outputs : ");
        for (String tempStr : component_outputs) {
            String name_type[] = tempStr.split(":");
            System.out.print(tempStr + " ");
            component_output_ports.add(new Port(this, name_type[0], Port_type.OUTPUT, name_type[1], false, coordinates_ports.get(name_type[0])));
        }
        // Optional inputs go into the same set as required ones and are marked only by the true
        // flag.
        for (String tempStr : optional_component_inputs) {
            String name_type[] = tempStr.split(":");
            component_input_ports.add(new Port(this, name_type[0], Port_type.INPUT, name_type[1], true, coordinates_ports.get(name_type[0])));
            System.out.print(tempStr + " ");
        }

        for (String tempStr : optional_component_outputs) {
            String name_type[] = tempStr.split(":");
            System.out.print(tempStr + " ");
            component_output_ports.add(new Port(this, name_type[0], Port_type.OUTPUT, name_type[1], true, coordinates_ports.get(name_type[0])));
        }

    }

    /**
     * An empty string yields an empty array rather than String.split's one-element [""]. That
     * avoids a port named "" that would throw when its type is read. Empty entries inside a list,
     * as in "a;;b", still pass through.
     */
    private String[] protected_split(String str) {
        String l[] = new String[0];
        if (!str.equals("")) {
            l = str.split(";");
        }
        return l;
    }
    
    /**
     * Builds new port sets so the clone does not alias the sets that super.clone() copied by
     * reference. Each port copy points back to the clone, and the properties are copied too.
     * Strings and the coordinates map are shared. The clone takes the next counter value, so a
     * clone made while the counter is at 5 gets id 6.
     */
    @Override
	protected Object clone() throws CloneNotSupportedException {
    	Component clone = null;
            try {
                clone = (Component) super.clone();

                HashSet<Port> component_input_ports = new HashSet<>();
                HashSet<Port> component_output_ports = new HashSet<>();
                for(Port p : this.component_input_ports) {
                	Port p_temp = (Port) p.clone();
                	// Without this, the copied port would still name the source component as its
                	// owner.
                	p_temp.setCOMPONENT_PORT(clone);
                	component_input_ports.add(p_temp);
                }
                for(Port p : this.component_output_ports) {
                	Port p_temp = (Port) p.clone();
                	p_temp.setCOMPONENT_PORT(clone);
                	component_output_ports.add(p_temp);
                }
                clone.component_input_ports = component_input_ports;
                clone.component_output_ports = component_output_ports;
                clone.proprietes = (Component_Proprietes) this.proprietes.clone();
                clone.component_id = Component.count.incrementAndGet();
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
            return clone;
    }

}
