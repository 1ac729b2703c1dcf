/*
 * Describes QUPService.QUpServiceModule to Dagger: the module can inject QUPService members and
 * has no static injections or included modules. newModule creates a fresh module instance.
 */
package com.mivitra.taxidriver.client.core.service;

import dagger.internal.ModuleAdapter;

public final class QUPService$QUpServiceModule$$ModuleAdapter extends ModuleAdapter<com.mivitra.taxidriver.client.core.service.QUPService.QUpServiceModule> {

    private static final String[] injectableTypes = {
            "members/com.mivitra.taxidriver.client.core.service.QUPService",
    };

    private static final Class<?>[] staticInjections = {};

    private static final Class<?>[] includes = {};

    public QUPService$QUpServiceModule$$ModuleAdapter() {
        // The flags mark the module as not overriding others, complete, and not a library.
        super(QUPService.QUpServiceModule.class,
                injectableTypes,
                staticInjections, false,
                includes,
                true,
                false);
    }

    @Override
    public QUPService.QUpServiceModule newModule() {
        return new com.mivitra.taxidriver.client.core.service.QUPService.QUpServiceModule();
    }
}
