/*
 * Holds one 32768-byte chunk of downloaded data and its valid region, and is itself a Runnable
 * that hands the buffer to its consumer, so it can be queued on a worker thread.
 */
package com.uc.browser.download.downloader.impl.buffer;

public final class DataBuffer implements Runnable {
    public final byte[] data = new byte[32768];
    public int offset;
    public int length;
    private BufferConsumer consumer;
    /**
     * Used only by BufferPool's free list and cleared when the buffer is handed out.
     */
    DataBuffer next;

    DataBuffer() {
    }

    public void setConsumer(BufferConsumer consumer) {
        this.consumer = consumer;
    }

    private void notifyConsumer() {
        if (consumer != null) {
            consumer.consume(this);
        }
    }

    @Override
    public void run() {
        notifyConsumer();
    }


    public interface BufferConsumer {
        void consume(DataBuffer buffer);
    }


}
