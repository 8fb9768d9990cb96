package com.evrinex.base;

/**
 * Lifecycle steps that {@link BaseActivity} publishes through its lifecycleSubject, so requests
 * bound to an activity can stop when it reaches DESTROY.
 */
public enum ActivityLifeCycleEvent {
    CREATE,
    START,
    RESUME,
    PAUSE,
    STOP,
    DESTROY
}
