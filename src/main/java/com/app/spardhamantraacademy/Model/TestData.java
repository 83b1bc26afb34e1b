package com.app.spardhamantraacademy.Model;

/**
 * One question of a test as TestActivity reads it from "Test/GetTestQuestions": question_id,
 * question and option1 to option5, under the names TestDataResult gives them; the answer fields
 * stay empty until the test is graded.
 */
public class TestData extends TestDataResult {
}
