/*
 * Holds no state; subscribers react to its type, not to any content.
 */
package com.cytevia.oocllite.event;

public class SignOutEvent {
}
