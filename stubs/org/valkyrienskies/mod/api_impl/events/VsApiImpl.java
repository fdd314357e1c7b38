/* Stand-in for Valkyrien Skies 2, not VS2: only what BelroDor and its host call; no physics is simulated. */
package org.valkyrienskies.mod.api_impl.events;

import org.valkyrienskies.core.api.events.EventEmitter;
import org.valkyrienskies.core.api.events.PhysTickEvent;

public class VsApiImpl {
    private final EventEmitter<PhysTickEvent> physTickEvent = new EventEmitter<>();

    /** Fired by the host on every physics tick. */
    public EventEmitter<PhysTickEvent> getPhysTickEvent() {
        return physTickEvent;
    }
}
