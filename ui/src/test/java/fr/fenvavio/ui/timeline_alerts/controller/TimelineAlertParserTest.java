/*
 * Tests the timeline alert parser from a string and from a file. The first test checks how
 * attributes map onto TimelineAlertModel, the defaults for missing attributes and subtitles kept
 * in document order. The second shows that the parser keeps its list across calls: a failing parse
 * leaves the elements read so far, and a later parse returns them too.
 */
package fr.fenvavio.ui.timeline_alerts.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import fr.fenvavio.ui.timeline_alerts.model.SubtitleModel;
import fr.fenvavio.ui.timeline_alerts.model.TimelineAlertModel;

class TimelineAlertParserTest {

    @Test
    void parsesElementsAndSubtitlesFromAString() throws Exception {
        List<TimelineAlertModel> alerts = new TimelineAlertParser().parse("<timeline><elements>"
                + "<element workflowIndex=\"3\" materialId=\"M1\" materialTitle=\"News\" channelId=\"C1\" type=\"LIVE\""
                + " level=\"2\" startDate=\"18/12/2026 10:30:00:00 UTC\" status=\"OK\" fileIsMissing=\"true\">"
                + "<expectedSubtitles chkFileFound=\"true\">"
                + "<subtitle inChk=\"true\" level=\"4\" step=\"QC\">fra</subtitle><subtitle level=\"x\">eng</subtitle>"
                + "</expectedSubtitles></element></elements></timeline>");

        assertEquals(1, alerts.size());
        TimelineAlertModel alert = alerts.get(0);
        assertEquals(3, alert.getWorkflowIndex());
        assertEquals("M1: News", alert.getMaterial());
        assertEquals(2, alert.getLevel());
        // Read with its UTC suffix, the startDate text must give exactly this instant in
        // milliseconds, whatever the JVM zone.
        assertEquals(1797589800000L, alert.getStartDate().getTime());
        assertEquals("OK", alert.getStatus());
        // The element has no startMode attribute, so the default is expected.
        assertEquals("UNKNOWN", alert.getStartMode());
        assertTrue(alert.isFileIsMissing());
        // No subtitleIsMissing attribute is given, so it reads as false.
        assertFalse(alert.isSubtitleIsMissing());
        assertTrue(alert.isChkFileFound());
        SubtitleModel[] subtitles = alert.getSubtitleSet().toArray(new SubtitleModel[0]);
        assertEquals(2, subtitles.length);
        assertEquals("fra", subtitles[0].getSubtitleLanguage());
        assertEquals(4, subtitles[0].getAlertLevel());
        assertEquals("QC", subtitles[0].getStep());
        assertTrue(subtitles[0].isInChk());
        assertEquals("eng", subtitles[1].getSubtitleLanguage());
        // The level "x" is not a number, yet the subtitle is still kept, with alert level 0.
        assertEquals(0, subtitles[1].getAlertLevel());
    }

    @Test
    void badDateKeepsNowAndMissingWorkflowIndexEndsTheParse(@TempDir Path dir) throws Exception {
        File file = dir.resolve("timeline.xml").toFile();
        // The first element has an unreadable date, the second lacks workflowIndex, and the third
        // is never reached.
        Files.writeString(file.toPath(), "<timeline><elements>"
                + "<element workflowIndex=\"1\" level=\"1\" startDate=\"tomorrow\"/>"
                + "<element level=\"1\"/><element workflowIndex=\"2\" level=\"1\"/></elements></timeline>");
        TimelineAlertParser parser = new TimelineAlertParser();
        long before = System.currentTimeMillis();

        // The missing workflowIndex throws NumberFormatException, which ends the parse at the
        // second element.
        assertThrows(NumberFormatException.class, () -> parser.parse(file));

        // the first element was added before the parse ended, with the current time as its date
        List<TimelineAlertModel> alerts = parser.parse("<elements/>");
        assertEquals(1, alerts.size());
        Date start = alerts.get(0).getStartDate();
        // The unreadable date leaves the element with the time it was created, between before and
        // now.
        assertTrue(start.getTime() >= before && start.getTime() <= System.currentTimeMillis());
        // The element had no expectedSubtitles, so chkFileFound keeps its false default.
        assertFalse(alerts.get(0).isChkFileFound());
    }
}
