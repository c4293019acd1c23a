/*
 * Declares one readiness query, isReady, for the classes that implement it.
 */
package com.mivorio.dev283381.app341671;

public interface Checkable {
    boolean isReady();
}
