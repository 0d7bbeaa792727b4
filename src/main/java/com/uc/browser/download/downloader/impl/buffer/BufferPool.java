/*
 * Recycles fixed 32768-byte DataBuffer objects through a singly linked free list guarded by the
 * class monitor, capping the total created at 192 buffers. acquire takes a free buffer, else
 * creates one while under the cap, else blocks until release pushes a buffer back and wakes one
 * waiter.
 */
package com.uc.browser.download.downloader.impl.buffer;

public final class BufferPool {

    private BufferPool() {
    }

    /**
     * free list
     */
    static DataBuffer freeList;

    /**
     * Bytes of every buffer created so far; it only grows, because released buffers go back on the
     * list instead of being dropped.
     */
    static long allocatedBytes;

    /**
     * 6M means 192 DataBuffer instance
     */
    private static final int MAX_POOL_BYTES = 32768 * 192;

    private static DataBuffer pollFreeBuffer() {
        DataBuffer cur = freeList;
        if (cur == null) {
            return null;
        }
        freeList = cur.next;
        cur.next = null;
        return cur;
    }


    public static DataBuffer acquire() throws InterruptedException {
        DataBuffer nb = null;
        synchronized (BufferPool.class) {
            if (freeList == null) {
                // With 191 buffers out the sum is 6291456, not above the cap, so a 192nd is made;
                // the next request waits here.
                if (allocatedBytes + 32768 > MAX_POOL_BYTES) {
                    // Loops because wait can wake without a buffer, or another thread can take it
                    // first.
                    do {
                        nb = pollFreeBuffer();
                        if (nb != null) {
                            return nb;
                        }
                        BufferPool.class.wait();
                    } while (true);
                }
                // create new buffer
                nb = new DataBuffer();
                allocatedBytes += 32768;
            } else {
                nb = pollFreeBuffer();
            }
            return nb;
        }
    }

    public static void release(DataBuffer buffer) {
        synchronized (BufferPool.class) {
            buffer.length = 0;
            buffer.offset = 0;
            buffer.next = freeList;
            freeList = buffer;
            BufferPool.class.notify();
        }
    }


}
