/*
 * Abstract module base that subclasses fill in with their classes; its configuration builder
 * defaults to null.
 */
package unnamed;

import java.util.Set;

abstract class UpdateModuleBase extends BaseModule {

    abstract Set<Class<?>> getClasses();

    /**
     * Returns null unless a subclass overrides it.
     */
    UpdateConfig.UpdateConfigBuilder getBuilder() {
        return null;
    }
}
