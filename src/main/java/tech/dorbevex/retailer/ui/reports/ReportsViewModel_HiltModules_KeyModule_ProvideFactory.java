/*
 * Supplies the value of the KeyModule map entry. get() boxes the result of the static provide(),
 * which delegates to KeyModule.provide() and therefore always yields true.
 */
package tech.dorbevex.retailer.ui.reports;

import dagger.internal.Factory;

public final class ReportsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  /**
   * Every call returns the same instance.
   */
  public static ReportsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ReportsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The instance is built when this holder class is first initialized, on the first create() call,
   * and the JVM runs that initialization only once.
   */
  private static final class InstanceHolder {
    static final ReportsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ReportsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
