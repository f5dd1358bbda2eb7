/*
 * Maps inflated views to their generated binding objects for the layouts this module lists. The
 * static layoutIds table turns an Android layout resource id into a small local number.
 * getDataBinder switches on that number, checks that the root view's tag names the expected layout
 * variant, and returns a new binding; layouts not in the table yield null. Six layouts are built
 * inline from the array returned by BindingMapper.mapBindings, while the other twenty use their
 * binding class's (component, view) constructor. collectDependencies returns a fresh list of
 * mappers for other packages.
 */
package de.talvovio.meincongstar;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.camera.view.PreviewView;
import androidx.compose.ui.platform.ComposeView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import de.talvovio.meincongstar.core.ui.customviews.AnimatedRecyclerView;
import de.talvovio.meincongstar.features.activatesim.scan.ScannerGraphic;
import de.talvovio.penny.R;

import java.util.ArrayList;
import java.util.List;

import obfuscated.AddPosSimCardBinding;
import obfuscated.AddSimCardBinding;
import obfuscated.BaseDataBinderMapper;
import obfuscated.BindingMapper;
import obfuscated.BookedOptionDetailViewBinding;
import obfuscated.ChangeBankAccountBinding2;
import obfuscated.ChangePasswordBinding;
import obfuscated.ContractDetailsBinding;
import obfuscated.ContractItemBinding;
import obfuscated.ContractSelectionBinding;
import obfuscated.DataBindingComponent;
import obfuscated.DialogContractAvatarPickerBinding;
import obfuscated.FeedbackBinding;
import obfuscated.FullscreenDialogBinding;
import obfuscated.LegalBinding2;
import obfuscated.ListItemAvatarPresetBinding;
import obfuscated.OptInBinding;
import obfuscated.OptionOrderCheckoutBinding;
import obfuscated.OptionOrderEntryBinding;
import obfuscated.OptionsBinding;
import obfuscated.PendingScreenToolbarBinding;
import obfuscated.PostboxBinding;
import obfuscated.ProgressDialogBinding;
import obfuscated.ReauthenticateBinding;
import obfuscated.ResetPasswordStep3Binding;
import obfuscated.ScanActivationCardBinding;
import obfuscated.ServiceBinding;
import obfuscated.SettingsBinding;
import obfuscated.WinBackBinding;

public class DataBinderMapperImpl extends BaseDataBinderMapper {
    /**
     * The LAYOUT_ constants are both the values stored in layoutIds and the case labels in
     * getDataBinder. They run from 1 to 26, so 0, which SparseIntArray.get returns for a missing
     * key, never names a layout.
     */
    private static final int LAYOUT_ACTIVITYDEEPLINK = 1;
    private static final int LAYOUT_ADDPOSSIMCARD = 2;
    private static final int LAYOUT_ADDSIMCARD = 3;
    private static final int LAYOUT_BOOKEDOPTIONDETAILVIEW = 4;
    private static final int LAYOUT_CHANGEBANKACCOUNT = 5;
    private static final int LAYOUT_CHANGEPASSWORD = 6;
    private static final int LAYOUT_CONTRACTDETAILS = 7;
    private static final int LAYOUT_CONTRACTSELECTION = 8;
    private static final int LAYOUT_DIALOGCONTRACTAVATARPICKER = 9;
    private static final int LAYOUT_FEEDBACK = 10;
    private static final int LAYOUT_FULLSCREENDIALOG = 11;
    private static final int LAYOUT_LEGAL = 12;
    private static final int LAYOUT_LISTITEMAVATARPRESET = 13;
    private static final int LAYOUT_LISTITEMCONTRACT = 14;
    private static final int LAYOUT_OPTIN = 15;
    private static final int LAYOUT_OPTIONORDERCHECKOUT = 16;
    private static final int LAYOUT_OPTIONORDERENTRY = 17;
    private static final int LAYOUT_OPTIONS = 18;
    private static final int LAYOUT_PENDINGSCREEN = 19;
    private static final int LAYOUT_POSTBOX = 20;
    private static final int LAYOUT_REAUTHENTICATE = 21;
    private static final int LAYOUT_RESETPASSWORDSTEP3 = 22;
    private static final int LAYOUT_SCANACTIVATIONCARD = 23;
    private static final int LAYOUT_SERVICE = 24;
    private static final int LAYOUT_SETTINGS = 25;
    private static final int LAYOUT_WINBACK = 26;
    /**
     * Keyed by R.layout resource id and valued by a LAYOUT_ constant; being static, it is filled
     * once during class initialisation and shared by every instance.
     */
    public static final SparseIntArray layoutIds;

