/*
 * Serializable record for one video, filled by Gson from each element of the data array in the
 * video-list reply. Gson matches JSON keys to these public field names. It holds ids, name,
 * description, duration, difficulty, thumbnail and file names, view counts, user type, favourite
 * flag, view date and time, and subject name and type, all as strings.
 */
package com.app.spardhamantraacademy.Model;

import java.io.Serializable;

public class VideoData implements Serializable {


    /**
     * Field names act as the JSON keys for Gson, so renaming any public field here stops that key
     * from being filled.
     */
    public String video_id;


    public String video_name;
    public String vid_desc;


    /**
     * Duration, views and dates are plain strings as sent; nothing here parses them or checks
     * their format.
     */
    public String vid_duration;
    public String difficulty_level;
    public String thumbnail_name;

    public String file_name;
    public String user_views;
    public String total_views;

    public String usertype;
    /**
     * A string flag whose accepted spellings come from the server.
     */
    public String isfavourite;
    public String view_date;


    public String subject_name;


    public String subject_type;

    public String view_time;


    /**
     * Accessor names differ from the fields in two places: getDiff_level and setDiff_level use
     * difficulty_level, and getV_id and setV_id use video_id.
     */
    public String getDiff_level() {
        return difficulty_level;
    }

    public String getFile_name() {
        return file_name;
    }


    public String getIsfavourite() {
        return isfavourite;
    }


    public String getSubject_name() {
        return subject_name;
    }



    public String getSubject_type() {
        return subject_type;
    }


    public String getThumbnail_name() {
        return thumbnail_name;
    }

    public String getTotal_views() {
        return total_views;
    }

    public String getUser_views() {
        return user_views;
    }

    public String getUsertype() {
        return usertype;
    }

    /**
     * Reads video_id; Gson fills the field directly and ignores this accessor name.
     */
    public String getV_id() {
        return video_id;
    }

    public String getVid_desc() {
        return vid_desc;
    }

    public String getVid_duration() {
        return vid_duration;
    }

    public String getVideo_name() {
        return video_name;
    }

    public String getView_date() {
        return view_date;
    }

    public String getView_time() {
        return view_time;
    }


    public void setDiff_level(String diff_level) {
        this.difficulty_level = diff_level;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }



    public void setIsfavourite(String isfavourite) {
        this.isfavourite = isfavourite;
    }


    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }


    public void setSubject_type(String subject_type) {
        this.subject_type = subject_type;
    }



    public void setThumbnail_name(String thumbnail_name) {
        this.thumbnail_name = thumbnail_name;
    }

    public void setTotal_views(String total_views) {
        this.total_views = total_views;
    }

    public void setUser_views(String user_views) {
        this.user_views = user_views;
    }

    public void setUsertype(String usertype) {
        this.usertype = usertype;
    }

    public void setV_id(String v_id) {
        this.video_id = v_id;
    }

    public void setVid_desc(String vid_desc) {
        this.vid_desc = vid_desc;
    }

    public void setVid_duration(String vid_duration) {
        this.vid_duration = vid_duration;
    }

    public void setVideo_name(String video_name) {
        this.video_name = video_name;
    }

    public void setView_date(String view_date) {
        this.view_date = view_date;
    }

    public void setView_time(String view_time) {
        this.view_time = view_time;
    }


}
