/*
 * Declares the single method through which the application instance receives injection.
 */
package tech.dorbevex.retailer;

public interface DorbeVexApp_GeneratedInjector {
  void injectDorbeVexApp(DorbeVexApp dorbeVexApp);
}
