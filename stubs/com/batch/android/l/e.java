package com.batch.android.l;

/**
 * Replacement written from d's calls: the type of an in-app module; UI infos are kept per type
 * as well as per module.
 */
public enum e {
    ALERT,
    LANDING
}
