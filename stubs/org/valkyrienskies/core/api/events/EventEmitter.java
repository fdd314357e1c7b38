/* Stand-in for Valkyrien Skies 2, not VS2: only what BelroDor and its host call; no physics is simulated. */
package org.valkyrienskies.core.api.events;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class EventEmitter<T> {
    private final List<Consumer<T>> listeners = new ArrayList<>();

    public void on(Consumer<T> listener) {
        listeners.add(listener);
    }

    public void emit(T event) {
        for (Consumer<T> listener : listeners) listener.accept(event);
    }
}
