package fr.fenvavio.com.stockmanager;

import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * This class represents all informations to handle a person.
 */
@XmlAccessorType(XmlAccessType.NONE)
public class PersonModel {

    public enum PersonStatus {
        active,
        inactive;

        /**
         * getName returns readable name for the status enum.
         *
         * @return String the name representing the status
         */
        public String getName() {
            switch (this) {
                case active:
                    return "Actif";

                case inactive:
                    return "Inactif";

                // Reached only by a constant added without its own case.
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
                case active:
                    return "fa fa-check";

                case inactive:
                    return "fa fa-eye-slash";

                // Same fallback as getName: only an added constant without a case gets this icon.
                default:
                    return "fa fa-question";
            }
        }

    }


    /**
     * The class uses XmlAccessType.NONE and no member is annotated, so none of these fields is
     * bound by JAXB through this class.
     */
    protected String name = "";

    /**
     * Random per instance. setUuid overwrites it.
     */
    protected UUID uuid = UUID.randomUUID();

    /**
     * Empty string, not null, until set. setCardId accepts null without checking.
     */
    protected String cardId = "";

    /**
     * A new person starts inactive until the status is set.
     */
    protected PersonStatus status = PersonStatus.inactive;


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
     * Get the value of cardId
     *
     * @return the value of cardId
     */
    public String getCardId() {
        return cardId;
    }

    /**
     * Set the value of cardId
     *
     * @param cardId new value of cardId
     */
    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    /**
     * Get the value of status
     *
     * @return the value of status
     */
    public PersonStatus getStatus() {
        return status;
    }

    /**
     * Set the value of status
     *
     * @param status new value of status
     */
    public void setStatus(PersonStatus status) {
        this.status = status;
    }

}
