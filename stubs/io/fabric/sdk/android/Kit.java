// Stand-in for the Fabric SDK: the base type of a kit handed to Fabric.with. Holds nothing.
package io.fabric.sdk.android;

public abstract class Kit {
}
