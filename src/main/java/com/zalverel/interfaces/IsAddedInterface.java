/*
 * Lets code that outlives a fragment ask whether it is still attached.
 */
package com.zalverel.interfaces;

/**
 * Tells whether the fragment that asked for an ad is still added.
 */
public interface IsAddedInterface {
    boolean isFragmentAdded();
}
