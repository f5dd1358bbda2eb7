/*
 * Registers, in its constructor, each tariff, option, data pass and contract layout with
 * LayoutBindingMapper. Every add call gives the layout's resource id, its root tag of the form
 * layout/<layout name>_0 and a reference to the binding's (component, root) constructor. The
 * mapper can then create the matching binding when one of these layouts is inflated.
 */
package de.talvovio.meincongstar.databinding;

import de.talvovio.penny.R;

/**
 * Maps the layouts of the older tariff change, option, data pass and contract screens to their
 * binding classes.
 */
public class TariffAndOptionsDataBinderMapper extends LayoutBindingMapper {

    /**
     * One add call per layout, run for each new mapper instance.
     */
    public TariffAndOptionsDataBinderMapper() {
        add(R.layout.booked_option_detail_view, "layout/booked_option_detail_view_0", BookedOptionDetailViewBinding::new);
        add(R.layout.change_tariff, "layout/change_tariff_0", ChangeTariffBinding::new);
        add(R.layout.change_tariff_bank_account, "layout/change_tariff_bank_account_0", ChangeTariffBankAccountBinding::new);
        add(R.layout.change_tariff_configurator, "layout/change_tariff_configurator_0", ChangeTariffConfiguratorBinding::new);
        add(R.layout.change_tariff_order_status, "layout/change_tariff_order_status_0", ChangeTariffOrderStatusBinding::new);
        add(R.layout.change_tariff_price, "layout/change_tariff_price_0", ChangeTariffPriceBinding::new);
        add(R.layout.change_tariff_shopping_cart, "layout/change_tariff_shopping_cart_0", ChangeTariffShoppingCartBinding::new);
        add(R.layout.choose_from_available_datapasses, "layout/choose_from_available_datapasses_0", ChooseFromAvailableDatapassesBinding::new);
        add(R.layout.confirm_order, "layout/confirm_order_0", ConfirmOrderBinding::new);
        // The tag repeats the full, long layout name; a shortened tag would no longer follow the
        // name-plus-_0 pattern of the other entries.
        add(R.layout.confirm_order_post_paid_mixer_total_price_container, "layout/confirm_order_post_paid_mixer_total_price_container_0", ConfirmOrderPostPaidMixerTotalPriceContainerBinding::new);
        add(R.layout.datapass_book_success, "layout/datapass_book_success_0", DatapassBookSuccessBinding::new);
        // Class capitalization differs from the layout name (DataPass versus datapass), so look
        // this binding up by its layout.
        add(R.layout.datapass_checkout, "layout/datapass_checkout_0", DataPassCheckoutBinding::new);
        add(R.layout.my_contract, "layout/my_contract_0", MyContractBinding::new);
        add(R.layout.my_data, "layout/my_data_0", MyDataBinding::new);
        add(R.layout.options, "layout/options_0", OptionsBinding::new);
        // The current app's option checkout and booked option details.
        add(R.layout.option_order_checkout, "layout/option_order_checkout_0", obfuscated.OptionOrderCheckoutBinding::new);
        // Like the entry above, this binding is named through its package qualifier rather than
        // through this package, where a class of a similar name is already registered for
        // booked_option_detail_view.
        add(R.layout.booked_option_detail, "layout/booked_option_detail_0", obfuscated.BookedOptionDetailBinding::new);
    }
}
