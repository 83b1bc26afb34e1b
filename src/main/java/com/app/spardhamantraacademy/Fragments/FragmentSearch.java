/*
 * Declares an empty class with no members that extends nothing.
 */
package com.app.spardhamantraacademy.Fragments;

public class FragmentSearch {

}
