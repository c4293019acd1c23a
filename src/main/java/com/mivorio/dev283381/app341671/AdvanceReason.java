/*
 * AudioService passes MANUAL for its NEXT action and AUTOMATIC when a track completes.
 */
package com.mivorio.dev283381.app341671;

/** Why a playlist moves to another track: a user's request or the end of a track. */
enum AdvanceReason {
    MANUAL, AUTOMATIC
}
