/*
 * Wraps a response whose data carries OSS access fields as strings: access id, signature, policy,
 * expiry, host, endpoint, directory and bucket name.
 */
package com.calnelor.education.oss;

import com.calnelor.baselib.model.BaseModel;

public class OssSignModel extends BaseModel {

    public OssSignData data;

    public static class OssSignData {
        public String accessid;
        public String signature;
        public String host;
        public String expire;
        public String endpoint;
        public String policy;
        public String dir;
        public String bucketName;
    }

}
