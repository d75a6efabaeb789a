package com.garderen.shared.security.services;

import com.garderen.shared.security.exception.CacheException;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Implements a Nonce Cache that evicts the eldest entry once it has expired or the cache is full.
 * If maxElements is zero, then the cache will be unlimited in size. The only limitation is memory.
 * </p>
 */
public class NonceCache {
  protected static transient Log log = LogFactory.getLog(NonceCache.class);

  /**
   * Blocked so that every cache is built with its limits.
   */
  private NonceCache() {}

  /**
   * These are instance fields, not constants, so they must be read through an instance.
   */
  public int STATUS_UNINITIALISED = 1;
  public int STATUS_ALIVE = 2;
  public int STATUS_DISPOSED = 3;
  public int STATUS_ERROR = 4;

  private Map map;

  private int maxElements;
  private int status;
  private int timeToLiveSeconds;
  /**
   * Never set anywhere, so idle expiry stays off and only timeToLive applies.
   */
  private int timeToIdleSeconds = 0;
  private boolean expireOnMaxElements;
  private static final int MS_PER_SECOND = 1000;

  /**
   * Constructor.
   */
  public NonceCache(final int maxElements, final int timeToLiveSeconds, final boolean expireOnMaxElements) {
    this.status = STATUS_UNINITIALISED;
    this.maxElements = maxElements;
    this.timeToLiveSeconds = timeToLiveSeconds;
    this.expireOnMaxElements = expireOnMaxElements;
    
    try {
      map = loadMapInstance();
    } catch (CacheException e) {
      log.error("Cannot initialize Nonce cache", e);
      return;
    }
    if (log.isDebugEnabled()) {
      log.debug("Initialized Nonce cache.");
    }
    status = STATUS_ALIVE;
  }

  /**
   * Gets an instance of a map implemented using LinkedHashMap that evicts its eldest entry when needed.
   *
   * @return a Map
   * @throws CacheException if there is a classpath problem
   */
  public Map loadMapInstance() throws CacheException  {
    // The class lookup turns a missing LinkedHashMap into a CacheException.
    try {
      Class.forName("java.util.LinkedHashMap");
      Map candidateMap = new SpoolingLinkedHashMap();
      if (log.isDebugEnabled()) {
    	  log.debug("loadMapInstance: Using SpoolingLinkedHashMap implementation");
      }
      return candidateMap;
    } catch (Exception e) {
      throw new CacheException("Cannot find java.util.LinkedHashMap.");
    }
  }

  /**
   * Stores the element under its key.
   * @param element
   */
  public synchronized void put(final Element element) {
    // A duplicate key replaces the element. Eviction is checked by the map after each insert.
    map.put(element.getKey(), element);
  }

  /**
   * Removes all cached items.
   */
  public synchronized void removeAll() {
    map.clear();
  }

  /**
   * Records an access on a hit, unlike getQuiet.
   */
  public synchronized Element get(final Serializable key) {
    Element cacheElement = (Element)map.get(key);
    if (cacheElement != null) {
      cacheElement.updateAccessStatistics();
      if (log.isTraceEnabled()) {
    	  log.trace("get: hit for " + key);
      }
    } else {
      if (log.isTraceEnabled()) {
    	  log.trace("get: miss for " + key);
      }
    }
    return cacheElement;
  }

  public synchronized Element getQuiet(final Serializable key) {
    Element cacheElement = (Element)map.get(key);
    if (cacheElement != null) {
      if (log.isTraceEnabled()) {
    	  log.trace("getQuite: hit for " + key);
      }
    } else {
      if (log.isTraceEnabled()) {
    	  log.trace("getQuite: miss for " + key);
      }
    }
    return cacheElement;
  }

  /**
   * Decides whether the eldest element is removed: when it has expired, or when the cache is
   * over maxElements and expireOnMaxElements is set. Throws when full and nothing may be removed.
   */
  private boolean removeLeastRecentlyUsedElement(final Element element) {
    // Called with the eldest entry only. An expired eldest is removed even when the cache is not
    // full.
    if (isExpired(element)) {
      return true;
    }
    // Zero means no size limit, so only expiry can remove entries.
    if (maxElements == 0) {
      return false;
    }
    // The map has already grown by the new entry, so removal starts once the size exceeds
    // maxElements.
    if (map.size() <= maxElements) {
      return false;
    }
    if (expireOnMaxElements) {
      if (log.isDebugEnabled()) {
    	  log.debug("removeLeastRecentlyUsedElement: maximum size of " + maxElements +
            " reached and no elements to expire. Removing LRU element anyway.");
      }
      return true;
    } else {
      log.error("removeLeastRecentlyUsedElement: maximum size of " + maxElements +
          " reached and no elements to expire. No elements can be added" +
          "to cache until elements expired.");
      // The exception escapes from put, but the new entry has already been inserted.
      throw new IllegalStateException("NonceCache has reached maximum elements and no elements" +
          "can be expired.");
    }
  }

