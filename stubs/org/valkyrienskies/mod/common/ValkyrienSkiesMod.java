/* Stand-in for Valkyrien Skies 2, not VS2: only what BelroDor and its host call; no physics is simulated. */
package org.valkyrienskies.mod.common;

import org.valkyrienskies.mod.api_impl.events.VsApiImpl;

public class ValkyrienSkiesMod {
    private static final VsApiImpl API = new VsApiImpl();

    public static VsApiImpl getApi() {
        return API;
    }
}
