package fr.fenvavio.ui.models.richobject;

import java.util.List;

/**
 * A service of a rich object group and its elements, in document order.
 */
public class RichObjectServiceModel {

    private final String id;
    private final List<RichObjectElementModel> elements;

    public RichObjectServiceModel(String id, List<RichObjectElementModel> elements) {
        this.id = id;
        this.elements = elements;
    }

    public String getId() {
        return id;
    }

    public List<RichObjectElementModel> getElements() {
        return elements;
    }
}
