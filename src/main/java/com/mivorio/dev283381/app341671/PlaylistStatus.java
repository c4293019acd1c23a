/*
 * Load and expand each have running, done, error and cancelled values. Save has only running, done
 * and error values.
 */
package com.mivorio.dev283381.app341671;

/**
 * Progress of a playlist manager's LOAD, EXPAND and SAVE work, stored by name in its preferences.
 */
enum PlaylistStatus {
    UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING, SAVING, SAVED, ERROR_SAVING
}
