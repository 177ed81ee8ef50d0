/*
 * Supplies RegisterBivyRepository instances on demand by forwarding to
 * BaseRepositoryModule.provideRegisterBivyRepository. The Context and RestServiceFactory arguments
 * are drawn from their providers. Instances come from create or the constructor, and get resolves
 * both dependencies at call time. The static method rejects a null result.
 */
package com.application.aware.safetylink.ioc.modules;

import android.content.Context;

import com.application.aware.safetylink.data.repository.RegisterBivyRepository;
import com.application.aware.safetylink.data.rest.RestServiceFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BaseRepositoryModule_ProvideRegisterBivyRepositoryFactory implements
    Factory<RegisterBivyRepository> {
  private final BaseRepositoryModule module;

  private final Provider<Context> contextProvider;

  private final Provider<RestServiceFactory> restServiceFactoryProvider;

  public BaseRepositoryModule_ProvideRegisterBivyRepositoryFactory(BaseRepositoryModule module,
      Provider<Context> contextProvider,
      Provider<RestServiceFactory> restServiceFactoryProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.restServiceFactoryProvider = restServiceFactoryProvider;
  }

  @Override
  public RegisterBivyRepository get() {
    // Nothing is cached in this class, so each get call pulls fresh values from both providers and
    // builds a new repository through the module.
    return provideRegisterBivyRepository(module, contextProvider.get(), restServiceFactoryProvider.get());
  }

  public static BaseRepositoryModule_ProvideRegisterBivyRepositoryFactory create(
      BaseRepositoryModule module, Provider<Context> contextProvider,
      Provider<RestServiceFactory> restServiceFactoryProvider) {
    return new BaseRepositoryModule_ProvideRegisterBivyRepositoryFactory(module, contextProvider, restServiceFactoryProvider);
  }

  public static RegisterBivyRepository provideRegisterBivyRepository(BaseRepositoryModule instance, Context context,
      RestServiceFactory restServiceFactory) {
    // A null return from the module method fails here with a NullPointerException instead of being
    // handed to the caller.
    return Preconditions.checkNotNullFromProvides(instance.provideRegisterBivyRepository(context, restServiceFactory));
  }
}
