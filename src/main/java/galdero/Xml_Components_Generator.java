/*
 * Builds a DOM tree describing every component returned by DraggableComponent.getALL_Components(),
 * writes it to xml_out.xml in the given directory with a DOCTYPE pointing at components.dtd, then
 * validates the written file against that DTD through XMLUtils. All the work happens in the
 * constructor, so creating an instance is what produces the file. Each component is written with
 * its ports, the connections leaving its output ports, and its properties. Connections are
 * recorded only on the output side, each naming the component and input port it reaches, while
 * input ports list just their names.
 */
package galdero;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;

public class Xml_Components_Generator {
	public static final String xmlFilePath = "E:\\ubo_etudes\\projet_space_wire\\workspace\\src\\gui_space_wire\\resources\\xmlfile_out.xml";
	/**
	 * Runs the whole export in order: build the tree, write it to directory_path + "/xml_out.xml",
	 * then validate it. Parser configuration and transformer errors are caught and printed, so on
	 * those failures the constructor returns normally instead of throwing.
	 */
	public Xml_Components_Generator(String directory_path) throws IOException{
		try{
			DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();

			DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();

			Document document = documentBuilder.newDocument();

			Element root = document.createElement("components");
			document.appendChild(root);

			// HashSet iteration order is unspecified, so the order of component elements can
			// differ between runs with the same components. An empty set yields a lone empty
			// components root.
			HashSet<Component> components = DraggableComponent.getALL_Components();			
			for(Component comp: components) {

				Element component_balise = document.createElement("component");
				
				// Children are appended in the fixed order name, id, src_template, inputs,
				// outputs, properties. A DTD content model fixes child order, so keep this
				// sequence in step with components.dtd when adding or moving elements.
				Element component_name_balise = document.createElement("name");
				component_name_balise.appendChild(document.createTextNode(comp.getNAME_COMPONENT()));
				component_balise.appendChild(component_name_balise);
				
				Element component_id_balise = document.createElement("id");
				component_id_balise.appendChild(document.createTextNode(Integer.toString(comp.getID_COMPONENT())));
				component_balise.appendChild(component_id_balise);
				
				Element component_src_balise = document.createElement("src_template");
				component_src_balise.appendChild(document.createTextNode(comp.getSRCURL_COMPONENT()));
				component_balise.appendChild(component_src_balise);
				
				root.appendChild(component_balise);
				// The numeric id appears twice, as the id child and as an id attribute on
				// component. For example, a component with id 7 becomes <component id="7">
				// containing <id>7</id>.
				Attr attr = document.createAttribute("id");
				attr.setValue(Integer.toString(comp.getID_COMPONENT()));
				component_balise.setAttributeNode(attr);
				
				Element inputs_balise = document.createElement("inputs");
				// Input ports carry only a name. Links that arrive at them are recorded under the
				// output port of the component they come from.
				for(Port port : comp.getINPUT_PORTS_COMPONENT()) {
					Element port_balise = document.createElement("input");
					Element port_name_balise = document.createElement("name");
					port_name_balise.appendChild(document.createTextNode(port.getNAME_PORT()));
					port_balise.appendChild(port_name_balise);
					inputs_balise.appendChild(port_balise);
				}
				component_balise.appendChild(inputs_balise);
				
				Element outputs_balise = document.createElement("outputs");
				for(Port port : comp.getOUTPUT_PORTS_COMPONENT()) {
					Element port_balise = document.createElement("output");
					Element port_name_balise = document.createElement("name");
					port_name_balise.appendChild(document.createTextNode(port.getNAME_PORT()));
					port_balise.appendChild(port_name_balise);
					
					Element connections_balise = document.createElement("connections");
					// Each connection is described from its input end: the name of the component
					// owning the connection's input port, that component's numeric id, and the
					// input port's name. A reader can then resolve the link against the id
					// attributes in the same file.
					for(Connection conn : port.getCONNECTIONS()) {
						Element connection_balise = document.createElement("connection");
						
						Element other_component_name_balise = document.createElement("other_component_name");
						other_component_name_balise.appendChild(document.createTextNode(conn.getCONNECTION_INPUT_PORT().getCOMPONENT_PORT().getNAME_COMPONENT()));
						connection_balise.appendChild(other_component_name_balise);
						
						Element other_component_id_balise = document.createElement("other_component_id");
						other_component_id_balise.appendChild(document.createTextNode(Integer.toString(conn.getCONNECTION_INPUT_PORT().getCOMPONENT_PORT().getID_COMPONENT())));
						connection_balise.appendChild(other_component_id_balise);
						
						Element other_component_port_name = document.createElement("other_component_port_name");
						other_component_port_name.appendChild(document.createTextNode(conn.getCONNECTION_INPUT_PORT().getNAME_PORT()));
						connection_balise.appendChild(other_component_port_name);
						
						connections_balise.appendChild(connection_balise);
					}
					port_balise.appendChild(connections_balise);
					outputs_balise.appendChild(port_balise);
				}
				component_balise.appendChild(outputs_balise);
				
				Element properties_balise = document.createElement("properties");
				Hashtable<String, String> proprietes_dict = comp.getCOMPONENT_PROPRIETES().getPROPRIETES_DICT();
				// Hashtable key enumeration has no defined order, so properties come out in
				// whatever order the table yields. An empty table gives an empty properties
				// element. Each key becomes a name child and its mapped value becomes a value
				// child.
				Enumeration<String> e = proprietes_dict.keys();
				
				while(e.hasMoreElements()) {
					String key = e.nextElement();
					Element proprety_balise = document.createElement("property");
					
					Element property_name_balise = document.createElement("name");
					property_name_balise.appendChild(document.createTextNode(key));
					proprety_balise.appendChild(property_name_balise);
					
					Element property_value_balise = document.createElement("value");
					property_value_balise.appendChild(document.createTextNode(proprietes_dict.get(key)));
					proprety_balise.appendChild(property_value_balise);
					
					properties_balise.appendChild(proprety_balise);
				}
				component_balise.appendChild(properties_balise);
			}
			// for output to file
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			DOMImplementation domImpl = document.getImplementation();
			// Only the system id is passed on. The transformer names the DOCTYPE after the root
			// element, "components", not "doctype". The DTD is resources/components.dtd beside
			// this class on the classpath.
			DocumentType doctype = domImpl.createDocumentType("doctype","",getClass().getResource("resources/components.dtd").toExternalForm());
			transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, doctype.getSystemId());

			DOMSource domSource = new DOMSource(document);

			// for xml file
			
			StreamResult streamResult = new StreamResult(new File(directory_path + "/xml_out.xml"));
			transformer.transform(domSource, streamResult);
			// Validation reads the file back from disk, so it must come after transform has
			// written it.
			XMLUtils.validateWithDTDUsingDOM(directory_path + "/xml_out.xml");
			System.out.println("Done creating XML File");

		}catch(ParserConfigurationException pce){
			pce.printStackTrace();
		}catch(TransformerException tfe){
			tfe.printStackTrace();
		}
	}

}
