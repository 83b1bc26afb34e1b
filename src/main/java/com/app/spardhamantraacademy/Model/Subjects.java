/*
 * One subject record holding id, name, description, logo, video count, total time, type and
 * status, all strings with getters and setters. It does not implement Serializable, unlike Course
 * and VideoData, so it cannot be passed through a Bundle or Intent as a Serializable extra.
 */
package com.app.spardhamantraacademy.Model;

public class Subjects {

    private String subject_id;
    private String subject_name;
    private String subject_desc;
    private String subject_logo;
    /**
     * Counts and times are stored as strings, so any arithmetic needs parsing first and has to
     * cope with non-numeric or empty values.
     */
    private String total_videos;
    private String total_time;
    private String subject_type;
    /**
     * Compared by the caller as text; no allowed values are enforced here.
     */
    private String status;

    public String getStatus() {
        return status;
    }

    public String getSubject_desc() {
        return subject_desc;
    }

    public String getSubject_id() {
        return subject_id;
    }

    public String getSubject_logo() {
        return subject_logo;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public String getSubject_type() {
        return subject_type;
    }

    public String getTotal_time() {
        return total_time;
    }

    public String getTotal_videos() {
        return total_videos;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubject_desc(String subject_desc) {
        this.subject_desc = subject_desc;
    }

    public void setSubject_id(String subject_id) {
        this.subject_id = subject_id;
    }

    public void setSubject_logo(String subject_logo) {
        this.subject_logo = subject_logo;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }

    public void setSubject_type(String subject_type) {
        this.subject_type = subject_type;
    }

    public void setTotal_time(String total_time) {
        this.total_time = total_time;
    }

    public void setTotal_videos(String total_videos) {
        this.total_videos = total_videos;
    }
}
