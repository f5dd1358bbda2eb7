/*
 * Implements a message-board action that opens a URL: parse reads it from the JSON member,
 * hasValidUrl checks it is non-empty, and perform passes it with the button text to
 * ExternalUrls.open.
 */
package de.talvovio.meincongstar.features.messageboard;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.JsonObject;

import de.talvovio.meincongstar.shared.util.ExternalUrls;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode(callSuper = true)
@ToString
public class TextAction extends MessageBoardAction implements Serializable {

    String url;

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public void perform(Activity caller, ExternalUrls urls) {
        urls.open(caller, url, this.buttonText);
    }

    @Override
    public void parse(JsonObject elSubmits) {
        // Expects a "url" member; when it is absent, get returns null and getAsString throws.
        this.url = elSubmits.get("url").getAsString();
    }

    @Override
    public boolean hasValidUrl() {
        return !TextUtils.isEmpty(url);
    }
}
