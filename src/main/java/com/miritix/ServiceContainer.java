package com.miritix;

/**
 * Holds one service instance per type; fields marked @InjectService are filled from it.
 */
public interface ServiceContainer {

	<T> T getService(Class<T> type);

	<T> void registerService(Class<T> type, T service);
}
