package fr.fenvavio.com.stockmanager;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.xml.bind.annotation.XmlElement;

/**
 * This class represents all informations to handle a session.
 * A session is a time slot during which some equipment is taken or put by someone.
 */
public class SessionModel {

    public enum SessionType {
        notspecified,
        removal,
        deposit,
        administration;

        /**
         * getName returns readable name for the type enum.
         *
         * @return String the name representing the type
         */
        public String getName() {
            // notspecified shares the default branch. A constant added without a case also reads
            // as unknown.
            switch (this) {
                case removal:
                    return "Enlèvement matériel";

                case deposit:
                    return "Retour matériel";

                case administration:
                    return "Administration";

                case notspecified:
                default:
                    return "Inconnu";
            }
        }

        /**
         * getIcon returns appropriate icon font for the type enum.
         *
         * @return String the icon font for the type
         */
        public String getIcon() {
            switch (this) {
                case removal:
                    return "fa fa-upload";

                case deposit:
                    return "fa fa-download";

                case administration:
                    return "fa fa-asterisk";

                case notspecified:
                default:
                    return "fa fa-question";
            }
        }
    }


    /*
        Equipment UUIDs keyed by time; the same equipment may appear under several keys,
        so the map size is not the number of distinct items.
    */
    @XmlElement(name="equipment")
    protected final ConcurrentMap<ZonedDateTime, UUID> equipments  = new ConcurrentHashMap<>();

    /**
     * Holds a UUID, not a PersonModel. It stays null until setPerson is called.
     */
    protected UUID          person  = null;

    protected ZonedDateTime start       = ZonedDateTime.now();
    /**
     * start and end each call now() on their own, so end can be a few nanoseconds after start.
     * Nothing here keeps end at or after start.
     */
    protected ZonedDateTime end         = ZonedDateTime.now();
    protected UUID          uuid        = UUID.randomUUID();
    protected String        location    = "";
    protected String        comment     = "";
    protected SessionType   type        = SessionType.notspecified;

    /**
     * null until setEvent is called, so callers must check before use.
     */
    protected EventModel event = null;

	
	/**
     * Get the value of start
     *
     * @return the value of start
     */
    public ZonedDateTime getStart() {
        return start;
    }

    /**
     * Get the formatted start string
     *
     * @return the start formatted string
     */
    public String getStartString() {
        // Formats in start's own zone, without seconds. A null start makes format throw.
        return DateTimeFormatter.ofPattern("dd/MM/yyyy - HH:mm").format(start);
    }

    /**
     * Get the start date in seconds
     *
     * @return the start date in seconds
     */
    public long getStartTimeStamp() {
        // Whole seconds since the epoch, the same for one instant in any zone. The fraction is
        // dropped, so 1.1 s and 1.9 s past a given second both give that second.
        return start.toEpochSecond();
    }

    /**
     * Set the value of start
     *
     * @param start new value of start
     */
    public void setStart(ZonedDateTime start) {
        this.start = start;
    }

    /**
     * Get the value of end
     *
     * @return the value of end
     */
    public ZonedDateTime getEnd() {
        return end;
    }

    /**
     * Get the formatted end string
     *
     * @return the end formatted string
     */
    public String getEndString() {
        // Same pattern as getStartString, applied in end's own zone.
        return DateTimeFormatter.ofPattern("dd/MM/yyyy - HH:mm").format(end);
    }

    /**
     * Get the end date in seconds
     *
     * @return the end date in seconds
     */
    public long getEndTimeStamp() {
        return end.toEpochSecond();
    }

    /**
     * Set the value of end
     *
     * @param end new value of end
     */
    public void setEnd(ZonedDateTime end) {
        this.end = end;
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
     * Get the value of location
     *
     * @return the value of location
     */
    public String getLocation() {
        return location;
    }

    /**
     * Set the value of location
     *
     * @param location new value of location
     */
    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Get the value of comment
     *
     * @return the value of comment
     */
    public String getComment() {
        return comment;
    }

    /**
     * Set the value of comment
     *
     * @param comment new value of comment
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Get the value of type
     *
     * @return the value of type
     */
    public SessionType getType() {
        return type;
    }

    /**
     * Set the value of type
     *
     * @param type new value of type
     */
    public void setType(SessionType type) {
        this.type = type;
    }

    /**
     * @return the equipments
     */
    public ConcurrentMap<ZonedDateTime, UUID> getEquipments() {
        // Returns the live map, not a copy. Entries added by callers change this session directly.
        return equipments;
    }


    /**
     * @return the person
     */
    public UUID getPerson() {
        return person;
    }

    /**
     * @param person the person to set
     */
    public void setPerson(UUID person) {
        this.person = person;
    }

    /**
     * @return the event
     */
    public EventModel getEvent() {
        return event;
    }

    /**
     * @param event the event to set
     */
    public void setEvent(EventModel event) {
        this.event = event;
    }
}
