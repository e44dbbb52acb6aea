/*
 * Carries no data; the event's type alone is the message posted.
 */
package com.cytevia.oocllite.event;

public class LoginFinishedEvent {
}
