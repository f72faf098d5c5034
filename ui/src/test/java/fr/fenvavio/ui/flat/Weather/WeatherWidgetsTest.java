/*
 * Tests the two weather widgets against a local HTTP stub of the weather service, and the URL
 * builder they use. Each test starts the stub on a free port and points the openweathermap.url and
 * appid system properties at it; both are cleared afterwards so later code falls back to the
 * environment. Since the labels fill asynchronously, the tests poll the label texts through
 * waitFor until enough are non-empty. One test also checks that a widget removed from its window
 * can be garbage collected, so its refresh holds no strong reference to it.
 */
package fr.fenvavio.ui.flat.Weather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.lang.ref.WeakReference;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JLabel;

import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import stubs.weather.OpenWeatherMapServer;

class WeatherWidgetsTest {

    private HttpServer server;

    @BeforeEach
    void start() throws Exception {
        // Port 0 lets the system pick a free port, read back from getAddress, so the run does not
        // depend on a fixed port being free.
        server = OpenWeatherMapServer.start(0);
        System.setProperty("openweathermap.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/data/2.5/");
        System.setProperty("openweathermap.appid", "test-key");
    }

    @AfterEach
    void stop() {
        server.stop(0);
        System.clearProperty("openweathermap.url");
        System.clearProperty("openweathermap.appid");
    }

    @Test
    void currentWeatherShowsTheCityFromTheReplacement() throws Exception {
        CurrentWeather widget = new CurrentWeather("q=Riga,lv");
        List<String> texts = waitFor(() -> texts(widget), 4);
        // Five labels are expected and the first stays empty, which is why waitFor is asked for 4
        // non-empty texts.
        assertEquals(List.of("", "21°C", "19 km/h", "Ciel dégagé", "Powered by OpenWeatherMap(C)"), texts);
    }

    @Test
    void aWidgetRemovedFromTheUiIsLetGoByItsRefresh() throws Exception {
        // The widget is built in a helper method so no local variable of this frame still points
        // to it once the collection loop runs.
        WeakReference<CurrentWeather> widget = shownThenRemoved();
        // Up to 50 rounds of GC with 100 ms pauses, about 5 s in all, stopping early once the
        // reference is cleared.
        for (int i = 0; i < 50 && widget.get() != null; i++) {
            System.gc();
            Thread.sleep(100);
        }
        assertNull(widget.get());
    }

    private static WeakReference<CurrentWeather> shownThenRemoved() throws Exception {
        CurrentWeather widget = new CurrentWeather("q=Riga,lv");
        // Waiting for the labels first makes sure the refresh has run before the widget is
        // removed.
        waitFor(() -> texts(widget), 4);
        widget.removeNotify(); // as Swing does when the widget leaves its window
        return new WeakReference<>(widget);
    }

    @Test
    void weatherShowsTheNextThreePeriods() throws Exception {
        // the first three periods of the replacement that end after now, given in UTC, shown in the JVM's zone
        String xml = new String(OpenWeatherMapUrl.build("forecast", "q=Rouen,fr").openStream().readAllBytes(), "UTF-8");
        List<String> expected = new ArrayList<>();
        // After splitting on to=", every piece but the first starts with a period's end time; the
        // first piece starts with '<' and is skipped, and the first 19 characters hold the date
        // and time without zone.
        for (String to : xml.split("to=\"")) {
            if (to.charAt(0) != '<' && expected.size() < 3) {
                LocalDateTime end = LocalDateTime.parse(to.substring(0, 19));
                // Periods already over in UTC are skipped, and only the first three remaining ones
                // are kept.
                if (end.isAfter(LocalDateTime.now(ZoneOffset.UTC))) {
                    // For example a period ending at 18:00 UTC, in a JVM zone two hours ahead, is
                    // expected as "20h".
                    expected.add(end.atOffset(ZoneOffset.UTC).atZoneSameInstant(ZoneId.systemDefault()).getHour() + "h");
                }
            }
        }
        Weather widget = new Weather("q=Rouen,fr");
        assertEquals(expected, waitFor(() -> texts((Container) widget.getComponent(0)), 3));
    }

    @Test
    void weatherSkipsPeriodsAlreadyOverAndShowsUtcHoursInTheUsersZone() throws Exception {
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
        LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
        StringBuilder xml = new StringBuilder("<weatherdata><forecast>");
        // Periods ending 5 and 1 hours ago must be skipped, the ones ending 1, 2 and 3 hours ahead
        // are the three shown, and the one at +4 shows the cap of three; each period starts an
        // hour before it ends.
        for (int h : new int[] { -5, -1, 1, 2, 3, 4 }) {
            xml.append("<time from=\"").append(format.format(now.plusHours(h - 1))).append("\" to=\"").append(format.format(now.plusHours(h)))
                    .append("\"><symbol var=\"01d\"/></time>");
        }
        String body = xml.append("</forecast></weatherdata>").toString();
        DateTimeZone saved = DateTimeZone.getDefault();
        // A zone with a half-hour offset makes a wrong conversion show up as a wrong hour; the
        // finally block puts back the saved zone so other tests are unaffected.
        DateTimeZone.setDefault(DateTimeZone.forID("Asia/Kolkata"));
        try {
            // Overriding getXmlRSS gives the widget the body built above as its XML.
            Weather widget = new Weather("q=Rouen,fr") {
                @Override
                protected String getXmlRSS() {
                    return body;
                }
            };
            ZonedDateTime shown = now.atOffset(ZoneOffset.UTC).atZoneSameInstant(ZoneId.of("Asia/Kolkata"));
            // At 10:00 UTC, for example, the shown time is 15:30, so the labels read 16h, 17h and
            // 18h.
            assertEquals(List.of(shown.plusHours(1).getHour() + "h", shown.plusHours(2).getHour() + "h",
                    shown.plusHours(3).getHour() + "h"), waitFor(() -> texts((Container) widget.getComponent(0)), 3));
        } finally {
            DateTimeZone.setDefault(saved);
        }
    }

    @Test
    void appidIsKeptOrTakenFromThePropertyBeforeTheEnvironment() throws Exception {
        // surefire sets OPENWEATHERMAP_APPID=env-appid for this JVM
        assertTrue(OpenWeatherMapUrl.build("weather", "q=Paris,fr&appid=given").getQuery()
                .startsWith("q=Paris,fr&appid=given&mode=xml"));
        // With no appid in the query, the system property set in start is used.
        assertTrue(OpenWeatherMapUrl.build("weather", "q=Paris,fr").getQuery().contains("&appid=test-key&"));
        // Once the property is cleared, the environment value is the one taken.
        System.clearProperty("openweathermap.appid");
        assertTrue(OpenWeatherMapUrl.build("weather", "q=Paris,fr").getQuery().contains("&appid=env-appid&"));
    }

    /**
     * Every child is cast to JLabel, so a container holding anything else throws
     * ClassCastException.
     */
    private static List<String> texts(Container container) {
        List<String> texts = new ArrayList<>();
        for (Component c : container.getComponents()) {
            texts.add(((JLabel) c).getText());
        }
        return texts;
    }

    // the widgets fill their labels from their own timer thread
    private static List<String> waitFor(Supplier<List<String>> texts, int filled) throws InterruptedException {
        // At most 100 polls with 100 ms pauses, about 10 s; on timeout the current texts are still
        // returned so the assertion shows what was displayed.
        for (int i = 0; i < 100; i++) {
            // Null and empty texts do not count as filled.
            if (texts.get().stream().filter(t -> t != null && !t.isEmpty()).count() >= filled) {
                break;
            }
            Thread.sleep(100);
        }
        return texts.get();
    }
}
