/*
 * Empty marker type whose class alone identifies the posted event.
 */
package com.cytevia.oocllite.event;

public class LoginSuccessEvent {
}
