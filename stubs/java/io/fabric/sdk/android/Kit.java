/*
 * Stand-in for Fabric (io.fabric.sdk.android:fabric), Kit only: what Fabric.with starts.
 */
package io.fabric.sdk.android;

/**
 * Has no abstract methods, unlike Fabric's Kit.
 */
public abstract class Kit {
}
