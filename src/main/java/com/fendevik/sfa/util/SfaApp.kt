package com.fendevik.sfa.util

import android.app.Application
import android.net.Uri

import com.squareup.picasso.Picasso

/**
 * Hands ConnectivityReceiver the application context and installs Picasso, whose loads follow
 * the same server setting as JsonParser.
 */
class SfaApp : Application() {

    override fun onCreate() {
        super.onCreate()
        ConnectivityReceiver.context = this
        // Picasso takes one singleton per process; a host that creates the app again in the same
        // process (Robolectric, once a test) keeps the first.
        if (!picassoInstalled) {
            Picasso.setSingletonInstance(Picasso.Builder(this).requestTransformer { request ->
                request.uri?.let { request.buildUpon().setUri(Uri.parse(JsonParser.withServer(it.toString()))).build() } ?: request
            }.build())
            picassoInstalled = true
        }
    }
}

private var picassoInstalled = false
