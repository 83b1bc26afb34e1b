/*
 * One test question as recorded for an attempt: test, attempt and question ids, the question text,
 * five options, answer_given, answer, test date and answer count. Each field carries a Gson
 * SerializedName with a snake_case key, while fields use camelCase and accessors use the
 * snake_case names.
 */
package com.app.spardhamantraacademy.Model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TestDataResult implements Serializable{

    /**
     * Gson reads and writes this field under the key test_id, so renaming the Java field does not
     * change the JSON key, but editing the annotation does.
     */
    @SerializedName("test_id")
    String testId;

    @SerializedName("attempt_id")
    String attemptId;

    @SerializedName("question_id")
    String questionId;

    @SerializedName("question")
    String question;

    /**
     * Exactly five option slots exist; when Gson parses a question whose JSON lacks some option
     * keys, those fields stay null, so display code must allow null options.
     */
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

    /**
     * Holds the answer_given value, separate from answer below; comparing the two is left to
     * callers.
     */
    @SerializedName("answer_given")
    String answerGiven;

    @SerializedName("answer")
    String answer;

    @SerializedName("test_date")
    String testDate;

    /**
     * A string, so numeric use needs parsing.
     */
    @SerializedName("answer_count")
    String answerCount;


    public String getAnswer() {
        return answer;
    }

    /**
     * Accessor names follow the JSON keys, for example getAnswer_count for answer_count, not the
     * field names.
     */
    public String getAnswer_count() {
        return answerCount;
    }

    public String getAnswer_given() {
        return answerGiven;
    }

    public String getAttempt_id() {
        return attemptId;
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

    public String getQuestion() {
        return question;
    }

    public String getQuestion_id() {
        return questionId;
    }

    public String getTest_date() {
        return testDate;
    }

    public String getTest_id() {
        return testId;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setAnswer_count(String answer_count) {
        this.answerCount = answer_count;
    }

    public void setAnswer_given(String answer_given) {
        this.answerGiven = answer_given;
    }

    public void setAttempt_id(String attempt_id) {
        this.attemptId = attempt_id;
    }

    public void setOption1(String option1) {
        this.option1 = option1;
    }

    public void setOption2(String option2) {
        this.option2 = option2;
    }

    public void setOption3(String option3) {
        this.option3 = option3;
    }

    public void setOption4(String option4) {
        this.option4 = option4;
    }

    public void setOption5(String option5) {
        this.option5 = option5;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setQuestion_id(String question_id) {
        this.questionId = question_id;
    }

    public void setTest_date(String test_date) {
        this.testDate = test_date;
    }

    public void setTest_id(String test_id) {
        this.testId = test_id;
    }
}
