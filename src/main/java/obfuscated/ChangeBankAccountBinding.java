package obfuscated;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.platform.ComposeView;

import com.google.android.material.textfield.TextInputLayout;

import de.talvovio.meincongstar.core.ui.customviews.InfoTextView;
import de.talvovio.meincongstar.core.ui.customviews.MoreDetailButton;
import de.talvovio.meincongstar.features.changebankaccount.BankAccountDetailInformation;
import de.talvovio.meincongstar.features.changebankaccount.ChangeBankAccountViewModel;

public abstract class ChangeBankAccountBinding extends BindingMapper {
   public final BankAccountDetailInformation accountDetailInformation;
   public final EditText accountNumberInput;
   public final MoreDetailButton moreDetailButton;
   public final TextView errorText;
   public final TextInputLayout inputLayout;
   public final ComposeView composeView;
   public final AppCompatCheckBox confirmCheckBox;
   public final InfoTextView infoText;
   public final RelativeLayout infoContainer;
   public final TextView headerText;
   public final TextView subtitleText;
   public final Toolbar toolbar;
   /**
    * The only mutable field; set through bind after construction.
    */
   public ChangeBankAccountViewModel viewModel;

   /**
    * Views arrive in a different order from the field declarations; callers must follow this
    * parameter order exactly.
    */
   public ChangeBankAccountBinding(Object bindingComponent, View root, TextView headerText, TextView subtitleText, TextInputLayout inputLayout, EditText accountNumberInput, InfoTextView infoText, RelativeLayout infoContainer, BankAccountDetailInformation accountDetailInformation, TextView errorText, MoreDetailButton moreDetailButton, AppCompatCheckBox confirmCheckBox, Toolbar toolbar, ComposeView composeView) {
      super(8, root, bindingComponent);
      this.headerText = headerText;
      this.subtitleText = subtitleText;
      this.inputLayout = inputLayout;
      this.accountNumberInput = accountNumberInput;
      this.infoText = infoText;
      this.infoContainer = infoContainer;
      this.accountDetailInformation = accountDetailInformation;
      this.errorText = errorText;
      this.moreDetailButton = moreDetailButton;
      this.confirmCheckBox = confirmCheckBox;
      this.toolbar = toolbar;
      this.composeView = composeView;
   }

   /**
    * Implemented by the generated subclass, which stores the model and schedules rebinding.
    */
   public abstract void bind(ChangeBankAccountViewModel viewModel);

   public static final int UNSET_VALUE;

   static {
      // Always 0.
      UNSET_VALUE = 0;
   }
}
