package com.calnelor.baselib.updateversion.download;

import java.io.IOException;

import okio.Buffer;
import okio.ForwardingSource;
import okio.Source;

/**
 * 累计已读取的字节数，每次读取后通知进度
 */
class ProgressSource extends ForwardingSource {
    final ProgressRequestBody requestBody;

    long totalRead = 0;

    ProgressSource(ProgressRequestBody requestBody, Source source) {
        super(source);
        this.requestBody = requestBody;
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        long bytesRead = super.read(sink, byteCount);
        totalRead += bytesRead != -1 ? bytesRead : 0;
        requestBody.handler.post(new ProgressNotifier(this, bytesRead));
        return bytesRead;
    }
}
