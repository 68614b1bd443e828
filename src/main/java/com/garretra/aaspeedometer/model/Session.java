package com.garretra.aaspeedometer.model;

/**
 * A recorded session. The name is the date range "start-end" (column sessionName); the title is
 * "Untitled" or the user's description (column sessionTitle).
 */
public class Session {
    private int id;
    private String sessionName;
    private String sessionTitle;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    public void setSessionTitle(String sessionTitle) {
        this.sessionTitle = sessionTitle;
    }

    /**
     * The date range, "MM/dd/yyyy HH:mm:ss-MM/dd/yyyy HH:mm:ss".
     */
    public String getDateTimeInfo() {
        // The same field as getName(): both return the sessionName column.
        return sessionName;
    }

    public String getName() {
        return sessionName;
    }

    public String getTitle() {
        return sessionTitle;
    }

    /**
     * The same field as getTitle(); it is written through setSessionTitle.
     */
    public String getDescription() {
        return sessionTitle;
    }
}
