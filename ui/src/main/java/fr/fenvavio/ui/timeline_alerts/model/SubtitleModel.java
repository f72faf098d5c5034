/*
 * Holds one expected subtitle of a timeline element as a mutable bean: its language, whether it
 * appears in the check file, its alert level and its step, each keeping its Java default (false,
 * 0, null) until its setter is called.
 */
package fr.fenvavio.ui.timeline_alerts.model;

/**
 * One expected subtitle of a timeline element.
 */
public class SubtitleModel {

    private boolean inChk;
    /**
     * Stays 0 unless set; the parser test expects 0 for a subtitle whose level attribute is not a
     * number.
     */
    private int alertLevel;
    private String step;
    private String subtitleLanguage;

    public boolean isInChk() {
        return inChk;
    }

    public void setInChk(boolean inChk) {
        this.inChk = inChk;
    }

    public int getAlertLevel() {
        return alertLevel;
    }

    public void setAlertLevel(int alertLevel) {
        this.alertLevel = alertLevel;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public String getSubtitleLanguage() {
        return subtitleLanguage;
    }

    public void setSubtitleLanguage(String subtitleLanguage) {
        this.subtitleLanguage = subtitleLanguage;
    }
}
