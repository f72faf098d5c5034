package fr.fenvavio.com.stockmanager;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

/**
 * This class represents all informations to handle an equipment's comment.
 */
public class CommentModel {

    /**
     * Unlike the other models, this field has no default. It stays null until setUuidSession is
     * called.
     */
    protected UUID uuidSession;


    public enum CommentType {
        comment,
        problem,
        acknowledge,
        maintenance,
        resolved;

        /**
         * getName returns readable name for the type enum.
         *
         * @return String the name representing the type
         */
        public String getName() {
            switch (this) {
                case comment:
                    return "Commentaire";

                case problem:
                    return "Probléme";

                case acknowledge:
                    return "Pris en compte";

                case maintenance:
                    return "Maintenance";

                case resolved:
                    return "Résolu";
            }

            // The compiler needs this return because the switch has no default branch. It is
            // reached only if a constant is added without a case above.
            return "?";
        }

        /**
         * getIcon returns appropriate icon font for the type enum.
         *
         * @return String the icon font for the type
         */
        public String getIcon() {
            switch (this) {
                case comment:
                    return "";

                case problem:
                    return "";

                case acknowledge:
                    return "";

                case maintenance:
                    return "";

                case resolved:
                    return "";
            }

            return "";
        }

    }


    /**
     * Defaults to the moment of construction. setDatetime replaces it.
     */
    protected ZonedDateTime datetime = ZonedDateTime.now();
    protected CommentType type       = CommentType.comment;
    /**
     * The text fields start as empty strings, not null. The setters accept null without checking.
     */
    protected String       comment   = "";
    protected String       extracomment   = "";


    /**
     * Get the value of extracomment
     *
     * @return the value of extracomment
     */
    public String getExtracomment() {
        return extracomment;
    }

    /**
     * Set the value of extracomment
     *
     * @param extracomment new value of extracomment
     */
    public void setExtracomment(String extracomment) {
        this.extracomment = extracomment;
    }

    /**
     * Get the value of uuidSession
     *
     * @return the value of uuidSession
     */
    public UUID getUuidSession() {
        return uuidSession;
    }

    /**
     * Set the value of uuidSession
     *
     * @param uuidSession new value of uuidSession
     */
    public void setUuidSession(UUID uuidSession) {
        this.uuidSession = uuidSession;
    }

    /**
     * Get the value of datetime
     *
     * @return the value of datetime
     */
    public ZonedDateTime getDatetime() {
        return datetime;
    }

    /**
     * Get the formatted datetime string
     *
     * @return the datetime in readable format
     */
    public String getDateString() {
        // The date is formatted in the zone stored in datetime, with no seconds and no zone shown.
        // Two comments made in the same minute therefore print the same. A null datetime makes
        // format throw.
        return DateTimeFormatter.ofPattern("dd/MM/yyyy - HH:mm").format(datetime);
    }

    /**
     * Set the value of datetime
     *
     * @param datetime new value of datetime
     */
    public void setDatetime(ZonedDateTime datetime) {
        this.datetime = datetime;
    }

    /**
     * Get the value of type
     *
     * @return the value of type
     */
    public CommentType getType() {
        return type;
    }

    /**
     * Set the value of type
     *
     * @param type new value of type
     */
    public void setType(CommentType type) {
        this.type = type;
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

}
