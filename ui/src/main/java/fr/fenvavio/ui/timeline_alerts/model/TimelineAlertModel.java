/*
 * Holds one timeline element for the alerts view, with most values fixed at construction and only
 * the check-file flag and the subtitle set open to change afterwards. The subtitle set keeps
 * insertion order, so readers get subtitles in the order they were added. SubtitleModel does not
 * override equals or hashCode, so the set compares by identity and two subtitles with equal fields
 * are both kept.
 */
package fr.fenvavio.ui.timeline_alerts.model;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * One element of the timeline with its alert state and its expected subtitles, kept in the order
 * of the document.
 */
public class TimelineAlertModel {

    private final int workflowIndex;
    /**
     * In the parser test this holds the material id and title joined as "M1: News".
     */
    private final String material;
    private final String channelId;
    private final String type;
    private final int level;
    private final Date startDate;
    private final String status;
    /**
     * The parser test expects "UNKNOWN" here when the element has no start mode attribute.
     */
    private final String startMode;
    private final boolean fileIsMissing;
    private final boolean subtitleIsMissing;
    /**
     * The only non-final scalar; false until setChkFileFound is called, which the parser test
     * shows happening when expectedSubtitles carries chkFileFound true.
     */
    private boolean chkFileFound;
    /**
     * Created here and never replaced; getSubtitleSet hands out this live set, so subtitles are
     * added through it.
     */
    private final Set<SubtitleModel> subtitleSet = new LinkedHashSet<>();

    public TimelineAlertModel(int workflowIndex, String material, String channelId, String type, int level,
            Date startDate, String status, String startMode, boolean fileIsMissing, boolean subtitleIsMissing) {
        this.workflowIndex = workflowIndex;
        this.material = material;
        this.channelId = channelId;
        this.type = type;
        this.level = level;
        this.startDate = startDate;
        this.status = status;
        this.startMode = startMode;
        this.fileIsMissing = fileIsMissing;
        this.subtitleIsMissing = subtitleIsMissing;
    }

    public int getWorkflowIndex() {
        return workflowIndex;
    }

    public String getMaterial() {
        return material;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getType() {
        return type;
    }

    public int getLevel() {
        return level;
    }

    public Date getStartDate() {
        return startDate;
    }

    public String getStatus() {
        return status;
    }

    public String getStartMode() {
        return startMode;
    }

    public boolean isFileIsMissing() {
        return fileIsMissing;
    }

    public boolean isSubtitleIsMissing() {
        return subtitleIsMissing;
    }

    public boolean isChkFileFound() {
        return chkFileFound;
    }

    public void setChkFileFound(boolean chkFileFound) {
        this.chkFileFound = chkFileFound;
    }

    public Set<SubtitleModel> getSubtitleSet() {
        return subtitleSet;
    }
}
