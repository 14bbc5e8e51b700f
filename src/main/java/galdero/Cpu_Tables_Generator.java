/*
 * Writes a routing table file for each component named "cpu_tb" that has more than one output
 * port. For each such CPU, it follows output connections to adjacent "router_tb" components. It
 * then walks depth-first along router output connections, gathering every reachable cpu_tb under
 * the CPU port the walk started from. Each table line holds a CPU id and the last
 * underscore-separated part of that port's name. All of this runs inside the constructor, which
 * finishes by writing the files.
 */
package galdero;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Cpu_Tables_Generator {

    /**
     * Maps each CPU to its table text; write_files writes one file per entry.
     */
    Map<Component, String> routage_tables = new HashMap<>();
    /**
     * Fixed at 32 with no setter; getLogical_Adress returns it as "32" when personalized addresses
     * are off.
     */
    private int logical_address = 32;
    /**
     * Shared by the recursive walk and cleared by get_cpus before each starting router, so one
     * router can be walked again for another port of the same CPU.
     */
    private Set<Component> visited_routers = new HashSet<>();

    /**
     * get all instances of cpus in the program, and write each table into a file
     * @param directory_path
     */
    public Cpu_Tables_Generator(String directory_path) throws IOException {
        // Becomes false if any component has an empty Personalized_Id, and then numeric component
        // ids are used in both the table lines and the file names.
        Boolean personalized_id_val = true;
        if (personalized_id_val){
            if(!Verify_Personlized_Ids_Are_Filled()){
                personalized_id_val = false;
            }
        }
        // The same check, applied to Personalized_Logical_Adress on cpu_tb components only.
        Boolean personalized_logical_adress_val = true;
        if(personalized_logical_adress_val){
            if(!Verify_Personlized_Logical_Adress_Are_Filled()){
                personalized_logical_adress_val = false;
            }
        }

        HashSet<Component> components = DraggableComponent.getALL_Components();
        for (Component comp : components) {
            if (comp.getNAME_COMPONENT().equals("cpu_tb")){
                String file_text = getFile_text(get_cpus(comp), personalized_id_val);
                // CPUs with zero or one output port are skipped, even though their table text has
                // already been built.
                if (comp.getOUTPUT_PORTS_COMPONENT().size() > 1) {
                    routage_tables.put(comp, file_text);
                }

            }
        }


        System.out.println("Original Dictionary: " + routage_tables);
        write_files(directory_path, personalized_id_val);

    }

    /**
     * For each port-to-CPUs entry, writes one line per reached CPU. For example, port "out_port_2"
     * reaching CPUs with ids 7 and 9 gives "7 2" and "9 2". A port name without an underscore is
     * used whole, and line order follows HashMap and HashSet iteration.
     */
    private String getFile_text(Map<Port, Set<Component>> mapping, Boolean personalized_id_val){
        String text = "";
        for (Map.Entry<Port, Set<Component>> entry : mapping.entrySet()) {
            for(Component cpu : entry.getValue()) {
                text +=  getID_COMPONENT(personalized_id_val, cpu) + " " + entry.getKey().getNAME_PORT().split("_")[entry.getKey().getNAME_PORT().split("_").length-1] + "\n";
            }
        }
        return text;
    }

    /**
     * get all directly connected routers, and their connected ports from the tb_cpu, and map them to the port
     * @param tb_cpu
     */
    private Map<Port, Component> get_routers_depth_1(Component tb_cpu){
        Map<Port, Component> routers_depth_1 = new HashMap<>();
        for (Port p : tb_cpu.getOUTPUT_PORTS_COMPONENT()){
            for(Connection conn : p.getCONNECTIONS()){
                if (conn.getCONNECTION_INPUT_PORT().getCOMPONENT_PORT().getNAME_COMPONENT().equals("router_tb")) {
                    routers_depth_1.put(p, conn.getCONNECTION_INPUT_PORT().getCOMPONENT_PORT());
                }
            }
        }
        return routers_depth_1;
    }


    private Map<Port, Set<Component>> get_cpus(Component tb_cpu){
        Map<Port, Set<Component>> cpu_port_cpus = new HashMap<>();
        Map<Port, Component> routers_depth_1 = get_routers_depth_1(tb_cpu);
        for(Map.Entry<Port, Component> entry : routers_depth_1.entrySet()) {
            visited_routers.clear();
            // Starts each walk with a null parent, since no router has been left yet.
            cpu_port_cpus.put(entry.getKey(), get_cpus_connected_to_router(entry.getValue(), null));
        }
        return cpu_port_cpus;
    }

    /**
     * Appends s and a newline to c's text, creating an empty entry first. For example, "7 2\n"
     * plus "9 3" becomes "7 2\n9 3\n".
     */
    public void add_to_routage_table(Component c, Component router, String s, Boolean personalized_id_val) {
        // check if the cpu is already added in the form of a key or not
        if (!routage_tables.containsKey(c)) {
            routage_tables.put(c, "");
        }

        String currentValue = routage_tables.get(c);
        String newValue = currentValue + s + "\n";
        routage_tables.put(c, newValue);
    }

    /**
     * This is a depth-first walk over output connections. parent is the router just left, or null
     * at the top. A router already walked from the same output port is not walked again, so a
     * ring of routers ends.
     */
    public Set<Component> get_cpus_connected_to_router(Component router, Component parent) {
        Set<Component> cpus = new HashSet<>();
        // Marking before the loop stops a connection that leads back to this router from recursing
        // into it again.
        visited_routers.add(router);
        for(Port p : router.getOUTPUT_PORTS_COMPONENT()){
            for (Connection conn : p.getCONNECTIONS()){
                // Any cpu_tb found is added, including the starting CPU if a router links back to
                // it.
                if (conn.getCONNECTION_INPUT_PORT().getCOMPONENT_PORT().getNAME_COMPONENT().equals("cpu_tb")){
                    cpus.add(conn.getCONNECTION_INPUT_PORT().getCOMPONENT_PORT());
                }
                // Only unvisited router_tb components are entered; other kinds of component are
                // not walked through.
                if (!visited_routers.contains(conn.getCONNECTION_INPUT_PORT().getCOMPONENT_PORT()) &&
                        conn.getCONNECTION_INPUT_PORT().getCOMPONENT_PORT().getNAME_COMPONENT().equals("router_tb")){
                    cpus.addAll(get_cpus_connected_to_router(conn.getCONNECTION_INPUT_PORT().getCOMPONENT_PORT(), router));
                }
            }
        }
        return cpus;
    }

    /**
     * write the routage table of each cpu into a file in the given directory
     * @param directory_path
     */
    public void write_files(String directory_path, Boolean personalized_id_val){
                // Each file is named directory/name_id with no extension; for example,
                // "out/cpu_tb_3". An existing file is overwritten, and an I/O error is printed and
                // the loop moves on to the next CPU.
                for (Map.Entry<Component, String> entry : routage_tables.entrySet()) {
                    String fileName = directory_path + "/" + entry.getKey().getNAME_COMPONENT() + "_" + getID_COMPONENT(personalized_id_val, entry.getKey());
                    String fileContent = entry.getValue();
                    try {
                        File file = new File(fileName);
                        FileWriter fileWriter = new FileWriter(file);
                        fileWriter.write(fileContent);
                        fileWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
    }

    /**
     * With the flag off, the numeric id is returned as text, so id 12 gives "12".
     */
    public String getID_COMPONENT(Boolean personalized_id, Component comp){
        if(personalized_id){
            return comp.getCOMPONENT_PROPRIETES().getPROPRIETE_VALUE("Personalized_Id");

        }else {
            return Integer.toString(comp.getID_COMPONENT());
        }
    }

    /**
     * Returns false at the first component whose Personalized_Id is empty. Each component must
     * define that key, because a missing key returns null and equals then throws.
     */
    public Boolean Verify_Personlized_Ids_Are_Filled(){
        for (Component comp : DraggableComponent.getALL_Components()){

            if (comp.getCOMPONENT_PROPRIETES().getPROPRIETE_VALUE("Personalized_Id").equals("")){
                return false;
            }
        }
        return true;

    }

    /**
     * Only cpu_tb components are checked; other components may leave this property empty or lack
     * it.
     */
    public Boolean Verify_Personlized_Logical_Adress_Are_Filled(){
        for (Component comp : DraggableComponent.getALL_Components()){
            if(comp.getNAME_COMPONENT().equals("cpu_tb")){
                if (comp.getCOMPONENT_PROPRIETES().getPROPRIETE_VALUE("Personalized_Logical_Adress").equals("")){
                    return false;
                }
            }
        }
        return true;

    }

    public String getLogical_Adress(Boolean personalized_logical_adress, Component comp){
        if(personalized_logical_adress){
            return comp.getCOMPONENT_PROPRIETES().getPROPRIETE_VALUE("Personalized_Logical_Adress");

        }else {
            return Integer.toString(this.logical_address);
        }
    }


}
