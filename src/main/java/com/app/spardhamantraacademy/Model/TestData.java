package com.app.spardhamantraacademy.Model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One question of a test as TestActivity reads it from "Test/GetTestQuestions"; options a question
 * does not have come as empty strings.
 */
public class TestData implements Serializable {

    @SerializedName("question_id")
    String questionId;

    @SerializedName("question")
    String question;

    @SerializedName("option1")
    String option1;

    @SerializedName("option2")
    String option2;

    @SerializedName("option3")
    String option3;

    @SerializedName("option4")
    String option4;

    @SerializedName("option5")
    String option5;

    public String getQuestion_id() {
        return questionId;
    }

    public String getQuestion() {
        return question;
    }

    public String getOption1() {
        return option1;
    }

    public String getOption2() {
        return option2;
    }

    public String getOption3() {
        return option3;
    }

    public String getOption4() {
        return option4;
    }

    public String getOption5() {
        return option5;
    }
}
