/*
 * Registers with Glide, when the library invokes this overridden method, a loader factory built
 * around a separate okhttp3 client, so InputStream loads for the given model class go through that
 * client; its builder receives two ten-second durations.
 */
package de.talvovio.meincongstar.shared.util;

import android.content.Context;

import com.bumptech.glide.Registry;
import com.bumptech.glide.n.a;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class OkHttpGlideModule extends a {

    @Override
    public void a(Context context, com.bumptech.glide.c glide, Registry registry) {
        okhttp3.x.a builder = new okhttp3.x.a();
        builder.K(10, TimeUnit.SECONDS);
        builder.f(10, TimeUnit.SECONDS);
        okhttp3.x client = builder.d();
        com.bumptech.glide.integration.okhttp3.c.a factory = new com.bumptech.glide.integration.okhttp3.c.a(client);
        glide.j().r(com.bumptech.glide.load.i.g_2.class, InputStream.class, factory);
    }
}
