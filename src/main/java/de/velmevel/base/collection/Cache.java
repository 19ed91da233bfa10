package de.velmevel.base.collection;

/**
 * Cache slot of a ResourceLoader; no loader fills it yet.
 */
public class Cache {
}
