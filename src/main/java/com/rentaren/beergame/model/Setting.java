/*
 * Abstract base for one entry in a settings list. Each entry holds a title, an optional summary, a
 * section-header flag and a visibility flag. Subclasses can override onClickFunction to react to
 * clicks.
 */
package com.rentaren.beergame.model;

public abstract class Setting {
    private String title;
    private String summary;
    private boolean isSection = false;
    /**
     * Starts true, so every setting is shown until setVisibale(false) is called.
     */
    private boolean visibale = true;

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setSection(boolean section) {
        isSection = section;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSection() {
        return isSection;
    }

    /**
     * Used for section headers and leaves summary null.
     */
    public Setting(boolean isSection, String title) {
        this.isSection = isSection;
        this.title = title;
    }

    public Setting(String title, String summary) {
        this.isSection = false;
        this.title = title;
        this.summary = summary;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Empty by default.
     */
    public void onClickFunction() {
    }

    public boolean isVisibale() {
        return visibale;
    }

    public void setVisibale(boolean visibale) {
        this.visibale = visibale;
    }
}
