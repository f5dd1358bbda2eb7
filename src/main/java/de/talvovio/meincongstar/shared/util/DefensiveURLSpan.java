/*
 * A clickable link span that opens its URL through an ACTION_VIEW intent. Deep links are resolved
 * by DeepLinkHelper and sent to DeepLinkActivity. URLs that DeepLinkHelper picks by resources also
 * go to DeepLinkActivity, but with the URI left unresolved. Every other URL goes to any matching
 * activity, tagged with this app's package as the browser application id. A missing target
 * activity is caught and passed to a.n, so the click does not throw.
 */
package de.talvovio.meincongstar.shared.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.text.style.URLSpan;
import android.view.View;

import de.talvovio.meincongstar.features.deeplink.DeepLinkActivity;
import de.talvovio.meincongstar.features.deeplink.DeepLinkHelper;

import j.a.a;

public class DefensiveURLSpan extends URLSpan {

    public DefensiveURLSpan(String url) {
        super(url);
    }

    @Override
    public void onClick(View widget) {
        String url = getURL();
        Uri uri = Uri.parse(url);

        Context context = widget.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW);

        if (DeepLinkHelper.isDeepLink(url)) {
            uri = DeepLinkHelper.resolveUri(url, context);
            intent.setComponent(new ComponentName(context, DeepLinkActivity.class));
        } else if (DeepLinkHelper.shouldOpenDeepLinkActivity(url, context.getResources())) {
            intent.setComponent(new ComponentName(context, DeepLinkActivity.class));
        } else {
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
        }

        // Set after the branch, so a deep link carries its resolved URI while the other two cases
        // keep the URI parsed from the raw URL.
        intent.setData(uri);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            a.n(ex, "Activity was not found for intent");
        }
    }
}
