/*
 * Plain constants only, with no fields or methods, so values compare by identity.
 */
package com.mivorio.dev283381.app341671;

/** State of a playlist file read or write. */
enum TaskState {
    PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
