/*
 * Declares an empty final class with no fields, methods or behaviour.
 */
package tech.dorbevex.retailer;

public final class DorbeVexApp_ComponentTreeDeps {
}
