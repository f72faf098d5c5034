/*
 * Parses XML from files, strings and readers into JDOM documents or detached root elements, and
 * turns elements and documents back into single-line or indented text for a string, standard
 * output or a file. Every parse goes through a newBuilder overload, which hands a plain SAXBuilder
 * or one backed by an XSD validating reader factory to secure, so all parsers get the same DTD and
 * entity settings. No state is shared between calls: each method creates its own builder or
 * outputter.
 */
package fr.fenvavio.common;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.input.sax.XMLReaderJDOMFactory;
import org.jdom2.input.sax.XMLReaderXSDFactory;
import org.jdom2.output.Format;
import org.jdom2.output.LineSeparator;
import org.jdom2.output.XMLOutputter;
import org.xml.sax.InputSource;

public final class Xml2Utils {

	private static SAXBuilder newBuilder() {
		return secure(new SAXBuilder());
	}

	private static SAXBuilder newBuilder(XMLReaderJDOMFactory factory) {
		return secure(new SAXBuilder(factory));
	}

	/**
	 * Mutates and returns the same builder, so the newBuilder overloads can return its result
	 * directly.
	 */
	private static SAXBuilder secure(SAXBuilder builder) {
		// Secure some options
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// Avoid loading a DTD, this should still prevent XXE
		builder.setEntityResolver((String publicId, String systemId) -> {
			// Any external entity or DTD reference reads as empty text instead of being fetched.
			return new InputSource(new StringReader(""));
		});
		return builder;
	}

	public static Element getRootElement(File file) throws JDOMException, IOException {
		Element root = null;
		SAXBuilder builder = newBuilder();
		Document doc = builder.build(file);
		// The root is detached so it can be returned without a parent document; JDOM rejects
		// adding an element that still belongs to a document.
		root = doc.detachRootElement();
		// Also drops any comments or processing instructions left around the root, so the document
		// holds nothing once the root is taken.
		doc.removeContent().clear();
		doc = null;
		return root;
	}

	public static Element getRootElement(String xml) throws JDOMException, IOException {
		Element root = null;
		SAXBuilder builder = newBuilder();
		java.io.Reader in = new StringReader(xml);
		Document doc = builder.build(in);
		root = doc.detachRootElement();
		doc.removeContent().clear();
		doc = null;
		in.close();
		return root;
	}

	public static Document getDocument(File file) throws JDOMException, IOException {
		SAXBuilder builder = newBuilder();
		Document doc = builder.build(file);
		return doc;
	}

	/**
	 * A new schema factory is built on each call, so the XSD at that URL is read and compiled
	 * every time.
	 */
	public static Document getDocument(File file, URL xsdfile) throws JDOMException, IOException {
		// The document is validated against the schema, and an invalid document throws
		// JDOMException.
		XMLReaderJDOMFactory schemafac = new XMLReaderXSDFactory(xsdfile);
		SAXBuilder builder = newBuilder(schemafac);
		Document doc = builder.build(file);
		return doc;
	}

	/**
	 * Unlike getRootElement(String), the root stays attached to the returned document;
	 * OperatingSystem parses the airport output this way.
	 */
	public static Document getDocument(String xml) throws JDOMException, IOException {
		org.jdom2.input.SAXBuilder builder = newBuilder();
		java.io.Reader in = new StringReader(xml);
		Document doc = builder.build(in);
		return doc;
	}

	/**
	 * The reader is not closed here; the caller keeps ownership of it.
	 */
	public static Document getDocument(InputStreamReader is, URL xsdfile) throws JDOMException, IOException {
		XMLReaderJDOMFactory schemafac = new XMLReaderXSDFactory(xsdfile);
		SAXBuilder builder = newBuilder(schemafac);
		Document doc = builder.build(is);
		return doc;
	}

	public static Document getDocument(InputStreamReader is) throws JDOMException, IOException {
		SAXBuilder builder = newBuilder();
		Document doc = builder.build(is);
		return doc;
	}

	public static String toString(Element root) {
		// Raw format with no line separator gives single-line output.
		XMLOutputter sortie = new XMLOutputter(
				Format.getRawFormat().setLineSeparator(LineSeparator.NONE));
		return sortie.outputString(root);
	}

	public static String toPrettyString(Element root) {
		// Indented, multi-line output, as in print and save.
		XMLOutputter sortie = new XMLOutputter(Format.getPrettyFormat());
		return sortie.outputString(root);
	}

	/**
	 * Unlike the Element overload, the output starts with an XML declaration, which XMLOutputter
	 * writes by default for whole documents.
	 */
	public static String toString(Document root) {
		XMLOutputter sortie = new XMLOutputter(
				Format.getRawFormat().setLineSeparator(LineSeparator.NONE));
		return sortie.outputString(root);
	}

	/**
	 * Writes to System.out, which stays open after the call.
	 */
	public static void print(Document root) throws IOException {
		XMLOutputter sortie = new XMLOutputter(Format.getPrettyFormat());
		sortie.output(root, System.out);
	}

	public static void print(Element root) throws IOException {
		XMLOutputter sortie = new XMLOutputter(Format.getPrettyFormat());
		sortie.output(root, System.out);
	}

	/**
	 * Writes pretty-printed XML, replacing any existing file of that name.
	 */
	public static void save(Document xml, String fichier) throws FileNotFoundException, IOException {
		XMLOutputter sortie = new XMLOutputter(Format.getPrettyFormat());
		// The stream is closed even when output throws; an unopenable path raises
		// FileNotFoundException before anything is written.
		try (FileOutputStream out = new FileOutputStream(fichier)) {
			sortie.output(xml, out);
		}
	}
}
