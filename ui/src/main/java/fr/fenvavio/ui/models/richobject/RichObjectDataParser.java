/*
 * Turns a serviceGroup XML document into a RichObjectServiceGroupModel using a StAX pull reader.
 * The loop walks the events once, and nesting flags track whether the cursor is inside
 * serviceGroup, service, element and property. Each start tag creates a fresh holder (service map,
 * element list, property map), and the matching end tag folds it into its parent, so properties
 * land in an element, elements in a service and services in the group map. The group's id, type
 * and map are copied onto the result only when serviceGroup closes.
 */
package fr.fenvavio.ui.models.richobject;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class RichObjectDataParser.
 */
public class RichObjectDataParser {

    private static final Logger _log = LoggerFactory.getLogger(RichObjectDataParser.class);

    /**
     * Start of the XML Parser.
     *
     * @param xml RichObject String XML format
     * @return RichObjectServiceGroupModel the richobject data
     * @throws XMLStreamException the xML stream exception
     */
    public RichObjectServiceGroupModel parse(final String xml) throws XMLStreamException {
        RichObjectServiceGroupModel data = new RichObjectServiceGroupModel();
        // Null or empty input returns the empty model instead of reaching the reader.
        if (xml == null || xml.isEmpty()) {
            _log.info("No xml returned after request");
            return data;
        }

        XMLInputFactory factory = XMLInputFactory.newInstance();
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        XMLStreamReader reader = factory.createXMLStreamReader(new BufferedReader(new StringReader(xml)));

        boolean inServiceGroup = false;
        boolean inService = false;
        boolean inElement = false;

        boolean inProperty = false;

        String serviceGroupId = null;
        String serviceGroupType = null;
        Map<String, RichObjectServiceModel> serviceMap = null;

        String serviceId = null;
        List<RichObjectElementModel> elements = null;

        Map<String, String> propertyMap = null;
        String propertyId = null;
        String propertyValue = null;

        while (reader.hasNext()) {

            // next advances before any check, so the start-of-document event is never examined;
            // each later event passes through all the checks below in order.
            reader.next();

            if (reader.getEventType() == XMLStreamConstants.START_ELEMENT) {
                if (reader.getLocalName().equals("serviceGroup")) {
                    inServiceGroup = true;
                    serviceGroupId = reader.getAttributeValue(null, "id");
                    serviceGroupType = reader.getAttributeValue(null, "type");
                    serviceMap = new HashMap<>();
                }
            }

            // When several serviceGroup elements occur, each closing one overwrites the id, type
            // and map stored by the one before. A document with none leaves the model as
            // constructed.
            if (reader.getEventType() == XMLStreamConstants.END_ELEMENT) {
                if (reader.getLocalName().equals("serviceGroup")) {
                    inServiceGroup = false;
                    data.setId(serviceGroupId);
                    data.setType(serviceGroupType);
                    data.setServiceMap(serviceMap);
                }
            }

            // Service, element and property tags are recognised only inside their parent, so for
            // example an element outside any service is ignored.
            if (inServiceGroup && reader.getEventType() == XMLStreamConstants.START_ELEMENT) {
                if (reader.getLocalName().equals("service")) {
                    inService = true;
                    serviceId = reader.getAttributeValue(null, "id");
                    elements = new ArrayList<>();
                }
            }

            if (inServiceGroup && inService && reader.getEventType() == XMLStreamConstants.END_ELEMENT) {
                if (reader.getLocalName().equals("service")) {
                    inService = false;
                    RichObjectServiceModel service = new RichObjectServiceModel(serviceId, elements);
                    // Keyed by the id attribute, so a repeated service id keeps only the last
                    // service, and a missing id is stored under a null key, which HashMap permits.
                    serviceMap.put(serviceId, service);
                }
            }

            if (inServiceGroup && inService && reader.getEventType() == XMLStreamConstants.START_ELEMENT) {
                if (reader.getLocalName().equals("element")) {
                    inElement = true;
                    propertyMap = new HashMap<>();
                }
            }

            if (inServiceGroup && inService && inElement && reader.getEventType() == XMLStreamConstants.END_ELEMENT) {
                if (reader.getLocalName().equals("element")) {
                    inElement = false;
                    RichObjectElementModel element = new RichObjectElementModel(propertyMap);
                    elements.add(element);
                }
            }

            // Both id and value come from attributes, not from text, and a property without a
            // value attribute maps to null. For a property with id a and value 1, the element's
            // map gains a mapped to 1; a repeated id keeps the later value.
            if (inServiceGroup && inService && inElement && reader.getEventType() == XMLStreamConstants.START_ELEMENT) {
                if (reader.getLocalName().equals("property")) {
                    inProperty = true;
                    propertyId = reader.getAttributeValue(null, "id");
                    propertyValue = reader.getAttributeValue(null, "value");
                }
            }

            if (inServiceGroup && inService && inElement && inProperty && reader.getEventType() == XMLStreamConstants.END_ELEMENT) {
                if (reader.getLocalName().equals("property")) {
                    inProperty = false;
                    propertyMap.put(propertyId, propertyValue);
                }
            }

        }

        reader.close();

        return data;
    }

}
