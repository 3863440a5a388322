/*
 * Declares the app's dependency-injection tree as nested Dagger components. SingletonC is the
 * root, and its builder modules attach ActivityRetainedC and ServiceC. ActivityRetainedC attaches
 * ActivityC and ViewModelC, ActivityC attaches FragmentC and ViewC, and FragmentC attaches
 * ViewWithFragmentC. Each child sees its parent's bindings, so objects from NetworkModule or
 * SecurityBindingsModule are reachable at every level. The builder modules at the end bind Hilt's
 * generic builder interfaces to these components' Builder types, which lets Hilt's component
 * managers create a child without naming its concrete class.
 */
package tech.dorbevex.retailer;

import dagger.Binds;
import dagger.Component;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

import tech.dorbevex.retailer.di.NetworkModule;
import tech.dorbevex.retailer.di.SecurityBindingsModule;
import tech.dorbevex.retailer.ui.auth.AuthViewModel_HiltModules;
import tech.dorbevex.retailer.ui.coupon.CouponPurchaseViewModel_HiltModules;
import tech.dorbevex.retailer.ui.dashboard.DashboardViewModel_HiltModules;
import tech.dorbevex.retailer.ui.orders.OrderDetailViewModel_HiltModules;
import tech.dorbevex.retailer.ui.orders.OrdersViewModel_HiltModules;
import tech.dorbevex.retailer.ui.otp.ProfileOtpViewModel_HiltModules;
import tech.dorbevex.retailer.ui.profile.ProfileViewModel_HiltModules;
import tech.dorbevex.retailer.ui.recharge.RechargeViewModel_HiltModules;
import tech.dorbevex.retailer.ui.reports.ReportsViewModel_HiltModules;
import tech.dorbevex.retailer.ui.settings.SettingsViewModel_HiltModules;
import tech.dorbevex.retailer.ui.vle.VleRegistrationViewModel_HiltModules;
import tech.dorbevex.retailer.ui.wallet.CashfreeViewModel_HiltModules;
import tech.dorbevex.retailer.ui.wallet.WalletLedgerViewModel_HiltModules;

public final class DorbeVexApp_HiltComponents {
    /**
     * The private constructor keeps this class a namespace for the nested types, and it is never
     * instantiated.
     */
    private DorbeVexApp_HiltComponents() {
    }

    /**
     * Activity-level component. Implementing MainActivity_GeneratedInjector gives it
     * injectMainActivity. Its two builder modules make the fragment and view components its
     * children, so those children see activity bindings.
     */
    @Subcomponent(modules = {HiltWrapper_ActivityModule.class, HiltWrapper_DefaultViewModelFactories_ActivityModule.class, FragmentCBuilderModule.class, ViewCBuilderModule.class})
    @ActivityScoped
    public static abstract class ActivityC implements ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint, ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent, MainActivity_GeneratedInjector {
        // Extends Hilt's ActivityComponentBuilder so that ActivityCBuilderModule can expose this
        // builder under that type.
        @Subcomponent.Builder
        static abstract interface Builder extends ActivityComponentBuilder {
        }
    }

    /**
     * Lives for Hilt's activity-retained scope and holds one KeyModule per ViewModel. This list
     * has to name the same ViewModels as ViewModelC's BindsModule list, and today both name the
     * same 13. It also parents ActivityC and ViewModelC and adds SavedStateHandle and
     * retained-lifecycle support.
     */
    @Subcomponent(modules = {AuthViewModel_HiltModules.KeyModule.class, CashfreeViewModel_HiltModules.KeyModule.class, CouponPurchaseViewModel_HiltModules.KeyModule.class, DashboardViewModel_HiltModules.KeyModule.class, HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class, HiltWrapper_SavedStateHandleModule.class, OrderDetailViewModel_HiltModules.KeyModule.class, OrdersViewModel_HiltModules.KeyModule.class, ProfileOtpViewModel_HiltModules.KeyModule.class, ProfileViewModel_HiltModules.KeyModule.class, RechargeViewModel_HiltModules.KeyModule.class, ReportsViewModel_HiltModules.KeyModule.class, ActivityCBuilderModule.class, ViewModelCBuilderModule.class, SettingsViewModel_HiltModules.KeyModule.class, VleRegistrationViewModel_HiltModules.KeyModule.class, WalletLedgerViewModel_HiltModules.KeyModule.class})
    @ActivityRetainedScoped
    public static abstract class ActivityRetainedC implements ActivityRetainedComponent, ActivityComponentManager.ActivityComponentBuilderEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, GeneratedComponent {
        @Subcomponent.Builder
        static abstract interface Builder extends ActivityRetainedComponentBuilder {
        }
    }

