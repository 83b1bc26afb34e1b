/*
 * Response shape with public fields for course details, status, error, message and dates. It also
 * holds a list of subjects, each with syllabus, assignment, tests and handouts entries, and a data
 * list of image, title, description and date items.
 */
package com.app.spardhamantraacademy.Model;

import java.util.List;

public class GeneralVO {

    public String course_id;
    public String course_name;
    public String course_desc;
    public String course_price;
    public String Course_img;
    public List<CourseVO> subjects;
    public String Status;
    public String Expiry_Date;
    public String ErrorCode;
    public String Message;
    public String Subscription_Date;
    public List<MiscellaneousInfo> data;

    /**
     * A non-static inner class, so building an instance in Java needs an enclosing GeneralVO.
     */
    public class MiscellaneousInfo
    {
        public String ImgPath;
        public String Title;
        public String Description;
        public String date;
    }

    public class CourseVO {
        public String subject_id;
        public String subject_name;
        public String syllabus;
        public String assignment;
        public String tests;
        public String handouts;
    }


}
