/*
 * Declares a message-board call-to-action: a serializable button label plus subclass hooks that
 * read settings from a JSON object, report whether the action is enabled, visible and has a valid
 * URL, and perform it for an Activity using ExternalUrls.
 */
package de.talvovio.meincongstar.features.messageboard;

import android.app.Activity;

import com.google.gson.JsonObject;

import de.talvovio.meincongstar.shared.util.ExternalUrls;

import java.io.Serializable;

/**
 * Base class of Message board call to actions
 */
public abstract class MessageBoardAction implements Serializable {

    String buttonText;

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public abstract void perform(Activity caller, ExternalUrls urls);

    public abstract boolean isEnabled();

    public abstract boolean isVisible();

    public abstract void parse(JsonObject elSubmits);

    public abstract boolean hasValidUrl();

}
