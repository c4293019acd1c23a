package com.mivorio.dev283381.app341671;

import java.util.List;

/**
 * This interface is used to call back when two lists are ready.
 */
public interface ListsCallback {

    /**
     * Both lists arrive in one call. They are raw Lists with no element type.
     */
    void onListsReady(final List albums, final List artists);
}
