/*
 * An empty FileProvider subclass; all content URI behaviour comes from the AndroidX base class.
 */
package com.calnelor.baselib.updateversion;

import androidx.core.content.FileProvider;

public class UpdateApkFileProvider extends FileProvider {
}
