/*
 * A map-like cache that holds values through soft references, so the garbage collector can reclaim
 * them under memory pressure. A bounded list of strong references to recently read values keeps
 * those alive. put, remove and size first drain the reference queue and drop map entries whose
 * value has been collected. entrySet throws, so AbstractMap methods built on it, such as
 * containsKey and keySet, throw as well.
 */
package com.jd.dh.chatting_shougang.upload;

import android.graphics.Bitmap;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * 软引用图片缓存 , 避免OOM异常
 */

public class ImageMemCache extends AbstractMap {

    private final Map hash = new HashMap();
    //保存最近使用的元素,避免立刻被回收
    private final LinkedList hardCache = new LinkedList();
    /**
     * Caps the number of strong references in hardCache; the no-argument constructor sets it to
     * 30.
     */
    private final int HARD_SIZE;
    private final ReferenceQueue queue = new ReferenceQueue();

    public ImageMemCache( int cacheSizes ){
        HARD_SIZE = cacheSizes;
    }
    public ImageMemCache(){
        this(30);
    }

    private static class SoftReferenceEntry extends SoftReference {
        private final Object key;

        private SoftReferenceEntry( Object value, Object key, ReferenceQueue queue ){
            super(value, queue);
            this.key = key;
        }
    }

    public Object get( Object name ){
        Object result = null;
        SoftReference softRef = (SoftReference) hash.get(name);
        if( softRef != null ){
            result = softRef.get();
            if( result == null ){
                hash.remove(name);
            }else{
                // The cap counts list slots, not distinct values. Example with a size of 2:
                // reading a, a, then b gives [b, a, a], which is trimmed to [b, a].
                hardCache.addFirst(result);
                if( hardCache.size() > HARD_SIZE ){
                    hardCache.removeLast();
                }
            }
        }
        return result;
    }

    private void expungeStaleEntries(){
        SoftReferenceEntry sv;
        while ((sv = (SoftReferenceEntry) queue.poll()) != null){
            // The entry is removed only if the map still holds this exact reference. A later put
            // under the same key has replaced it and must stay.
            SoftReferenceEntry preRef = hash.get(sv.key) == sv ? (SoftReferenceEntry) hash.remove(sv.key) : null;
            if( preRef != null ){
                Object value = preRef.get();
                if( value != null && value instanceof Bitmap ){
                    ((Bitmap) value).recycle();
                }
            }
        }
    }

    public Object put( Object key, Object value ){
        expungeStaleEntries();
        // Returns the previous reference object or null, not the previous value, unlike remove,
        // which returns the value.
        return hash.put(key, new SoftReferenceEntry(value, key, queue));
    }

    public Object remove( Object key ){
        expungeStaleEntries();
        SoftReferenceEntry preRef = (SoftReferenceEntry) hash.remove(key);
        return preRef == null ? null : preRef.get();
    }

    @Override
    public void clear(){
        // Every Bitmap still reachable is recycled before the map is emptied, so bitmaps taken
        // from this cache must not be drawn after clear.
        hardCache.clear();
        expungeStaleEntries();
        for( Object key : hash.keySet() ){
            SoftReferenceEntry preRef = (SoftReferenceEntry) hash.get(key);
            if( preRef != null ){
                Object value = preRef.get();
                if( value != null && value instanceof Bitmap ){
                    ((Bitmap) value).recycle();
                }
            }
        }
        hash.clear();
    }

    @Override
    public int size(){
        // The count is taken after collected entries are dropped, but values can still be
        // collected right after it is returned.
        expungeStaleEntries();
        return hash.size();
    }

    @Override
    public Set entrySet(){
        throw new UnsupportedOperationException();
    }
}
