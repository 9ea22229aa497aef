/*
 * Combines a source key and a signature into one Glide Key whose equality and hash code depend on
 * both. The disk cache digest is fed the source first, then the signature. BitmapUtils builds one
 * from a GlideUrl and an empty signature to name a disk cache entry.
 */
package com.calnelor.baselib.core;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

/**
 * 用于计算Glide磁盘缓存文件名的Key
 */
final class SignedCacheKey implements Key {
    private final Key sourceKey;
    private final Key signature;

    SignedCacheKey(Key sourceKey, Key signature) {
        this.sourceKey = sourceKey;
        this.signature = signature;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof SignedCacheKey) {
            SignedCacheKey other = (SignedCacheKey) o;
            return this.sourceKey.equals(other.sourceKey) && this.signature.equals(other.signature);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int result = this.sourceKey.hashCode();
        result = 31 * result + this.signature.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "DataCacheKey{sourceKey=" + this.sourceKey + ", signature=" + this.signature + '}';
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Order matters: swapping these two updates changes the digest and so the entry name.
        this.sourceKey.updateDiskCacheKey(messageDigest);
        this.signature.updateDiskCacheKey(messageDigest);
    }
}
