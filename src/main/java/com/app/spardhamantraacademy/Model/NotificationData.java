/*
 * One notification record: id, title, description, sent date and sender, all strings with plain
 * accessors.
 */
package com.app.spardhamantraacademy.Model;

public class NotificationData {

    private String not_id;
    private String notification_title;
    private String notification_desc;
    /**
     * Kept as an unparsed string, so any date formatting or sorting falls to the caller.
     */
    private String sent_date;
    private String sent_by;

    public String getNot_id() {
        return not_id;
    }

    public String getNotification_desc() {
        return notification_desc;
    }

    public String getNotification_title() {
        return notification_title;
    }

    public String getSent_by() {
        return sent_by;
    }

    public String getSent_date() {
        return sent_date;
    }

    public void setNot_id(String not_id) {
        this.not_id = not_id;
    }

    public void setNotification_desc(String notification_desc) {
        this.notification_desc = notification_desc;
    }

    public void setNotification_title(String notification_title) {
        this.notification_title = notification_title;
    }

    public void setSent_by(String sent_by) {
        this.sent_by = sent_by;
    }

    public void setSent_date(String sent_date) {
        this.sent_date = sent_date;
    }
}
