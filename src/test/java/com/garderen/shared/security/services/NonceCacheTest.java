/*
 * Tests NonceCache, built from a maximum size, a lifetime and whether it may evict when full,
 * through put, get and getSize on Element entries keyed by their first argument.
 */
package com.garderen.shared.security.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The replay cache behind every authentication: expiry by age and eviction when full.
 */
public class NonceCacheTest {

    @Test
    public void evictsEldestWhenFullOrRefusesWhenNotAllowed() {
        // Maximum of 2 with eviction allowed: the third put must drop the eldest entry, a, keep c
        // and leave the size at 2.
        NonceCache evicting = new NonceCache(2, 60, true);
        evicting.put(new Element("a", "a"));
        evicting.put(new Element("b", "b"));
        evicting.put(new Element("c", "c"));
        assertEquals(2, evicting.getSize());
        assertNull(evicting.get("a"));
        assertNotNull(evicting.get("c"));

        // Maximum of 1 with eviction not allowed: the second put must throw IllegalStateException
        // instead of dropping a.
        NonceCache refusing = new NonceCache(1, 60, false);
        refusing.put(new Element("a", "a"));
        try {
            refusing.put(new Element("b", "b"));
            fail("a full cache that may not evict must refuse");
        } catch (IllegalStateException e) {
            // expected
        }
    }

    @Test
    public void expiresEntriesOlderThanTimeToLive() throws Exception {
        // Lifetime of 1 and a sleep of 1100 ms: once the second put runs, old must be gone and new
        // still present.
        NonceCache cache = new NonceCache(0, 1, true);
        cache.put(new Element("old", "old"));
        Thread.sleep(1100);
        cache.put(new Element("new", "new"));
        assertNull(cache.get("old"));
        assertNotNull(cache.get("new"));
    }
}
