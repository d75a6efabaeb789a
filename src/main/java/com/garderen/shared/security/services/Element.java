package com.garderen.shared.security.services;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An entry of the NonceCache: a key and value with the times that expiry is measured from.
 */
public class Element implements Serializable {

    private static final long serialVersionUID = 1L;

    protected static transient Log log = LogFactory.getLog(Element.class);

    private final Serializable key;
    private final Serializable value;
    private final long creationTime;
    private long lastAccessTime;
    private long nextToLastAccessTime;

    /**
     * The creation time is fixed here; the access times stay 0 until the first read.
     */
    public Element(Serializable key, Serializable value) {
        this.key = key;
        this.value = value;
        this.creationTime = System.currentTimeMillis();
    }

    public Serializable getKey() {
        return key;
    }

    public Serializable getValue() {
        return value;
    }

    public long getCreationTime() {
        return creationTime;
    }

    /**
     * The access before the latest one, or 0 while the element has been read at most once.
     */
    public synchronized long getNextToLastAccessTime() {
        // For example, after reads at 100 and 250 this returns 100; after a single read it returns
        // 0.
        return nextToLastAccessTime;
    }

    /**
     * Records a read of the element now.
     */
    public synchronized void updateAccessStatistics() {
        // The order matters: the previous latest read moves back one place before being
        // overwritten.
        nextToLastAccessTime = lastAccessTime;
        lastAccessTime = System.currentTimeMillis();
    }

    /**
     * The size of the element in Java serialization, or 0 if it cannot be serialized.
     */
    public long getSerializedSize() {
        // Key and value are serialized with the element, so the size grows with them. A
        // non-serializable key or value raises NotSerializableException, an IOException, and the
        // size is 0.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(this);
            out.close();
        } catch (IOException e) {
            if (log.isDebugEnabled()) {
                log.debug("getSerializedSize: element " + key + " is not serializable", e);
            }
            return 0;
        }
        return bytes.size();
    }
}
