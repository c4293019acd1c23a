/*
 * Declares an empty final class with no declared fields or methods.
 */
package com.mivorio.dev283381.app341671;

final class ChooserSwitchMaps {
}
