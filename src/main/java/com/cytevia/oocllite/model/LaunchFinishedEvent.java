/*
 * Declares a class with no members; its instances carry no data.
 */
package com.cytevia.oocllite.model;

public class LaunchFinishedEvent {
}
