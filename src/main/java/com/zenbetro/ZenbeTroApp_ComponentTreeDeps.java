/*
 * An empty final class with no members, fields or methods.
 */
package com.zenbetro;

public final class ZenbeTroApp_ComponentTreeDeps {
}
