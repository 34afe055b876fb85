/*
 * RequestManager subclass that passes its four arguments straight to the parent constructor and
 * adds no request methods of its own.
 */
package org.devio.takephoto;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * Glide 生成 API 的 RequestManager（GlideApp.with 返回的类型），由 GeneratedAppGlideModuleImpl 创建
 */
public class GlideRequests extends RequestManager {
    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }
}
