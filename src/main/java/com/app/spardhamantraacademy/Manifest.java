/*
 * Holds the app's C2D_MESSAGE permission name as a string constant for use in code.
 */
package com.app.spardhamantraacademy;

final public class Manifest {
    final public static class permission {
        public static final java.lang.String C2D_MESSAGE = "com.app.spardhamantraacademy.permission.C2D_MESSAGE";
    }
}
