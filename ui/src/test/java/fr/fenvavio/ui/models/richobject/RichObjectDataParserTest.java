/*
 * Tests the parser that turns rich object XML into a service group model: the group id and type
 * come from serviceGroup, each service is keyed by its id, and its elements keep document order
 * with their property id and value pairs. Empty input gives a model with nothing set rather than
 * an exception.
 */
package fr.fenvavio.ui.models.richobject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class RichObjectDataParserTest {

    @Test
    void parsesServicesAndTheirElementProperties() throws Exception {
        RichObjectServiceGroupModel group = new RichObjectDataParser().parse(
                "<richObject><serviceGroup id=\"g1\" type=\"news\">"
                + "<service id=\"s1\"><element><property id=\"title\" value=\"A\"/><property id=\"lang\" value=\"fr\"/></element>"
                + "<element><property id=\"title\" value=\"B\"/></element></service>"
                + "<service id=\"s2\"/></serviceGroup></richObject>");

        assertEquals("g1", group.getId());
        assertEquals("news", group.getType());
        // Both services are kept, including s2, which has no elements.
        assertEquals(2, group.getServiceMap().size());
        List<RichObjectElementModel> elements = group.getServiceMap().get("s1").getElements();
        assertEquals(Map.of("title", "A", "lang", "fr"), elements.get(0).getProperties());
        assertEquals(Map.of("title", "B"), elements.get(1).getProperties());
        // A service without elements gets an empty list, not null.
        assertEquals(List.of(), group.getServiceMap().get("s2").getElements());
    }

    @Test
    void emptyInputGivesAnEmptyModel() throws Exception {
        RichObjectServiceGroupModel group = new RichObjectDataParser().parse("");
        // Empty text yields a fresh model whose fields all stay null, the service map included.
        assertNull(group.getId());
        assertNull(group.getServiceMap());
    }
}