    /**
     * Fragment component that inherits everything from ActivityC. Its only module makes
     * ViewWithFragmentC its child.
     */
    @Subcomponent(modules = ViewWithFragmentCBuilderModule.class)
    @FragmentScoped
    public static abstract class FragmentC implements FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
        @Subcomponent.Builder
        static abstract interface Builder extends FragmentComponentBuilder {
        }
    }

    /**
     * Service component with no modules of its own, so a service receives only bindings inherited
     * from SingletonC.
     */
    @Subcomponent
    @ServiceScoped
    public static abstract class ServiceC implements ServiceComponent, GeneratedComponent {
        @Subcomponent.Builder
        static abstract interface Builder extends ServiceComponentBuilder {
        }
    }

    /**
     * View component under ActivityC that adds no bindings, so views get only activity and
     * singleton bindings.
     */
    @Subcomponent
    @ViewScoped
    public static abstract class ViewC implements ViewComponent, GeneratedComponent {
        @Subcomponent.Builder
        static abstract interface Builder extends ViewComponentBuilder {
        }
    }

    /**
     * Holds each ViewModel's BindsModule plus Hilt's ViewModel factory module, so a ViewModel's
     * dependencies resolve inside a ViewModelC created for that ViewModel. Adding a ViewModel
     * means adding its BindsModule here and its KeyModule in ActivityRetainedC.
     */
    @Subcomponent(modules = {AuthViewModel_HiltModules.BindsModule.class, CashfreeViewModel_HiltModules.BindsModule.class, CouponPurchaseViewModel_HiltModules.BindsModule.class, DashboardViewModel_HiltModules.BindsModule.class, HiltWrapper_HiltViewModelFactory_ViewModelModule.class, OrderDetailViewModel_HiltModules.BindsModule.class, OrdersViewModel_HiltModules.BindsModule.class, ProfileOtpViewModel_HiltModules.BindsModule.class, ProfileViewModel_HiltModules.BindsModule.class, RechargeViewModel_HiltModules.BindsModule.class, ReportsViewModel_HiltModules.BindsModule.class, SettingsViewModel_HiltModules.BindsModule.class, VleRegistrationViewModel_HiltModules.BindsModule.class, WalletLedgerViewModel_HiltModules.BindsModule.class})
    @ViewModelScoped
    public static abstract class ViewModelC implements ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
        @Subcomponent.Builder
        static abstract interface Builder extends ViewModelComponentBuilder {
        }
    }

    /**
     * Component for views inside fragments. It has no modules, so it only inherits from FragmentC
     * and above.
     */
    @Subcomponent
    @ViewScoped
    public static abstract class ViewWithFragmentC implements ViewWithFragmentComponent, GeneratedComponent {
        @Subcomponent.Builder
        static abstract interface Builder extends ViewWithFragmentComponentBuilder {
        }
    }

    @Module(subcomponents = ActivityRetainedC.class)
    static abstract interface ActivityRetainedCBuilderModule {
        @Binds
        public abstract ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
    }

    /**
     * Same pattern for ActivityC. ActivityRetainedC installs this module, so an activity component
     * is built from the retained one.
     */
    @Module(subcomponents = ActivityC.class)
    static abstract interface ActivityCBuilderModule {
        @Binds
        public abstract ActivityComponentBuilder bind(ActivityC.Builder builder);
    }

    /**
     * Installed by ActivityRetainedC, so ViewModel components sit beside ActivityC and cannot see
     * activity-only bindings.
     */
    @Module(subcomponents = ViewModelC.class)
    static abstract interface ViewModelCBuilderModule {
        @Binds
        public abstract ViewModelComponentBuilder bind(ViewModelC.Builder builder);
    }

    /**
     * Installed by ActivityC, making ViewC its child.
     */
    @Module(subcomponents = ViewC.class)
    static abstract interface ViewCBuilderModule {
        @Binds
        public abstract ViewComponentBuilder bind(ViewC.Builder builder);
    }

    /**
     * Installed by ActivityC, making FragmentC its child.
     */
    @Module(subcomponents = FragmentC.class)
    static abstract interface FragmentCBuilderModule {
        @Binds
        public abstract FragmentComponentBuilder bind(FragmentC.Builder builder);
    }

    /**
     * Installed by FragmentC, so ViewWithFragmentC can reach fragment bindings that plain ViewC
     * cannot.
     */
    @Module(subcomponents = ViewWithFragmentC.class)
    static abstract interface ViewWithFragmentCBuilderModule {
        @Binds
        public abstract ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
    }

    /**
     * Installed by SingletonC, which makes ServiceC a direct child of the root rather than of any
     * activity component.
     */
    @Module(subcomponents = ServiceC.class)
    static abstract interface ServiceCBuilderModule {
        @Binds
        public abstract ServiceComponentBuilder bind(ServiceC.Builder builder);
    }

    @Component(modules = {ApplicationContextModule.class, HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class, NetworkModule.class, SecurityBindingsModule.class, ActivityRetainedCBuilderModule.class, ServiceCBuilderModule.class})
    @Singleton
    public static abstract class SingletonC implements FragmentGetContextFix.FragmentGetContextFixEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent, GeneratedComponent, DorbeVexApp_GeneratedInjector {
    }
}
