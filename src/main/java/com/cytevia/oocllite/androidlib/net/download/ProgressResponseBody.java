/*
 * ResponseBody decorator that forwards type and length to the wrapped body. On the first source()
 * call it buffers a ForwardingSource that counts bytes as they are read. Each read reports the
 * running total, the delegate's length and whether the end was reached to the optional listener.
 * Progress therefore follows the consumer's reads, not the network.
 */
package com.cytevia.oocllite.androidlib.net.download;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody {
    private ResponseBody delegate;
    private ProgressListener listener;
    private BufferedSource bufferedSource;

    public ProgressResponseBody( ResponseBody delegate, ProgressListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    // 包装完成的BufferedSource
    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            // Running count for this wrapped source. Reads of 4096, 4096 and 1808 bytes followed
            // by -1 report 4096, 8192, 10000 and 10000, with done true only on the last call.
            long totalBytesRead = 0L;
            @Override
            public long read(Buffer sink, long byteCount) throws IOException, EOFException, InterruptedIOException, ProtocolException {
                long bytesRead = super.read( sink,  byteCount);
                // read() returns the number of bytes read, or -1 if this source is exhausted.
                // 当读取下载完成都会返回-1
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;

                // 回调，如果contentLength()不知道长度，会返回-1
                if (listener != null){
                    listener.update(totalBytesRead, delegate.contentLength(), bytesRead == -1);
                }
                return bytesRead;
            }
        };
    }

    @Override public MediaType contentType() {
        return delegate.contentType();
    }

    @Override public long contentLength() {
        return delegate.contentLength();
    }

    @Override public BufferedSource source() {
        // Cached so that repeated source() calls share one buffer and one counter; wrapping again
        // would restart the count at 0.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(delegate.source()));
        }
        return bufferedSource;
    }
}
