package com.cytevia.oocllite.androidlib.net.download;

import d.d0;
import d.g0.i.o;
import d.v;

import e.g_2;
import e.k;
import e.r;

import java.io.EOFException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;

public class ProgressResponseBody extends d0 {
    private d0 delegate;
    private ProgressListener listener;
    private e.e_2 bufferedSource;

    public ProgressResponseBody( d0 delegate, ProgressListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    // 包装完成的BufferedSource
    private r wrapSource(r source) {
        return new g_2(source) {
            long totalBytesRead = 0L;
            @Override
            public long a(e.c_2 sink, long byteCount) throws o, EOFException, InterruptedIOException, ProtocolException {
                long bytesRead = super.a( sink,  byteCount);
                // read() returns the number of bytes read, or -1 if this source is exhausted.
                // 当读取下载完成都会返回-1
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;

                // 回调，如果contentLength()不知道长度，会返回-1
                if (listener != null){
                    // Runs on every read, including the last one that returns -1, where done is
                    // true.
                    listener.update(totalBytesRead, delegate.A(), bytesRead == -1);
                }
                return bytesRead;
            }
        };
    }

    @Override public v O() {
        return delegate.O();
    }

    @Override public long A() {
        return delegate.A();
    }

    @Override public e.e_2 R() {
        // Wrap once and reuse it. A fresh wrap on each call would restart totalBytesRead at 0, and
        // progress would be reported from the start again.
        if (bufferedSource == null) {
            bufferedSource = k.b(wrapSource(delegate.R()));
        }
        return bufferedSource;
    }
}
