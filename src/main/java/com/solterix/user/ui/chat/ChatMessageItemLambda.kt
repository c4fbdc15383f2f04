/*
 * Holds sixteen values and passes them, in the same order, to chatMessageItem together with the
 * composer and change mask it is called with. This lets that call be handed around as a (Composer,
 * Int) -> Unit value.
 */
package com.solterix.user.ui.chat

import androidx.compose.runtime.Composer
import org.json.JSONObject

/** Calls chatMessageItem with the captured arguments and the given composer. */
internal class ChatMessageItemLambda(
    private val text: String,
    private val message: ChatMessage,
    private val onOpen: (Any?) -> Unit,
    private val onTap: () -> Unit,
    private val onLongPress: () -> Unit,
    private val onCopy: () -> Unit,
    private val onDelete: () -> Unit,
    private val onRetry: () -> Unit,
    private val json: JSONObject,
    private val isMine: Boolean,
    private val label: String,
    private val onRead: () -> Unit,
    private val onSave: () -> Unit,
    private val index: Int,
    private val total: Int,
    private val position: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * changed is passed through unchanged, so chatMessageItem receives whatever change flags the
     * caller computed.
     */
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        // Arguments are matched by position. Many neighbours share a type (seven () -> Unit
        // callbacks, three Ints), so a reordering would still compile but would connect the wrong
        // callback or count.
        chatMessageItem(
            text,
            message,
            onOpen,
            onTap,
            onLongPress,
            onCopy,
            onDelete,
            onRetry,
            json,
            isMine,
            label,
            onRead,
            onSave,
            index,
            total,
            position,
            composer,
            changed,
        )
    }
}
