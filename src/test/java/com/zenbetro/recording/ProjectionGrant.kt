/*
 * Builds that consent result for tests without any system dialog, using reflection and a dynamic
 * proxy over the hidden IMediaProjection interface.
 */
package com.zenbetro.recording

import android.os.Binder
import android.os.IBinder
import android.os.Bundle
import android.os.IInterface
import android.content.Intent
import java.lang.reflect.Proxy

/**
 * The data Intent of a granted screen-capture consent, as the system hands it back: it carries an
 * IMediaProjection binder (here one whose calls do nothing), which getMediaProjection needs.
 */
fun projectionGrant(): Intent {
    val projectionInterface = Class.forName("android.media.projection.IMediaProjection")
    val binder = Binder()
    val projection = Proxy.newProxyInstance(
        projectionInterface.classLoader,
        arrayOf(projectionInterface)
    ) { _, method, _ ->
        when (method.returnType) {
            IBinder::class.java -> binder
            java.lang.Boolean.TYPE -> false
            Integer.TYPE -> 0
            else -> null
        }
    } as IInterface
    // Attaching the proxy under the interface descriptor makes queryLocalInterface on this binder
    // return the proxy directly.
    binder.attachInterface(projection, "android.media.projection.IMediaProjection")
    return Intent().putExtras(
        Bundle().apply { putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder) }
    )
}
