package fr.fenvavio.ui.models.richobject;

import java.util.Map;

/**
 * An element of a rich object service: its property values by property id.
 */
public class RichObjectElementModel {

    private final Map<String, String> properties;

    public RichObjectElementModel(Map<String, String> properties) {
        this.properties = properties;
    }

    public Map<String, String> getProperties() {
        return properties;
    }
}
