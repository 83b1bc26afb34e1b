/*
 * Same top-level fields and data items as GeneralVO. Only the subject type differs: it carries
 * interviews, downloads, latest_news and current_affairs in place of syllabus, assignment, tests
 * and handouts.
 */
package com.app.spardhamantraacademy.Model;

import java.util.List;

public class GeneralVOTestimonials {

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
        public String interviews;
        public String downloads;
        public String latest_news;
        public String current_affairs;
    }


}
