/*
 * Supplies SessionEventBus objects that need no dependencies. create() always returns one shared
 * factory held in a lazily loaded holder class, but every get() still constructs a new bus.
 */
package tech.dorbevex.retailer.core.network;

import dagger.internal.Factory;

public final class SessionEventBus_Factory implements Factory<SessionEventBus> {
  @Override
  public SessionEventBus get() {
    return newInstance();
  }

  public static SessionEventBus_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SessionEventBus newInstance() {
    return new SessionEventBus();
  }

  private static final class InstanceHolder {
    static final SessionEventBus_Factory INSTANCE = new SessionEventBus_Factory();
  }
}
