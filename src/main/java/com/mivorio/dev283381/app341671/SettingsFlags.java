/*
 * Both switches are fixed to true, so code that tests them always takes the enabled path.
 */
package com.mivorio.dev283381.app341671;

/** Switches for the cache sync tasks of the radio screens. */
final class SettingsFlags {
    private SettingsFlags() {
    }

    /** Cached flags are kept only for files that are still on disk. */
    static boolean shouldVerifyCachedFiles() {
        return true;
    }

    /** Downloads left queued are started again. */
    static boolean shouldResumeQueued() {
        return true;
    }
}
