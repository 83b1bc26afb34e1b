/*
 * Declares TestAttemptActivity with no members; TestActivity names it as an Intent target.
 */
package com.app.spardhamantraacademy.activities;

public class TestAttemptActivity {
}
