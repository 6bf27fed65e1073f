/*
 * An empty class, marked deprecated, declaring no fields, constructors or methods.
 */
package org.egret.launcher.h5;

@Deprecated
public class DeprecatedEgretLauncher {
}
