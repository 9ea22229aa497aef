/*
 * Forwards reads from the network source and posts a ProgressNotifier after every read, including
 * the final one.
 */
package com.calnelor.baselib.updateversion.download;

import java.io.IOException;

import okio.Buffer;
import okio.ForwardingSource;
import okio.Source;

/**
 * 累计已读取的字节数，每次读取后通知进度
 */
class ProgressSource extends ForwardingSource {
    final ProgressRequestBody responseBody;

    long totalRead = 0;

    ProgressSource(ProgressRequestBody responseBody, Source source) {
        super(source);
        this.responseBody = responseBody;
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        long bytesRead = super.read(sink, byteCount);
        // End of stream returns -1, which adds nothing; for example, reads of 2048, 2048, 500 and
        // then -1 leave totalRead at 4596.
        totalRead += bytesRead != -1 ? bytesRead : 0;
        responseBody.handler.post(new ProgressNotifier(this, bytesRead));
        return bytesRead;
    }
}