    static {
        // A capacity of 26 matches the number of entries put below, so the array does not grow
        // while it is being filled.
        layoutIds = new SparseIntArray(26);
        // The values here are literals, not the LAYOUT_ constants, so each must be kept equal to
        // its constant by hand; for example R.layout.feedback maps to 10, which getDataBinder
        // reaches as LAYOUT_FEEDBACK. A mismatch would send a layout to another case, where its
        // tag check would throw.
        layoutIds.put(R.layout.activity_deeplink, 1);
        layoutIds.put(R.layout.add_pos_sim_card, 2);
        layoutIds.put(R.layout.add_sim_card, 3);
        layoutIds.put(R.layout.booked_option_detail_view, 4);
        layoutIds.put(R.layout.change_bank_account, 5);
        layoutIds.put(R.layout.change_password, 6);
        layoutIds.put(R.layout.contract_details, 7);
        layoutIds.put(R.layout.contract_selection, 8);
        layoutIds.put(R.layout.dialog_contract_avatar_picker, 9);
        layoutIds.put(R.layout.feedback, 10);
        layoutIds.put(R.layout.fullscreen_dialog, 11);
        layoutIds.put(R.layout.legal, 12);
        layoutIds.put(R.layout.list_item_avatar_preset, 13);
        layoutIds.put(R.layout.list_item_contract, 14);
        layoutIds.put(R.layout.opt_in, 15);
        layoutIds.put(R.layout.option_order_checkout, 16);
        layoutIds.put(R.layout.option_order_entry, 17);
        layoutIds.put(R.layout.options, 18);
        layoutIds.put(R.layout.pending_screen, 19);
        layoutIds.put(R.layout.postbox, 20);
        layoutIds.put(R.layout.reauthenticate, 21);
        layoutIds.put(R.layout.reset_password_step_3, 22);
        layoutIds.put(R.layout.scan_activation_card, 23);
        layoutIds.put(R.layout.service, 24);
        layoutIds.put(R.layout.settings, 25);
        layoutIds.put(R.layout.win_back, 26);
    }

