/*
 * A custom row for one message board banner that opens its detail screen when tapped. The hosting
 * BaseActivity is injected in init and the child views are looked up in onFinishInflate. The
 * caller sets message before a tap, and that Message is sent as a serializable extra to
 * MessageBoardDetailActivity.
 */
package de.talvovio.meincongstar.features.messageboard

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedEvents
import de.talvovio.meincongstar.shared.util.ViewInjector
import de.talvovio.penny.R
import javax.inject.Inject

class MessageBoardItemView(context: Context?, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    lateinit var ivIconLeft: ImageView
    lateinit var ivIconRight: ImageView
    lateinit var tvTitle: TextView
    lateinit var tvSubTitle: TextView

    @Inject
    lateinit var baseActivity: BaseActivity

    init {
        ViewInjector.inject(this)
    }

    var message: Message? = null

    /**
     * Tracks the banner tap against the message title, then starts the detail screen from this
     * view's context with message as the extra.
     */
    fun openDetail() {
        baseActivity.trackEventWithValue(LegacyTrackedEvents.TAP_MESSAGE_BOARD_BANNER, message?.title)

        val intent = Intent(context, MessageBoardDetailActivity::class.java).apply {
            putExtra(MessageBoardDetailActivity.MESSAGE_EXTRA_DATA, message)
        }
        context.startActivity(intent)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The !! makes inflation stop at once if the layout lacks any of these four ids.
        ivIconLeft = findViewById(R.id.message_board_item_image_left)!!
        ivIconRight = findViewById(R.id.message_board_item_image_right)!!
        tvTitle = findViewById(R.id.message_board_item_title)!!
        tvSubTitle = findViewById(R.id.message_board_item_subtitle)!!

        setOnClickListener { openDetail() }
    }

}
