/*
 * Reads timeline alert XML with a SAX parser and collects one TimelineAlertModel for each element
 * found inside elements. The handler is stateful. startElement builds the current alert from
 * attributes and opens the subtitle and expectedSubtitles scopes, characters gathers subtitle text
 * into a buffer, and endElement attaches each subtitle and the check-file flag to the current
 * alert. The alert is appended to the list when its element closes. Both parse methods feed the
 * same handler and return the one list held by the instance, so alerts from successive calls build
 * up in it.
 */
package fr.fenvavio.ui.timeline_alerts.controller;

import fr.fenvavio.common.Tools;
import fr.fenvavio.ui.timeline_alerts.model.SubtitleModel;
import fr.fenvavio.ui.timeline_alerts.model.TimelineAlertModel;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TimelineAlertParser extends DefaultHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(TimelineAlertParser.class);

    private SAXParser parser;
    private ArrayList<TimelineAlertModel> alertList;
    private TimelineAlertModel elementModel;
    private boolean inElements = false;
    private boolean inElement = false;
    private boolean inExpectedSubtitles = false;
    private boolean inSubtitle = false;
    private SimpleDateFormat dateTimeFormat;
    private boolean chkFileFound;
    private SubtitleModel subtitle;
    private StringBuffer buffer;

    public TimelineAlertParser() throws Exception {
        alertList = new ArrayList<>();
        // Pattern for the startDate attribute: day/month/year, then hours, minutes, seconds and
        // milliseconds separated by colons, then a time zone name.
        dateTimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss:SS zz");
        SAXParserFactory factory = SAXParserFactory.newInstance();

        // Disable external entities
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

        parser = factory.newSAXParser();
    }

    public ArrayList<TimelineAlertModel> parse(File xmlFile) throws Exception {
        parser.parse(xmlFile, this);
        return alertList;
    }

    public ArrayList<TimelineAlertModel> parse(String xml) throws Exception {
        // The SAX parser reads a byte stream here, so the text is first encoded as UTF-8; a null
        // string throws before parsing starts.
        InputStream in = new ByteArrayInputStream(xml.getBytes("UTF-8"));
        parser.parse(in, this);
        return alertList;
    }

    @Override
    @SuppressWarnings("UseSpecificCatch")
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

        if (qName.equals("elements")) {
            inElements = true;
        }

        if (qName.equals("element") && inElements) {
            boolean fileIsMissing = false;
            boolean subtitleIsMissing = false;
            Date startDate = new Date();

            // The booleans are parsed before the date, so a missing or malformed startDate keeps
            // their values and only leaves startDate at the current time. Boolean.parseBoolean
            // gives false for an absent attribute.
            try {
                fileIsMissing = Boolean.parseBoolean(attributes.getValue("fileIsMissing"));
                subtitleIsMissing = Boolean.parseBoolean(attributes.getValue("subtitleIsMissing"));
                startDate = dateTimeFormat.parse(attributes.getValue("startDate"));
            } catch (Exception e) {
                LOGGER.error("Exception parsing element level: {}, ", e);
            }

            // workflowIndex and level are parsed outside the try, so a missing or non-numeric
            // value throws NumberFormatException out of the parse. The label joins material id and
            // title, so id M1 and title News give "M1: News".
            elementModel = new TimelineAlertModel(Integer.parseInt(attributes.getValue("workflowIndex")),
                    attributes.getValue("materialId") + ": " + attributes.getValue("materialTitle"),
                    attributes.getValue("channelId"),
                    attributes.getValue("type"),
                    Integer.parseInt(attributes.getValue("level")),
                    startDate,
                    Tools.getStringValueOrDefaultIfNull(attributes.getValue("status"), "UNKNOWN"),
                    Tools.getStringValueOrDefaultIfNull(attributes.getValue("startMode"), "UNKNOWN"),
                    fileIsMissing,
                    subtitleIsMissing
            );
            inElement = true;
        }

        // chkFileFound is held in a field and copied onto the alert only when expectedSubtitles
        // closes.
        if (qName.equals("expectedSubtitles") && inElement) {
            chkFileFound = Boolean.parseBoolean(attributes.getValue("chkFileFound"));
            inExpectedSubtitles = true;
        }

        // A subtitle is recognised anywhere inside an element, not only within expectedSubtitles.
        // A non-numeric level is logged and leaves the subtitle's level unset.
        if (qName.equals("subtitle") && inElement) {
            subtitle = new SubtitleModel();
            subtitle.setInChk(Boolean.parseBoolean(attributes.getValue("inChk")));
            String level = attributes.getValue("level");
            if (level != null) {
                try {
                    subtitle.setAlertLevel(Integer.parseInt(level));
                } catch (NumberFormatException e) {
                    LOGGER.error("Exception parsing subtitle level: {}, ", e);
                }
            }
            String step = attributes.getValue("step");
            if (step != null) {
                subtitle.setStep(step);
            }

            inSubtitle = true;
        }

        // Every start tag seen while inside a subtitle, including the subtitle tag itself, begins
        // a new buffer, so the language is the text that follows the last such tag.
        if (inSubtitle) {
            //flush the buffer
            buffer = new StringBuffer();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // The buffered text becomes the subtitle's language, and the subtitle joins the current
        // alert's subtitle set.
        if (qName.equals("subtitle") && inSubtitle) {
            String subLang = buffer.toString();
            subtitle.setSubtitleLanguage(subLang);
            elementModel.getSubtitleSet().add(subtitle);
            inSubtitle = false;

        }

        if (qName.equals("expectedSubtitles") && inExpectedSubtitles) {
            elementModel.setChkFileFound(chkFileFound);
            inExpectedSubtitles = false;
        }

        if (qName.equals("elements")) {
            inElements = false;
        }

        // An alert reaches the list only when its element closes while still inside elements.
        if (qName.equals("element") && inElements) {
            alertList.add(elementModel);
            inElement = false;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        //For every call of this method (when a text node is met) we simply copy the content to the buffer 
        String read = new String(ch, start, length);
        // buffer stays null until the first subtitle starts, so text before that is dropped. After
        // that, text keeps being appended until the next reset.
        if (this.buffer != null) {
            this.buffer.append(read);
        }
    }
}
