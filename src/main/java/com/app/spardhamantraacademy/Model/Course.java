/*
 * Serializable course record holding two separate sets of fields: private camelCase fields reached
 * through getters and setters, and public snake_case fields read and written directly.
 */
package com.app.spardhamantraacademy.Model;

import java.io.Serializable;

public class Course implements Serializable {



    private String courseId;
    private String courseTitle;
    private String courseLogo;
    private String courseDescription;
    private String isFav;
    private String type;
    /**
     * Public, and also reachable through getStatus and setStatus.
     */
    public String status;

    /**
     * These are separate from the private fields above. For example, setCourseId writes courseId,
     * not course_id, so a value set one way is not seen the other way. Of these public fields,
     * only course_type has accessors.
     */
    public String course_id;
    public String course_name;
    public String course_desc;
    public String logo;
    public String course_type;

    public String getCourseDescription() {
        return courseDescription;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCourseLogo() {
        return courseLogo;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public String getCourse_type() {
        return course_type;
    }

    public String getIsFav() {
        return isFav;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public void setCourseDescription(String courseDescription) {
        this.courseDescription = courseDescription;
    }

    public void setCourseId(String course_Id) {
        this.courseId = course_Id;
    }

    public void setCourseLogo(String courseLogo) {
        this.courseLogo = courseLogo;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    public void setCourse_type(String course_type) {
        this.course_type = course_type;
    }

    public void setIsFav(String isFav) {
        this.isFav = isFav;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

}
