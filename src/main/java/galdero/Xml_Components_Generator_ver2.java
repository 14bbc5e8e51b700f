/*
 * Exports every component from DraggableComponent.getALL_Components() to xml_out.xml in the given
 * directory, using the same layout as the first generator but with a choice of identifier. When
 * every component has a non-empty Personalized_Id property, that value replaces the numeric id
 * everywhere; otherwise numeric ids are used throughout. The choice is made once before the loop
 * and passed to getID_COMPONENT for each component and each connection target, so ids and
 * references share one scheme. Output ports also carry their name as an id attribute, and the
 * DOCTYPE points at components_ver2.dtd.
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

public class Xml_Components_Generator_ver2 {
	
	/**
	 * Does all the work on construction. Parser configuration and transformer errors are printed
	 * and swallowed rather than thrown.
	 */
	public Xml_Components_Generator_ver2(String directory_path) throws IOException{
		try{
			DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();

			DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();

			Document document = documentBuilder.newDocument();

			Element root = document.createElement("components");
			document.appendChild(root);
			
			// Personalized ids are all-or-nothing: a single component with an empty
			// Personalized_Id switches the whole export back to numeric ids. This keeps connection
			// references and component ids in the same scheme. For example, with A1 and B2 filled
			// the ids are A1 and B2; if either is empty, both components use their numeric ids.
			Boolean personalized_id_val = true;
			if(personalized_id_val && Verify_Personlized_Ids_Are_Filled() == false) {
				personalized_id_val = false;
			}
			
			HashSet<Component> components = DraggableComponent.getALL_Components();			
			for(Component comp: components) {

				Element component_balise = document.createElement("component");
				
				Element component_name_balise = document.createElement("name");
				component_name_balise.appendChild(document.createTextNode(comp.getNAME_COMPONENT()));
				component_balise.appendChild(component_name_balise);
				
				Element component_id_balise = document.createElement("id");
				component_id_balise.appendChild(document.createTextNode(getID_COMPONENT(personalized_id_val , comp)));
				component_balise.appendChild(component_id_balise);
				
				Element component_src_balise = document.createElement("src_template");
				component_src_balise.appendChild(document.createTextNode(comp.getSRCURL_COMPONENT()));
				component_balise.appendChild(component_src_balise);
				
				root.appendChild(component_balise);
				Attr attr = document.createAttribute("id");
				// The id attribute and the id child come from the same call with the same flag, so
				// they always hold the same text.
				attr.setValue(getID_COMPONENT(personalized_id_val , comp));
				component_balise.setAttributeNode(attr);
				
				Element inputs_balise = document.createElement("inputs");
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
					
					// Unlike input elements, each output element carries its port name both in its
					// name child and as an id attribute.
					Attr attr_output = document.createAttribute("id");
					attr_output.setValue(port.getNAME_PORT());
					port_balise.setAttributeNode(attr_output);
					
					Element connections_balise = document.createElement("connections");
					for(Connection conn : port.getCONNECTIONS()) {

						Element connection_balise = document.createElement("connection");
						
						Element other_component_name_balise = document.createElement("other_component_name");
						other_component_name_balise.appendChild(document.createTextNode(conn.getCONNECTION_INPUT_PORT().getCOMPONENT_PORT().getNAME_COMPONENT()));
						connection_balise.appendChild(other_component_name_balise);
						
						Element other_component_id_balise = document.createElement("other_component_id");
						// The target component's id goes through the same flag. In personalized
						// mode it is therefore that component's Personalized_Id, matching the id
						// attribute written for it elsewhere in the file.
						other_component_id_balise.appendChild(document.createTextNode(getID_COMPONENT(personalized_id_val, conn.getCONNECTION_INPUT_PORT().getCOMPONENT_PORT())));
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

				// Key enumeration order of the Hashtable is unspecified, so property order in the
				// file can vary. An empty table gives an empty properties element.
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
			// The DTD is looked up as resources/components_ver2.dtd relative to this class's
			// package. If it is absent, getResource returns null and toExternalForm throws a
			// NullPointerException, which neither catch block handles, before anything is written.
			DocumentType doctype = domImpl.createDocumentType("doctype","",getClass().getResource("resources/components_ver2.dtd").toExternalForm());
			transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, doctype.getSystemId());		
			DOMSource domSource = new DOMSource(document);
			// for xml file
			StreamResult streamResult = new StreamResult(new File(directory_path + "/xml_out.xml"));
			transformer.transform(domSource, streamResult);
			// Validation reads the file that the first transform just wrote, so it has to follow
			// that call.
			XMLUtils.validateWithDTDUsingDOM(directory_path + "/xml_out.xml");
			// After validation, a fresh transformer with the same DOCTYPE system id serializes the
			// unchanged document again into the same StreamResult.
			transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, doctype.getSystemId());
			domSource = new DOMSource(document);
			transformer.transform(domSource, streamResult);
			System.out.println("Done creating XML File Ver 2");

		}catch(ParserConfigurationException pce){
			pce.printStackTrace();
		}catch(TransformerException tfe){
			tfe.printStackTrace();
		}
	}
	
	
	/**
	 * Returns the Personalized_Id property value when personalized_id is true, otherwise the
	 * numeric id as a decimal string, so id 12 gives "12".
	 */
	public String getID_COMPONENT(Boolean personalized_id,Component comp) {
		if(personalized_id) {
			return comp.getCOMPONENT_PROPRIETES().getPROPRIETE_VALUE("Personalized_Id");
		}else {
			return Integer.toString(comp.getID_COMPONENT());
		}
	}
	
	/**
	 * Scans all components and returns false at the first one whose Personalized_Id equals the
	 * empty string. It returns true only when none is empty, including when the set has no
	 * components. It reads the same static set the constructor iterates, so the check and the
	 * export cover the same components.
	 */
	public Boolean Verify_Personlized_Ids_Are_Filled() {
		for(Component comp :DraggableComponent.getALL_Components()) {
			if(comp.getCOMPONENT_PROPRIETES().getPROPRIETE_VALUE("Personalized_Id").equals("")) {
				return false;
			}
		}
		return true;
	}

}
