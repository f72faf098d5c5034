/*
 * Builds OpenWeatherMap 2.5 request URLs in XML form, with metric units and French text, adding an
 * API key unless the location already holds one.
 */
package fr.fenvavio.ui.flat.Weather;

import java.net.MalformedURLException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class OpenWeatherMapUrl {

    private static final Logger _log = LoggerFactory.getLogger(OpenWeatherMapUrl.class);

    static final String APPID_PROPERTY = "openweathermap.appid";
    static final String APPID_ENV = "OPENWEATHERMAP_APPID";

    private OpenWeatherMapUrl() {
    }

    /**
     * Construit une URL OpenWeatherMap 2.5 format XML.
     * @param endpoint "weather" ou "forecast"
     * @param location localisation ({@code q=Paris,fr}, {@code lat=…&lon=…}, ...),
     *                 avec ou sans paramètre {@code appid}
     */
    static URL build(String endpoint, String location) throws MalformedURLException {
        String query = location;
        // The system property wins over the environment variable, and an empty value counts as
        // unset.
        if (!query.contains("&appid=")) {
            String appid = System.getProperty(APPID_PROPERTY);
            if (appid == null || appid.isEmpty()) {
                appid = System.getenv(APPID_ENV);
            }
            if (appid != null && !appid.isEmpty()) {
                query += "&appid=" + appid;
            } else {
                // With no key found, the URL is still built without one after the error is logged.
                _log.error("Clé OpenWeatherMap absente : ajouter &appid= à la localisation, -D{} ou {}",
                        APPID_PROPERTY, APPID_ENV);
            }
        }
        // A base set through openweathermap.url must end in '/', since the endpoint is appended
        // directly.
        return new URL(System.getProperty("openweathermap.url", "https://api.openweathermap.org/data/2.5/") + endpoint
                + "?" + query + "&mode=xml&units=metric&lang=fr");
    }
}
