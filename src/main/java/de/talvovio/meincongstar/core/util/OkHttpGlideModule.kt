/*
 * Replaces Glide's network loading with an OkHttpUrlLoader factory built on a configured client.
 * The builder is configured first, then each injected ClientMod adjusts it, and only then is the
 * client built and registered.
 */
package de.talvovio.meincongstar.core.util

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import java.util.concurrent.TimeUnit
import obfuscated.Bq
import obfuscated.ClientMod
import obfuscated.Container
import obfuscated.Fl
import obfuscated.Inject
import obfuscated.lg0
import obfuscated.nU0
import obfuscated.u6

@GlideModule
class OkHttpGlideModule : u6() {
    override fun a(context: Context, glide: Glide, registry: Registry) {
        val builder = lg0.a()
        builder.u = nU0.b(TimeUnit.SECONDS)
        builder.t = nU0.b(TimeUnit.SECONDS)
        val spec = Bq.a(Bq.e)
            .c(*Fl.b)
            .a()
        val connectionSpecs = listOf(spec)
        if (connectionSpecs != builder.o) {
            builder.w = null
        }
        builder.o = nU0.w(connectionSpecs)

        // Injection must run first, because interceptors stays null until then and the !! on the
        // next line would throw.
        Container.instance.inject(this)
        interceptors!!.forEach { it.updateClientBuilder(builder) }
        // Each ClientMod changes the builder before this call, so later changes would not reach
        // the client.
        val client = lg0(builder)

        registry.j(OkHttpUrlLoader.Factory(client))
    }

    @Inject
    private var interceptors: Set<ClientMod>? = null
}
