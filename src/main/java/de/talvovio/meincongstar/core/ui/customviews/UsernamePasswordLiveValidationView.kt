/*
 * Shows a checklist of username or password rules that updates as the user types. The init block
 * inflates the layout, reads one styled attribute, may insert an extra password rule, and then
 * passes each rule list to addRules for its container. setType chooses which list is visible.
 * setUserName and setPassword store the text and run every rule of their list against it, updating
 * the child view at the same index.
 */
package de.talvovio.meincongstar.core.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import de.talvovio.meincongstar.core.ui.validation.ValidationPatterns
import de.talvovio.penny.R
import obfuscated.LiveValidationView

class UsernamePasswordLiveValidationView(context: Context, attributeSet: AttributeSet?) :
    LiveValidationView(context, attributeSet) {

    private var username: String = ""
    /**
     * Each pair holds a message resource and a check. The order must match the container's
     * children, because setUserName updates child i from rule i. For example, "01abcdef" fails the
     * prefix rule and "12345678" fails the not-only-numbers rule.
     */
    private val usernameRules: List<Pair<Int, (String) -> Boolean>> = listOf(
        R.string.create_login_input_rule_username_prefix to
                { username -> username.matches("^(?!01).*\$".toRegex()) },
        R.string.create_login_input_rule_username_length to
                { username -> username.length in 8..32 },
        R.string.create_login_input_rule_username_equals_password to
                { username -> username != password },
        R.string.create_login_input_rule_username_special_character to
                { username -> username.matches("^[a-zA-Z\\d\\Q@:.-_\\E]*\$".toRegex()) },
        R.string.create_login_input_rule_username_not_only_numbers to
                { username -> username.matches("(?!^\\d+$)^.*\$".toRegex()) },
    )

    /**
     * This list is mutable because init may insert a rule at index 1, between the length check and
     * the special-character check.
     */
    private val passwordRules: ArrayList<Pair<Int, (String) -> Boolean>> = arrayListOf(
        R.string.create_login_input_rules_password_length to
                { password -> password.length in 12..32 },
        R.string.create_login_input_rules_password_special_character to
                { password -> password.matches("^[a-zA-Z0-9\\Q!@.:-_\"§\$%&/()=?`´\\E]*\$".toRegex()) },
        R.string.create_login_input_rules_password_character_groups to
                { password -> ValidationPatterns.hasEnoughCharacterClasses(password) }
    )

    private var password: String = ""

    private val titleView: TextView
    private val usernameContainer: LinearLayout
    private val passwordContainer: LinearLayout

    init {
        View.inflate(context, R.layout.username_password_live_validation, this)

        val attributes =
            context.obtainStyledAttributes(attributeSet, R.styleable.UsernamePasswordLiveValidationView)

        // First attribute of the styleable, defaults to true
        val disableRecommendationPasswordPolicy = attributes.getBoolean(0, true)

        attributes.recycle()

        // When the attribute is true or absent, the rule that the password must differ from the
        // username is added. This must happen before addRules so that the rule gets its own row.
        if (disableRecommendationPasswordPolicy) {
            passwordRules.add(1, R.string.create_login_input_rules_password_equals_username to { password -> password != username })
        }

        titleView = findViewById<TextView>(R.id.input_rules_live_validation_title)!!
        usernameContainer = findViewById<LinearLayout>(R.id.input_rules_live_validation_username_container)!!
        passwordContainer = findViewById<LinearLayout>(R.id.input_rules_live_validation_password_container)!!
        usernameRules.addRules(usernameContainer)
        passwordRules.addRules(passwordContainer)
    }

    /**
     * Any value other than "PASSWORD", including null, shows the username rules.
     */
    fun setType(type: String?) {
        if (type == "PASSWORD") {
            titleView.setText(R.string.create_login_input_rules_title_password)
            usernameContainer.visibility = GONE
            passwordContainer.visibility = VISIBLE
        } else {
            titleView.setText(R.string.create_login_input_rules_title_username)
            usernameContainer.visibility = VISIBLE
            passwordContainer.visibility = GONE
        }
    }

    fun setUserName(userName: String?) {
        this.username = userName ?: ""
        // The username-differs-from-password check uses the password as last stored, and
        // setPassword does not re-run the username rules.
        usernameRules.forEachIndexed { index, pair -> usernameContainer.getChildAt(index).updateRule(pair.second(this.username)) }
    }

    fun setPassword(password: String?) {
        this.password = password ?: ""
        passwordRules.forEachIndexed { index, pair -> passwordContainer.getChildAt(index).updateRule(pair.second(this.password)) }
    }
}
