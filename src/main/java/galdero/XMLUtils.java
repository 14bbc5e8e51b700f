/*
 * Parses a file with a validating, namespace-aware DOM builder, so the parser checks it against
 * the DTD its DOCTYPE names. An error handler prints each warning and error and clears a shared
 * flag on errors. A fatal error is rethrown to stop the parse and is caught below, also counting
 * as invalid. The flag's final value is printed and returned.
 */
package galdero;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Checks a written xml file against the DTD named in its DOCTYPE.
 */
public class XMLUtils {

	/**
	 * Every validation error is printed, then whether the file is valid. Returns that answer.
	 */
	public static boolean validateWithDTDUsingDOM(String xml) throws ParserConfigurationException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setValidating(true);
		factory.setNamespaceAware(true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		// A one-element array, because the anonymous handler cannot assign a local variable; it
		// carries the answer across the callbacks.
		boolean valid[] = {true};
		builder.setErrorHandler(new ErrorHandler() {
			public void warning(SAXParseException e) {
				System.out.println("Warning : " + e.getMessage());
			}

			public void error(SAXParseException e) {
				System.out.println("Error : " + e.getMessage());
				valid[0] = false;
			}

			public void fatalError(SAXParseException e) throws SAXException {
				System.out.println("Fatal error : " + e.getMessage());
				valid[0] = false;
				// Rethrowing ends the parse at once; the catch below turns it into a false result
				// instead of an exception.
				throw e;
			}
		});
		try {
			builder.parse(new File(xml));
		} catch (SAXException e) {
			e.printStackTrace();
			valid[0] = false;
		}
		System.out.println(xml + (valid[0] ? " is valid" : " is not valid"));
		return valid[0];
	}

}
