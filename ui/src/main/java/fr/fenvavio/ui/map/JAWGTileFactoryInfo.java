/*
 * Describes a tile source for the JXMapViewer map component whose tile addresses are static-map
 * API queries carrying an access token. The no-argument constructor chains to the two-argument
 * one, which resolves the token, and that chains to the three-argument one, which fixes the zoom
 * range and tile size.
 */
package fr.fenvavio.ui.map;

import org.jxmapviewer.viewer.TileFactoryInfo;

public class JAWGTileFactoryInfo extends TileFactoryInfo {

    private final static int MAX_ZOOM = 19;
    private final String accessToken;

    public JAWGTileFactoryInfo() {
        this("OpenStreetMap", "https://api.jawg.io/static");
    }

    public JAWGTileFactoryInfo(final String name, final String baseURL) {
        this(name, baseURL, defaultAccessToken());
    }

    public JAWGTileFactoryInfo(final String name, final String baseURL, final String accessToken) {
        // Zoom levels run from 0 to MAX_ZOOM, which also serves as the total map zoom, and tiles
        // are 256 pixels square.
        super(name, 0, MAX_ZOOM, MAX_ZOOM, 256, true, true, baseURL,
                "x", "y", "z");
        this.accessToken = accessToken;
    }

    private static String defaultAccessToken() {
        // The jawg.accesstoken system property takes precedence over the JAWG_ACCESS_TOKEN
        // environment variable; when neither is set the token is null.
        final String token = System.getProperty("jawg.accesstoken");
        return token != null ? token : System.getenv("JAWG_ACCESS_TOKEN");
    }

    /**
     * x and y go into the "center" parameter as "x,y"; for zoom 5, x 10, y 12 the query begins
     * "?zoom=5&center=10,12&size=400x300".
     */
    public String getTileUrl(int x, int y, int zoom) {
        final String url = baseURL + "?zoom=" + zoom + "&center=" + x + "," + y
                + "&size=400x300&layer=jawg-dark&format=png&access-token="
                + accessToken;
        return url;
    }

    public String getAttribution() {
        return "© OpenStreetMap contributors";
    }

    public String getLicense() {
        return "Creative Commons Attribution-ShareAlike 2.0";
    }
}
