/*
 * Declares injection of a MainActivity; ActivityC in DorbeVexApp_HiltComponents implements it.
 */
package tech.dorbevex.retailer;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
