package com.fenvolia.common.web

import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.widget.ImageView
import com.fenvolia.common.App
import com.fenvolia.common.AppResources
import com.fenvolia.common.FileUtil
import com.fenvolia.common.Util

fun String?.withBitmap(doIfExists: (Bitmap) -> Unit) {
    if (this == null) return
    ImageManager.getImage(App.getInstance(), this)?.let {
        doIfExists(it)
    }
}

/**
 * Height defaults to width, so passing only width gives a square resize.
 */
fun String?.loadImage(placeholder: Int = AppResources.Drawables.ic_launcher, view: ImageView?, width:Int? = null, height:Int? = width): Bitmap? {
    if (this == null) return null
    var bitmap:Bitmap? = null
    val app = App.getInstance()
    if(startsWith("android.resource://")) {
        try {
            bitmap = ImageManager.getAndroidResourceBitmap(app, this, width, height)
        }catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            // A failed lookup leaves bitmap null, so the Picasso path below still runs.
            Util.handleException(app, e)
        }
    }
    if(bitmap != null) {
        view?.setImageBitmap(bitmap)
    }
    else {
        var requestCreator = ImageManager.getPicasso()
            .load(FileUtil.toUrl(this))
        if (width != null && height != null)
            requestCreator = requestCreator.resize(width, height)
        if(view == null)
            // get() loads synchronously and returns the Bitmap to the caller.
            return requestCreator.get()
        else
            requestCreator.placeholder(placeholder).into(view)
    }
    // Null after an asynchronous Picasso load into a view.
    return bitmap
}
