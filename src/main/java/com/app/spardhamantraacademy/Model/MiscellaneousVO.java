/*
 * Holds only a Status string, with a capitalised key name.
 */
package com.app.spardhamantraacademy.Model;

public class MiscellaneousVO {
    public String Status;
}
