package fr.fenvavio.com.stockmanager;

import java.time.ZonedDateTime;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * This class represents all informations to handle an equipment.
 */
@XmlAccessorType(XmlAccessType.NONE)
public class EquipmentModel {


    public enum EquipmentType {
        notcategorised,
        camera,
        recorder,
        pack,
        television,
        lens,
        computer,
        hf,
        tripod,
        viewfinder,
        vehicle;

        /**
         * getName returns readable name for the type enum.
         *
         * @return String the name representing the type
         */
        public String getName() {
            switch (this) {
                case camera:
                    return "Camera";

                case recorder:
                    return "Magnéto";

                case pack:
                    return "Pack";

                case television:
                    return "Télévision";

                case lens:
                    return "Objectif";

                case computer:
                    return "Ordinateur";

                case hf:
                    return "Système HF";

                case tripod:
                    return "Tripod";

                case viewfinder:
                    return "Viseur";

                case vehicle:
                    return "Véhicule";

                // notcategorised shares the default branch. Any constant added without a case also
                // gets this label.
                case notcategorised:
                default:
                    return "Non catégorisé";
            }
        }

        /**
         * getIcon returns appropriate icon font for the type enum.
         *
         * @return String the icon font for the type
         */
        public String getIcon() {
            // Returns CSS class names for the icon font, not a glyph.
            switch (this) {
                case camera:
                    return "fa fa-video";

                case recorder:
                    return "fa fa-hdd-o";

                case pack:
                    return "fa fa-cube";

                case television:
                    return "fa fa-television";

                case computer:
                    return "fa fa-laptop";

                case hf:
                    return "fa fa-wifi";

                case tripod:
                    return "fa fa-angle-up";

                case vehicle:
                    return "fa fa-car";

                // lens and viewfinder have no icon of their own. They share the fallback with
                // notcategorised.
                case lens:
                case viewfinder:
                case notcategorised:
                default:
                    return "fa fa-question";
            }
        }
    }


    public enum EquipmentStatus {
        unknown,
        available,
        unavailable,
        problem,
        maintenance,
        hidden;

        /**
         * getName returns readable name for the status enum.
         *
         * @return String the name representing the status
         */
        public String getName() {
            switch (this) {
                case available:
                    return "Disponible";

                case unavailable:
                    return "Non disponible";

                case problem:
                    return "En panne";

                case maintenance:
                    return "Maintenance";

                case hidden:
                    return "Caché";

                case unknown:
                default:
                    return "Iconnu";
            }
        }

        /**
         * getIcon returns appropriate icon font for the status enum.
         *
         * @return String the icon font for the status
         */
        public String getIcon() {
            switch (this) {
                case available:
                    return "fa fa-check";

                case unavailable:
                    return "fa fa-sign-out";

                case problem:
                    return "fa fa-times";

                case maintenance:
                    return "fa fa-wrench";

                case hidden:
                    return "fa fa-eye-slash";

                // unknown and any status without a case share the question icon.
                case unknown:
                default:
                    return "fa fa-question";
            }
        }
    }


    /**
     * Under XmlAccessType.NONE only annotated members are bound, and this map is the only
     * annotated one here. The other fields are therefore not mapped through this class. A comment
     * put under an equal ZonedDateTime replaces the earlier one. The same instant in two zones
     * gives two keys, since equals also compares the zone. Iteration order is not chronological.
     * Null keys and null values are rejected.
     */
    @XmlElement(name = "comment")
    protected final ConcurrentMap<ZonedDateTime, CommentModel> comments = new ConcurrentHashMap<>();

    /**
     * Each new instance gets a random UUID. setUuid overwrites it.
     */
    protected UUID uuid = UUID.randomUUID();

    /**
     * On a fresh instance every field is non-null except consolidatedSessionUuid. The setters do
     * not check for null.
     */
    protected EquipmentType type            = EquipmentType.notcategorised;
    protected String        brand           = "";
    protected String        model           = "";
    protected String        name            = "";
    protected String        description     = "";
    /**
     * New equipment starts as unknown, not available.
     */
    protected EquipmentStatus status        = EquipmentStatus.unknown;
    protected String        serialNumber    = "";

    /**
     * null means no consolidated session is recorded.
     */
    protected UUID   consolidatedSessionUuid     = null;
    protected String consolidatedComment         = "";


    /**
     * Get the value of uuid
     *
     * @return the value of uuid
     */
    public UUID getUuid() {
        return uuid;
    }

    /**
     * Set the value of uuid
     *
     * @param uuid new value of uuid
     */
    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    /**
     * Get the value of type
     *
     * @return the value of type
     */
    public EquipmentType getType() {
        return type;
    }

    /**
     * Set the value of type
     *
     * @param type new value of type
     */
    public void setType(EquipmentType type) {
        this.type = type;
    }

    /**
     * Get the value of brand
     *
     * @return the value of brand
     */
    public String getBrand() {
        return brand;
    }

    /**
     * Set the value of brand
     *
     * @param brand new value of brand
     */
    public void setBrand(String brand) {
        this.brand = brand;
    }

    /**
     * Get the value of model
     *
     * @return the value of model
     */
    public String getModel() {
        return model;
    }

    /**
     * Set the value of model
     *
     * @param model new value of model
     */
    public void setModel(String model) {
        this.model = model;
    }

    /**
     * Get the value of name
     *
     * @return the value of name
     */
    public String getName() {
        return name;
    }

    /**
     * Set the value of name
     *
     * @param name new value of name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Get the value of status
     *
     * @return the value of status
     */
    public EquipmentStatus getStatus() {
        return status;
    }

    /**
     * Set the value of status
     *
     * @param status new value of status
     */
    public void setStatus(EquipmentStatus status) {
        this.status = status;
    }

    /**
     * Get the value of consolidatedComment
     *
     * @return the value of consolidatedComment
     */
    public String getConsolidatedComment() {
        return consolidatedComment;
    }

    /**
     * Set the value of consolidatedComment
     *
     * @param consolidatedComment new value of consolidatedComment
     */
    public void setConsolidatedComment(String consolidatedComment) {
        this.consolidatedComment = consolidatedComment;
    }

    /**
     * Get the value of comments
     *
     * @return the value of comments
     */
    public ConcurrentMap<ZonedDateTime, CommentModel> getComments() {
        // Returns the live map, not a copy. Changes made by callers go straight into this
        // equipment.
        return comments;
    }

    /**
     * Get the value of description
     *
     * @return the value of description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Set the value of description
     *
     * @param description new value of description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Get the value of consolidatedSessionUuid
     *
     * @return the value of consolidatedSessionUuid
     */
    public UUID getConsolidatedSessionUuid() {
        return consolidatedSessionUuid;
    }

    /**
     * Set the value of consolidatedSessionUuid
     *
     * @param consolidatedSessionUuid new value of consolidatedSessionUuid
     */
    public void setConsolidatedSessionUuid(UUID consolidatedSessionUuid) {
        this.consolidatedSessionUuid = consolidatedSessionUuid;
    }

    /**
     * Get the value of serialNumber
     *
     * @return the value of serialNumber
     */
    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Set the value of serialNumber
     *
     * @param serialNumber new value of serialNumber
     */
    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

}
