/*
 * Entry for a home-screen feature with an int drawable value, a display name and an int id.
 * Package-private fields let code in the same package skip the accessors.
 */
package com.app.spardhamantraacademy.Model;

public class HomeAdditionalFeature {
    int drawables;
    String name;
    int id;

    public int getDrawables() {
        return drawables;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setDrawables(int drawables) {
        this.drawables = drawables;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
