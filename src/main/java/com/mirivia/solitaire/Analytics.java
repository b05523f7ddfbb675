package com.mirivia.solitaire;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's event bus: listeners registered for an event are called, in order of registration,
 * each time it is logged. Listeners may be registered from any thread.
 */
public class Analytics {

    public enum GameEvent {
        WON, LOST, GAME_STARTED, MOVED, OFFERED_AUTOFINISH, RESIZED, GAME_BG_SET, CARD_BG_SET,
        LEFT_HAND_SET, DRAW_THREE_SET, PAUSED, UNPAUSED
    }

    public interface EventListener {
        void onEvent(GameEvent event);
    }

    /**
     * Every event gets its list up front, so register() and logEvent() never meet a missing key.
     */
    private static final Map<GameEvent, List<EventListener>> listeners = new EnumMap<>(GameEvent.class);

    static {
        for (GameEvent event : GameEvent.values()) {
            listeners.put(event, new CopyOnWriteArrayList<EventListener>());
        }
    }

    /**
     * A listener registered twice for an event is called twice.
     */
    public static void register(EventListener listener, GameEvent... events) {
        for (GameEvent event : events) {
            listeners.get(event).add(listener);
        }
    }

    public static void unregisterAll() {
        for (List<EventListener> list : listeners.values()) {
            list.clear();
        }
    }

    public static void logEvent(GameEvent event) {
        // This loops over a snapshot of the list, so listeners added during delivery are first
        // called on the next log.
        for (EventListener listener : listeners.get(event)) {
            listener.onEvent(event);
        }
    }
}
