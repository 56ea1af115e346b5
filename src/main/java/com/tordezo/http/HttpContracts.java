/*
 * Declares no members besides one empty nested interface.
 */
package com.tordezo.http;

public interface HttpContracts {

    public static interface HttpPlaceholder{
    }
}