  public synchronized boolean remove(final Serializable key) {
    boolean removed = false;
    if (map.remove(key) != null) {
      removed = true;
    } else {
      if (log.isDebugEnabled()) {
        log.debug("remove: entry as key " + key + " was not found");
      }
    }
    return removed;
  }

  public synchronized Object[] getKeyArray() {
    return map.keySet().toArray();
  }

  /**
   * Not synchronized, so the result may be stale under concurrent writes.
   */
  public int getSize() {
    return map.size();
  }

  public int getStatus() {
    return status;
  }

  /**
   * Calling this again does nothing. Once disposed, any later eviction check throws.
   */
  public synchronized void dispose() {
    if (status == STATUS_DISPOSED) {
      return;
    }
    status = STATUS_DISPOSED;
    map.clear();
  }

  public synchronized long getSizeInBytes() throws CacheException {
    long sizeInBytes = 0;
    for (Iterator iterator = map.values().iterator(); iterator.hasNext();) {
      Element element = (Element) iterator.next();
      if (element != null) {
        sizeInBytes += element.getSerializedSize();
      }
    }

    return sizeInBytes;
  }

  /**
   * Kept in insertion order, so the eldest entry is the oldest nonce, not the least recently read.
   */
  public class SpoolingLinkedHashMap extends LinkedHashMap {

    private static final int INITIAL_CAPACITY = 100;
    private static final float LOAD_FACTOR = 0.75F;

    /**
     * Constructs a LinkedHashMap with an accessOrder of false (insertion order).
     */
    public SpoolingLinkedHashMap() {
      super(INITIAL_CAPACITY, LOAD_FACTOR, false);
    }

    /**
     * LinkedHashMap calls this after each put; returning true drops only that one eldest entry.
     */
    protected boolean removeEldestEntry(final Map.Entry eldest)  {
      Element element = (Element)eldest.getValue();
      return removeLeastRecentlyUsedElement(element);
    }

  }


  /**
   * Tests for expiry based on:
   * <ul>
   * <li>timeToIdle - this defines a limit on the interval between accesses to an element. If exceeded the element will be expired.
   * <li>timeToLive - this defines the limit on the interval between an element's creation time and current time. If exceeded the element will be expired.
   * </ul>
   * @return <code>true</code> if either timeToLiveSeconds and/or timeToIdleSeconds
   * have been exceeded
   * @throws IllegalStateException
   * @throws NullPointerException if the element is null
   */
  public boolean isExpired(final Element element) throws IllegalStateException,
          NullPointerException {
    checkStatus();
    synchronized (element) {
      //synchronized because the element may be checked under concurrent conditions
      long now = System.currentTimeMillis();
      long creationTime = element.getCreationTime();
      long ageLived = now - creationTime;
      // Seconds are converted to ms. For example, 60 seconds gives 60000.
      long ageToLive = (long) timeToLiveSeconds * MS_PER_SECOND;

      long nextToLastAccessTime = element.getNextToLastAccessTime();
      // Idle time is measured from the later of creation and the previous access.
      long mostRecentTime = Math.max(creationTime, nextToLastAccessTime);
      long ageIdled = now - mostRecentTime;
      long ageToIdle = timeToIdleSeconds * MS_PER_SECOND;

      if (log.isTraceEnabled()) {
    	  log.trace(element.getKey() + " now: " + now);
    	  log.trace(element.getKey() + " Creation Time: " + creationTime + " Next To Last Access Time: " + nextToLastAccessTime);
    	  log.trace(element.getKey() + " mostRecentTime: " + mostRecentTime);
    	  log.trace(element.getKey() + " Age to Idle: " + ageToIdle + " Age Idled: " + ageIdled);
      }

      boolean expired;
      if ((timeToLiveSeconds != 0) && (ageLived > ageToLive)) {
        if (log.isTraceEnabled()) {
          log.trace("timeToLiveSeconds exceeded : " + element.getKey());
        }
        expired = true;
      } else if ((timeToIdleSeconds != 0) && (ageIdled > ageToIdle)) {
        if (log.isTraceEnabled()) {
          log.trace("timeToIdleSeconds exceeded : " + element.getKey());
        }
        expired = true;
      } else {
        expired = false;
      }
      if (log.isDebugEnabled()) {
    	  Serializable key = null;
          if (element != null) {
        	  key = element.getKey();
          }
    	  log.debug("isExpired: Is element with key " + key + " expired?: "  + expired);
      }
      return expired;
    }
  }

  private void checkStatus() {
    if (status != STATUS_ALIVE) {
      throw new IllegalStateException("The cache is not alive.");
    }
  }
  
}
