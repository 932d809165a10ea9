// Stand-in for the Fabric crash-reporting SDK's kit type: something Fabric.with can start.
package io.fabric.sdk.android;

public abstract class Kit {
}