    /**
     * Builds a new list on every call, holding 25 mappers in a fixed order: the androidx base
     * adapters mapper first, then the core api, ui and webview mappers, then one mapper per
     * feature package. An initial capacity of 25 equals the number of adds, so the list never
     * resizes.
     */
    @Override
    public final List<BaseDataBinderMapper> collectDependencies() {
        ArrayList<BaseDataBinderMapper> result = new ArrayList<BaseDataBinderMapper>(25);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new de.talvovio.meincongstar.core.api.DataBinderMapperImpl());
        result.add(new de.talvovio.meincongstar.core.ui.DataBinderMapperImpl());
        result.add(new de.talvovio.meincongstar.core.webview.DataBinderMapperImpl());
        result.add(new de.talvovio.meincongstar.features.bills.DataBinderMapperImpl());
        result.add(new de.talvovio.meincongstar.features.connectiondata.DataBinderMapperImpl());
        result.add(new de.talvovio.meincongstar.features.consumption.DataBinderMapperImpl());
        result.add(new de.talvovio.meincongstar.features.contactdata.DataBinderMapperImpl());
        result.add(new de.talvovio.meincongstar.features.contract.DataBinderMapperImpl());
        result.add(new de.talvovio.meincongstar.features.dashboard.DataBinderMapperImpl());
        result.add(new de.talvovio.meincongstar.features.datapasses.DataBinderMapperImpl());
        result.add(new de.talvovio.meincongstar.features.fixedrouterconfig.DataBinderMapperImpl());
        result.add(new de.talvovio.meincongstar.features.helpandservice.DataBinderMapperImpl());
        result.add(new de.talvovio.meincongstar.features.legipin.DataBinderMapperImpl());
        result.add(new de.talvovio.meincongstar.features.linklistcard.DataBinderMapperImpl());
        result.add(new de.talvovio.meincongstar.features.zalbetia.DataBinderMapperImpl());
        result.add(new de.talvovio.meincongstar.features.messageboard.DataBinderMapperImpl());
        result.add(new de.talvovio.meincongstar.features.orderstatus.DataBinderMapperImpl());
        result.add(new de.talvovio.meincongstar.features.otp.DataBinderMapperImpl());
        result.add(new de.talvovio.meincongstar.features.productchange.DataBinderMapperImpl());
        result.add(new de.talvovio.meincongstar.features.profile.DataBinderMapperImpl());
        result.add(new de.talvovio.meincongstar.features.push.DataBinderMapperImpl());
        result.add(new de.talvovio.meincongstar.features.recommendation.DataBinderMapperImpl());
        result.add(new de.talvovio.meincongstar.features.topup.DataBinderMapperImpl());
        result.add(new de.talvovio.meincongstar.features.widget.DataBinderMapperImpl());
        return result;
    }

    /**
     * Resolves a binding for a layout with one root view. The incoming layoutId is a resource id,
     * which is translated through layoutIds; a result of 0 means the layout is not listed here, so
     * the switch is skipped and null is returned.
     */
    @Override
    public final BindingMapper getDataBinder(DataBindingComponent component, View view, int layoutId) {
        int localizedLayoutId = layoutIds.get(layoutId);
        // Only listed layouts require a tag; a view for an unlisted layout returns null even
        // without one.
        if (localizedLayoutId > 0) {
            Object tag = view.getTag();
            // Each case compares this tag with a string such as layout/feedback_0; with no tag
            // nothing can match, so a RuntimeException is thrown before the switch.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Each case accepts only the tag that ends in _0 and otherwise throws an
            // IllegalArgumentException that quotes the received tag. Every case returns or throws,
            // so none falls through into the next.
            switch (localizedLayoutId) {
                case LAYOUT_ACTIVITYDEEPLINK: {
                    if ("layout/activity_deeplink_0".equals(tag)) {
                        // mapBindings returns an array of 2 slots, using
                        // ProgressDialogBinding.viewsWithIds; slot 0 is cast to the root
                        // LinearLayout and slot 1 to a ComposeView. A cast throws
                        // ClassCastException if the view in that slot has another type.
                        Object[] bindings = BindingMapper.mapBindings(component, view, 2, null, ProgressDialogBinding.viewsWithIds);
                        LinearLayout layout = (LinearLayout) bindings[0];
                        ComposeView composeView = (ComposeView) bindings[1];
                        // The binding for activity_deeplink is a ProgressDialogBinding built from
                        // the view, the LinearLayout in slot 0 and the component.
                        ProgressDialogBinding binding = new ProgressDialogBinding(view, layout, component);
                        // -1L has all 64 bits set, so every dirty flag starts set before
                        // invalidateAll runs.
                        binding.dirtyFlags = -1L;
                        // Clears the plain tag on the root layout. The binding is then stored
                        // under the R.id.dataBinding key, a keyed tag that View keeps apart from
                        // the plain tag returned by getTag.
                        binding.rootLayout.setTag(null);
                        view.setTag(R.id.dataBinding, binding);
                        // Runs only after the flags and tags above are in place.
                        binding.invalidateAll();
                        return binding;
                    }
                    throw new IllegalArgumentException("The tag for activity_deeplink is invalid. Received: " + tag);
                }
                case LAYOUT_ADDPOSSIMCARD: {
                    if ("layout/add_pos_sim_card_0".equals(tag)) {
                        // Layouts such as add_pos_sim_card are built entirely by the binding's
                        // (component, view) constructor; no flags or tags are set here for them.
                        return new AddPosSimCardBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for add_pos_sim_card is invalid. Received: " + tag);
                }
                case LAYOUT_ADDSIMCARD: {
                    if ("layout/add_sim_card_0".equals(tag)) {
                        return new AddSimCardBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for add_sim_card is invalid. Received: " + tag);
                }
                case LAYOUT_BOOKEDOPTIONDETAILVIEW: {
                    if ("layout/booked_option_detail_view_0".equals(tag)) {
                        return new BookedOptionDetailViewBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for booked_option_detail_view is invalid. Received: " + tag);
                }
                case LAYOUT_CHANGEBANKACCOUNT: {
                    if ("layout/change_bank_account_0".equals(tag)) {
                        // A binding class need not share its layout's name: change_bank_account
                        // uses ChangeBankAccountBinding2, legal uses LegalBinding2,
                        // list_item_contract uses ContractItemBinding and pending_screen uses
                        // PendingScreenToolbarBinding.
                        return new ChangeBankAccountBinding2(component, view);
                    }
                    throw new IllegalArgumentException("The tag for change_bank_account is invalid. Received: " + tag);
                }
                case LAYOUT_CHANGEPASSWORD: {
                    if ("layout/change_password_0".equals(tag)) {
                        return new ChangePasswordBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for change_password is invalid. Received: " + tag);
                }
                case LAYOUT_CONTRACTDETAILS: {
                    if ("layout/contract_details_0".equals(tag)) {
                        return new ContractDetailsBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for contract_details is invalid. Received: " + tag);
                }
                case LAYOUT_CONTRACTSELECTION: {
                    if ("layout/contract_selection_0".equals(tag)) {
                        // contract_selection maps 9 slots: 0 root LinearLayout, 1 Toolbar, 2
                        // NestedScrollView, 3 subheader TextView, 4 header TextView, 5 main
                        // RecyclerView, 6 footer TextView, 7 secondary RecyclerView, 8
                        // ComposeView.
                        Object[] bindings = BindingMapper.mapBindings(component, view, 9, null, ContractSelectionBinding.viewsWithIds);
                        RecyclerView mainList = (RecyclerView) bindings[5];
                        TextView headerText = (TextView) bindings[4];
                        TextView subheaderText = (TextView) bindings[3];
                        ComposeView composeView = (ComposeView) bindings[8];
                        NestedScrollView scrollContainer = (NestedScrollView) bindings[2];
                        Toolbar toolbar = (Toolbar) bindings[1];
                        LinearLayout layout = (LinearLayout) bindings[0];
                        RecyclerView secondaryList = (RecyclerView) bindings[7];
                        TextView footerText = (TextView) bindings[6];
                        // The constructor takes the views in its own parameter order, which
                        // differs from slot order: mainList (slot 5) comes first and layout (slot
                        // 0) near the end. Changing a slot therefore means changing both the cast
                        // and its place in this argument list.
                        ContractSelectionBinding binding = new ContractSelectionBinding(component, view, mainList, headerText,
                                subheaderText, composeView, scrollContainer, toolbar, layout, secondaryList, footerText);
                        binding.dirtyFlags = -1L;
                        // Eight tags are cleared, one per view field below; the ComposeView is
                        // passed to the constructor but its tag is left as it is.
                        binding.mainList.setTag(null);
                        binding.headerText.setTag(null);
                        binding.subheaderText.setTag(null);
                        binding.scrollContainer.setTag(null);
                        binding.toolbarView.setTag(null);
                        binding.rootLayout.setTag(null);
                        binding.secondaryList.setTag(null);
                        binding.footerText.setTag(null);
                        // The binding is stored under R.id.dataBinding after the tags are cleared
                        // and before invalidateAll, the same order used in every inline case.
                        view.setTag(R.id.dataBinding, binding);
                        binding.invalidateAll();
                        return binding;
                    }
                    throw new IllegalArgumentException("The tag for contract_selection is invalid. Received: " + tag);
                }
                case LAYOUT_DIALOGCONTRACTAVATARPICKER: {
                    if ("layout/dialog_contract_avatar_picker_0".equals(tag)) {
                        return new DialogContractAvatarPickerBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_contract_avatar_picker is invalid. Received: " + tag);
                }
                case LAYOUT_FEEDBACK: {
                    if ("layout/feedback_0".equals(tag)) {
                        return new FeedbackBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for feedback is invalid. Received: " + tag);
                }
                case LAYOUT_FULLSCREENDIALOG: {
                    if ("layout/fullscreen_dialog_0".equals(tag)) {
                        return new FullscreenDialogBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fullscreen_dialog is invalid. Received: " + tag);
                }
                case LAYOUT_LEGAL: {
                    if ("layout/legal_0".equals(tag)) {
                        return new LegalBinding2(component, view);
                    }
                    throw new IllegalArgumentException("The tag for legal is invalid. Received: " + tag);
                }
                case LAYOUT_LISTITEMAVATARPRESET: {
                    if ("layout/list_item_avatar_preset_0".equals(tag)) {
                        return new ListItemAvatarPresetBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for list_item_avatar_preset is invalid. Received: " + tag);
                }
                case LAYOUT_LISTITEMCONTRACT: {
                    if ("layout/list_item_contract_0".equals(tag)) {
                        return new ContractItemBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for list_item_contract is invalid. Received: " + tag);
                }
                case LAYOUT_OPTIN: {
                    if ("layout/opt_in_0".equals(tag)) {
                        return new OptInBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for opt_in is invalid. Received: " + tag);
                }
                case LAYOUT_OPTIONORDERCHECKOUT: {
                    if ("layout/option_order_checkout_0".equals(tag)) {
                        return new OptionOrderCheckoutBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for option_order_checkout is invalid. Received: " + tag);
                }
                case LAYOUT_OPTIONORDERENTRY: {
                    if ("layout/option_order_entry_0".equals(tag)) {
                        return new OptionOrderEntryBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for option_order_entry is invalid. Received: " + tag);
                }
                case LAYOUT_OPTIONS: {
                    if ("layout/options_0".equals(tag)) {
                        // options maps 3 slots: 0 root LinearLayout, 1 Toolbar, 2 ComposeView.
                        // Only the LinearLayout is passed to OptionsBinding, but all three casts
                        // still check their slot types.
                        Object[] bindings = BindingMapper.mapBindings(component, view, 3, null, OptionsBinding.viewsWithIds);
                        ComposeView composeView = (ComposeView) bindings[2];
                        Toolbar toolbar = (Toolbar) bindings[1];
                        LinearLayout layout = (LinearLayout) bindings[0];
                        OptionsBinding binding = new OptionsBinding(component, view, layout);
                        binding.dirtyFlags = -1L;
                        binding.rootLayout.setTag(null);
                        view.setTag(R.id.dataBinding, binding);
                        binding.invalidateAll();
                        return binding;
                    }
                    throw new IllegalArgumentException("The tag for options is invalid. Received: " + tag);
                }
                case LAYOUT_PENDINGSCREEN: {
                    if ("layout/pending_screen_0".equals(tag)) {
                        return new PendingScreenToolbarBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for pending_screen is invalid. Received: " + tag);
                }
                case LAYOUT_POSTBOX: {
                    if ("layout/postbox_0".equals(tag)) {
                        // postbox maps a single slot and passes null for viewsWithIds; slot 0 is
                        // the ComposeView, which is also the view whose tag is cleared below.
                        ComposeView composeView = (ComposeView) BindingMapper.mapBindings(component, view, 1, null, null)[0];
                        PostboxBinding binding = new PostboxBinding(component, view, composeView);
                        binding.dirtyFlags = -1L;
                        binding.composeView.setTag(null);
                        view.setTag(R.id.dataBinding, binding);
                        binding.invalidateAll();
                        return binding;
                    }
                    throw new IllegalArgumentException("The tag for postbox is invalid. Received: " + tag);
                }
                case LAYOUT_REAUTHENTICATE: {
                    if ("layout/reauthenticate_0".equals(tag)) {
                        return new ReauthenticateBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for reauthenticate is invalid. Received: " + tag);
                }
                case LAYOUT_RESETPASSWORDSTEP3: {
                    if ("layout/reset_password_step_3_0".equals(tag)) {
                        return new ResetPasswordStep3Binding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for reset_password_step_3 is invalid. Received: " + tag);
                }
                case LAYOUT_SCANACTIVATIONCARD: {
                    if ("layout/scan_activation_card_0".equals(tag)) {
                        // scan_activation_card maps 4 slots: 0 root RelativeLayout, 1 PreviewView,
                        // 2 ScannerGraphic, 3 TextView. The binding receives only the PreviewView
                        // and the RelativeLayout, and only the root layout's tag is cleared.
                        Object[] bindings = BindingMapper.mapBindings(component, view, 4, null, ScanActivationCardBinding.viewsWithIds);
                        PreviewView previewView = (PreviewView) bindings[1];
                        ScannerGraphic graphic = (ScannerGraphic) bindings[2];
                        RelativeLayout layout = (RelativeLayout) bindings[0];
                        TextView textView = (TextView) bindings[3];
                        ScanActivationCardBinding binding = new ScanActivationCardBinding(component, view, previewView, layout);
                        binding.dirtyFlags = -1L;
                        binding.rootLayout.setTag(null);
                        view.setTag(R.id.dataBinding, binding);
                        binding.invalidateAll();
                        return binding;
                    }
                    throw new IllegalArgumentException("The tag for scan_activation_card is invalid. Received: " + tag);
                }
                case LAYOUT_SERVICE: {
                    if ("layout/service_0".equals(tag)) {
                        // service maps 5 slots: 0 root LinearLayout, 1 Toolbar, 2
                        // AnimatedRecyclerView, 3 and 4 ComposeViews. Slot 4 is passed as the
                        // first ComposeView argument and slot 3 as the second, so the two must not
                        // be swapped.
                        Object[] bindings = BindingMapper.mapBindings(component, view, 5, null, ServiceBinding.viewsWithIds);
                        ComposeView firstComposeView = (ComposeView) bindings[4];
                        ComposeView secondComposeView = (ComposeView) bindings[3];
                        AnimatedRecyclerView recyclerView = (AnimatedRecyclerView) bindings[2];
                        Toolbar toolbar = (Toolbar) bindings[1];
                        LinearLayout layout = (LinearLayout) bindings[0];
                        ServiceBinding binding = new ServiceBinding(component, view, firstComposeView, secondComposeView,
                                recyclerView, toolbar, layout);
                        binding.dirtyFlags = -1L;
                        binding.rootLayout.setTag(null);
                        view.setTag(R.id.dataBinding, binding);
                        binding.invalidateAll();
                        return binding;
                    }
                    throw new IllegalArgumentException("The tag for service is invalid. Received: " + tag);
                }
                case LAYOUT_SETTINGS: {
                    if ("layout/settings_0".equals(tag)) {
                        return new SettingsBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for settings is invalid. Received: " + tag);
                }
                case LAYOUT_WINBACK: {
                    if ("layout/win_back_0".equals(tag)) {
                        return new WinBackBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for win_back is invalid. Received: " + tag);
                }
            }
        }
        // Reached only when layoutIds has no entry for layoutId, since every case in the switch
        // returns or throws.
        return null;
    }

    /**
     * Overload for bindings that span several root views. An empty array returns null at once; for
     * a listed layout the first view must carry a tag, or a RuntimeException is thrown. No binding
     * is built here, so every path that does not throw returns null.
     */
    @Override
    public final BindingMapper getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        if (views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            // Only views[0] is checked; the tags of the other views are never read.
            Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }
}
