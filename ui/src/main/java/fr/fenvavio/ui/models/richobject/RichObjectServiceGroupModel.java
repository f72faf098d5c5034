package fr.fenvavio.ui.models.richobject;

import java.util.Map;

/**
 * A rich object service group: its id, its type and its services by id.
 */
public class RichObjectServiceGroupModel {

    private String id;
    private String type;
    private Map<String, RichObjectServiceModel> serviceMap;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Map<String, RichObjectServiceModel> getServiceMap() {
        return serviceMap;
    }

    public void setServiceMap(Map<String, RichObjectServiceModel> serviceMap) {
        this.serviceMap = serviceMap;
    }
}
