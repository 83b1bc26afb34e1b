/*
 * Declares an interface in the activities package that has no members.
 */
package com.app.spardhamantraacademy.activities;

public interface AddressSelction {
}
