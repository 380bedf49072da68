package com.fenvolia.autoapps;

/**
 * Posted on the EventBus when the full version gets unlocked.
 */
public class FullVersionUnlockedEvent {
}
