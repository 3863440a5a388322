/*
 * Supplies the MobileApiService binding. Each get call takes a Retrofit from the stored provider
 * and hands it to NetworkModule.INSTANCE.provideMobileApi, and the result is null-checked before
 * it is returned.
 */
package tech.dorbevex.retailer.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.Providers;

import retrofit2.Retrofit;

import tech.dorbevex.retailer.core.network.MobileApiService;

public final class NetworkModule_ProvideMobileApiFactory implements Factory<MobileApiService> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideMobileApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public MobileApiService get() {
    return provideMobileApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideMobileApiFactory create(
      javax.inject.Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideMobileApiFactory(Providers.asDaggerProvider(retrofitProvider));
  }

  public static NetworkModule_ProvideMobileApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideMobileApiFactory(retrofitProvider);
  }

  public static MobileApiService provideMobileApi(Retrofit retrofit) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // a null service fails here at injection time rather than at its first use.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideMobileApi(retrofit));
  }
}
