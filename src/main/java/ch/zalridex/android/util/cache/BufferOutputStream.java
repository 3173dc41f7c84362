/*
 * Collects written bytes in a list of arrays instead of one growing array: when the current block
 * fills, a new block at least twice its size is added and copying continues there, so earlier
 * bytes are never moved. count is the total bytes written, and blockOffset is the absolute
 * position of the current block's first byte, so count - blockOffset is where the next byte goes
 * inside that block. toByteArray joins the blocks into one array of exactly count bytes. The
 * public methods that write or read are synchronized on the stream.
 */
package ch.zalridex.android.util.cache;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Output stream that grows by appending new blocks instead of copying the existing data.
 */
class BufferOutputStream extends OutputStream {

    private final List blocks = new ArrayList();
    private int count;
    private int blockOffset;
    private int blockIndex;

    private byte[] currentBlock;

    private BufferOutputStream(int initialSize) {
        if (initialSize < 0) {
            throw new IllegalArgumentException("Negative initial size: " + initialSize);
        }
        allocateBlock(initialSize);
    }

    public BufferOutputStream() {
        this(1024);
    }

    private byte[] getBlock(int index) {
        return (byte[]) (byte[]) blocks.get(index);
    }

    /**
     * Creates the first block with exactly needed bytes, otherwise a new block after the current
     * one. For example, a full 1024-byte block at offset 0 and needed 3000 give max(2048, 3000 -
     * 0) = 3000 bytes, and blockOffset becomes 1024.
     */
    private void allocateBlock(int needed) {
        if (blockIndex < blocks.size() - 1) {
            blockOffset += currentBlock.length;
            blockIndex++;
            currentBlock = getBlock(blockIndex);
        } else {
            int newBlockSize;

            if (currentBlock == null) {
                newBlockSize = needed;
                blockOffset = 0;
            } else {
                newBlockSize = Math.max(currentBlock.length << 1, needed - blockOffset);
                blockOffset += currentBlock.length;
            }
            blockIndex++;
            currentBlock = new byte[newBlockSize];
            blocks.add(currentBlock);
        }
    }

    public synchronized void write(byte buffer[], int offset, int len) {
        // The last test catches int overflow of offset + len, which would otherwise slip past the
        // upper-bound test.
        if ((offset < 0) || (offset > buffer.length) || (len < 0) || (offset + len > buffer.length) || (offset + len < 0)) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return;
        }
        int newCount = count + len;
        int remaining = len;
        int inBufferPos = count - blockOffset;
        while (remaining > 0) {
            int part = Math.min(remaining, currentBlock.length - inBufferPos);
            // offset + len - remaining is the source index of the first byte not yet copied.
            System.arraycopy(buffer, offset + len - remaining, currentBlock, inBufferPos, part);
            remaining -= part;
            if (remaining > 0) {
                // Passing the final total lets allocateBlock size the new block to hold everything
                // that is still left.
                allocateBlock(newCount);
                inBufferPos = 0;
            }
        }
        // count changes only after every byte is copied, so inBufferPos above is computed from the
        // count before this write.
        count = newCount;
    }

    public synchronized void write(int b) {
        write(new byte[]{(byte) b}, 0, 1);
    }

    /**
     * Does nothing, so toByteArray still returns the data after close.
     */
    public void close()
            throws IOException {
    }

    public synchronized byte[] toByteArray()
    {
        int remaining = count;
        byte newbuf[] = new byte[count];
        int pos = 0;
        for (int i = 0; i < blocks.size(); i++) {
            byte[] buf = getBlock(i);
            // The last block is usually only partly filled, so at most the remaining byte count is
            // copied from it.
            int c = Math.min(buf.length, remaining);
            System.arraycopy(buf, 0, newbuf, pos, c);
            pos += c;
            remaining -= c;
            if (remaining == 0) {
                break;
            }
        }

        return newbuf;
    }

    @Override
    public String toString() {
        // Decodes with the platform default charset.
        return new String(toByteArray());
    }

}
