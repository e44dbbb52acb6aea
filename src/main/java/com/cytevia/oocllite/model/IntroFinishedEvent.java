/*
 * Empty marker event; MainActivity answers it by opening the agreement screen.
 */
package com.cytevia.oocllite.model;

public class IntroFinishedEvent {
}
