/*
 * Holds the icon, street and city views of one address list row, found by id on a LinearLayout
 * root without data binding. setAddress fills them from an AddressProposal: it loads the icon
 * resource, tints it when a tint is given, and joins the address parts with single spaces.
 */
package de.talvovio.meincongstar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewbinding.ViewBinding;

import de.talvovio.meincongstar.features.addresscheck.mars.AddressProposal;
import de.talvovio.meincongstar.shared.util.DrawableUtils;
import de.talvovio.penny.R;

/**
 * The views of one address of the address check (list_item_addresscheck): its icon in its tint,
 * the street with the house number and the zip code with the city.
 */
public class ListItemAddresscheckBinding implements ViewBinding {

    public final LinearLayout listItemAddresscheck;
    public final ImageView iconAddressCheck;
    public final TextView listItemAddresscheckStreet;
    public final TextView listItemAddresscheckCity;

    /**
     * The root doubles as the listItemAddresscheck field, and the three children are looked up
     * under it.
     */
    private ListItemAddresscheckBinding(LinearLayout root) {
        listItemAddresscheck = root;
        iconAddressCheck = root.findViewById(R.id.icon_address_check);
        listItemAddresscheckStreet = root.findViewById(R.id.list_item_addresscheck_street);
        listItemAddresscheckCity = root.findViewById(R.id.list_item_addresscheck_city);
    }

    @NonNull
    public static ListItemAddresscheckBinding bind(View root) {
        // The cast requires the layout's root to be a LinearLayout.
        return new ListItemAddresscheckBinding((LinearLayout) root);
    }

    @NonNull
    public static ListItemAddresscheckBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // The parent only supplies layout parameters; with false the row is not attached to it,
        // which is what a list adapter expects.
        return bind(inflater.inflate(R.layout.list_item_addresscheck, parent, false));
    }

    @NonNull
    @Override
    public View getRoot() {
        return listItemAddresscheck;
    }

    /** Shows {@code address}; its icon is tinted when it has a tint. */
    public void setAddress(AddressProposal address) {
        android.graphics.drawable.Drawable icon = ContextCompat.getDrawable(listItemAddresscheck.getContext(), address.getIconResId());
        // A tint color of 0 means no tint, and a drawable that could not be loaded is passed on as
        // null without tinting.
        if (icon != null && address.getTintColor() != 0) {
            icon = DrawableUtils.tint(icon, address.getTintColor());
        }
        iconAddressCheck.setImageDrawable(icon);
        // Joined with one space, e.g. street Hauptstraße and house number 5 show as "Hauptstraße
        // 5".
        listItemAddresscheckStreet.setText(address.getStreet() + " " + address.getHouseNumber());
        // The zip code comes before the city, e.g. "10115 Berlin".
        listItemAddresscheckCity.setText(address.getZip() + " " + address.getCity());
    }
}
