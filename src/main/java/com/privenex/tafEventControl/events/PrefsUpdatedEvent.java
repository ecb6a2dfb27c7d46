package com.privenex.tafEventControl.events;

/**
 * Posted sticky when the settings screen is left after a change.
 */
public class PrefsUpdatedEvent {
}
