/*
 * Checks the tile URL built from a tile position and zoom, and where its access token comes from:
 * the jawg.accesstoken system property wins, and once it is cleared the environment value is used,
 * here with a custom base URL.
 */
package fr.fenvavio.ui.map;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class JAWGTileFactoryInfoTest {

    @Test
    void tileUrlTakesTheTokenFromThePropertyBeforeTheEnvironment() {
        // surefire sets JAWG_ACCESS_TOKEN=env-token for this JVM
        System.setProperty("jawg.accesstoken", "prop-token");
        try {
            assertEquals("https://api.jawg.io/static?zoom=5&center=10,12&size=400x300&layer=jawg-dark&format=png"
                    + "&access-token=prop-token", new JAWGTileFactoryInfo().getTileUrl(10, 12, 5));
        } finally {
            // Cleared in finally so the second assertion and later tests see only the environment
            // token.
            System.clearProperty("jawg.accesstoken");
        }
        assertEquals("https://tiles.example/static?zoom=0&center=1,2&size=400x300&layer=jawg-dark&format=png"
                + "&access-token=env-token", new JAWGTileFactoryInfo("Dark", "https://tiles.example/static").getTileUrl(1, 2, 0));
    }
}
