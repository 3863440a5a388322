/*
 * The application base class Hilt generates for DorbeVexApp: it builds the singleton component
 * (DaggerDorbeVexApp_HiltComponents_SingletonC) on first use and injects the application before
 * its onCreate runs. Activities reach the component through generatedComponent().
 */
package tech.dorbevex.retailer;

import android.app.Application;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_DorbeVexApp extends Application implements GeneratedComponentManagerHolder {
  /**
   * Guards hiltInternalInject so that member injection runs at most once per instance, even if a
   * subclass calls onCreate or the inject method again.
   */
  private boolean injected = false;

  /**
   * The supplier is handed to ApplicationComponentManager, which calls it when the component is
   * first asked for. The build passes this application as the context module's context, so the
   * singleton component is tied to this instance.
   */
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return DaggerDorbeVexApp_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_DorbeVexApp.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    // Injection comes before super.onCreate, so the injected fields are already set when
    // DorbeVexApp's own onCreate code runs after its call to super.
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    // The flag is set before the injector is called, so a re-entrant call during injection does
    // nothing.
    if (!injected) {
      injected = true;
      ((DorbeVexApp_GeneratedInjector) generatedComponent()).injectDorbeVexApp(UnsafeCasts.<DorbeVexApp>unsafeCast(this));
    }
  }
}
