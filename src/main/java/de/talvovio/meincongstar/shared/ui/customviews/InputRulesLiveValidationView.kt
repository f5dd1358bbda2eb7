/*
 * Shows a checklist of username and password rules whose icons switch between valid and invalid as
 * the caller pushes new text through setUserName and setPassword. Each rule pairs a string
 * resource with a predicate. Init inflates one check-mark row per rule into the matching
 * container, so a rule's list index equals its row's child index, and the update methods rely on
 * that match. setType picks which of the two containers is visible. The userName and password
 * fields let each list test that one input differs from the other.
 */
package de.talvovio.meincongstar.shared.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import de.talvovio.penny.R.styleable as Styleables
import de.talvovio.penny.R.id as ViewIds
import de.talvovio.meincongstar.core.ui.validation.ValidationPatterns
import de.talvovio.penny.R
import kotlin.text.Regex

class InputRulesLiveValidationView(context: Context, attributeSet: AttributeSet?) : LinearLayout(context, attributeSet) {

    enum class Type {
        USER_NAME, PASSWORD
    }

    /**
     * Read from the styled attributes in init; when false, the password list leaves out the rule
     * that the password must differ from the username.
     */
    private var showUsernameEqualityRule = true
    private var userName = ""
    private var password = ""

    /**
     * List order is the on-screen row order. Length bounds are inclusive, so 8 and 32 characters
     * pass while 7 and 33 fail. The first rule rejects input starting with "01". The last rule
     * rejects all-digit input such as "12345678" but accepts "1234567a". The equality rule reads
     * the password field when it is evaluated, so its icon is recomputed only when setUserName
     * runs.
     */
    private val userNameRules = listOf<Pair<Int, (String) -> Boolean>>(
        R.string.create_login_input_rule_username_prefix
                to { input -> input.matches(Regex("^(?!01).*$")) },
        R.string.create_login_input_rule_username_length
                to { input -> input.length in 8..32 },
        R.string.create_login_input_rule_username_equals_password
                to {input -> input != this.password },
        R.string.create_login_input_rule_username_special_character
                to { input -> input.matches(Regex("^[a-zA-Z\\d\\Q@:.-_\\E]*$")) },
        R.string.create_login_input_rule_username_not_only_numbers
                to { input -> input.matches(Regex("(?!^\\d+$)^.*$")) }
    )

    /**
     * Mutable so init can insert the username-equality rule; the length range is inclusive, 8 to
     * 16 characters.
     */
    private val passwordRules = mutableListOf<Pair<Int, (String) -> Boolean>>(
        R.string.create_login_input_rules_password_length_legacy
        to { input -> input.length in 8..16 },
        R.string.create_login_input_rules_password_character_groups
                to { input -> ValidationPatterns.hasEnoughCharacterClasses(input) },
        R.string.create_login_input_rules_password_special_character_legacy
                to { input -> input.matches(Regex("^[a-zA-Z\\d\\Q\u00b0!\"\u00a7$%&/()=?`^{}\u00b4+~#<>|;:,._-\u00b2\u00b3@\u00b5\u00fc\u00f6\u00e4\u00dc\u00d6\u00c4\u00df'*\\E]*$")) }
    )

    init {
        val array = context.obtainStyledAttributes(attributeSet, Styleables.InputRulesLiveValidationView)
        // Index 0 is the first attribute of the InputRulesLiveValidationView styleable; the
        // equality rule is shown when the attribute is absent.
        showUsernameEqualityRule = array.getBoolean(
            0,
            true
        )
        // The typed array must be recycled once its values are read.
        array.recycle()

        if (showUsernameEqualityRule) {
            // Inserted at position 1 before any rows are built, so the order becomes length,
            // differs from username, character groups, special characters. Inserting after
            // addRuleViews would leave every later rule paired with the wrong row.
            passwordRules.add(1, R.string.create_login_input_rules_password_equals_username
            to { input -> input != userName }
            )
        }

        // Attaches the layout's children to this view; the container lookups below depend on it.
        inflate(context, R.layout.input_rules_live_validation, this)

        orientation = VERTICAL

        val userRulesContainer = findViewById<LinearLayout>(ViewIds.input_rules_live_validation_username_container)!!
        addRuleViews(userNameRules, userRulesContainer)

        val passwordRulesContainer = findViewById<LinearLayout>(ViewIds.input_rules_live_validation_password_container)!!
        addRuleViews(passwordRules, passwordRulesContainer)
    }

    private fun addRuleViews(rules: List<Pair<Int, (String) -> Boolean>>, container: LinearLayout) {
        rules.forEach {
            // Inflated without a parent and then appended, so rows keep the list's order.
            val rule = inflate(context, R.layout.check_mark_list_item, null)
            (rule.findViewById<TextView>(ViewIds.check_mark_list_item_text)!!).setText(it.first)
            container.addView(rule)
        }
    }

    /**
     * Each predicate result goes to the row at the same child index; for example, with the
     * equality rule shown, index 1 is the differs-from-username row.
     */
    private fun updatePasswordRules(password: String) {
        passwordRules.forEachIndexed { index, (_, rule) ->
            val view = findViewById<LinearLayout>(ViewIds.input_rules_live_validation_password_container)!!.getChildAt(index)
            setRuleState(
                ruleView = view,
                shouldBeChecked = rule.invoke(password)
            )
        }
    }

    private fun updateUserNameRules(userName: String) {
        userNameRules.forEachIndexed { index, (_, rule) ->
            val view = findViewById<LinearLayout>(ViewIds.input_rules_live_validation_username_container)!!.getChildAt(index)
            setRuleState(
                ruleView = view,
                shouldBeChecked = rule.invoke(userName)
            )
        }
    }

    /**
     * Icons are changed only here, and this runs only through the two setters.
     */
    private fun setRuleState(ruleView: View, shouldBeChecked: Boolean) {
        val icon = if (shouldBeChecked) R.drawable.ic_valid else R.drawable.ic_invalid
        ruleView.findViewById<ImageView>(ViewIds.check_mark_list_item_icon)!!.setImageDrawable(ContextCompat.getDrawable(context, icon))
    }

    /**
     * Null is treated as empty; only the password rules are re-evaluated.
     */
    fun setPassword(password: String?) {
        this.password = password ?: ""
        updatePasswordRules(password ?: "")
    }

    /**
     * Compares against the enum constant's name, so only the exact string "PASSWORD" shows the
     * password list; null or any other value shows the username list.
     */
    fun setType(type: String?) {
        when (type) {
            Type.PASSWORD.name -> {
                findViewById<TextView>(ViewIds.input_rules_live_validation_title)!!.setText(R.string.create_login_input_rules_title_password)
                findViewById<LinearLayout>(ViewIds.input_rules_live_validation_username_container)!!.setVisibility(GONE)
                findViewById<LinearLayout>(ViewIds.input_rules_live_validation_password_container)!!.setVisibility(VISIBLE)
            }
            else -> {
                findViewById<TextView>(ViewIds.input_rules_live_validation_title)!!.setText(R.string.create_login_input_rules_title_username)
                findViewById<LinearLayout>(ViewIds.input_rules_live_validation_username_container)!!.setVisibility(VISIBLE)
                findViewById<LinearLayout>(ViewIds.input_rules_live_validation_password_container)!!.setVisibility(GONE)
            }
        }
    }

    /**
     * Null is stored as empty; only the username rules are re-evaluated.
     */
    fun setUserName(userName: String?) {
        this.userName = userName ?: ""
        updateUserNameRules(this.userName)
    }
}
