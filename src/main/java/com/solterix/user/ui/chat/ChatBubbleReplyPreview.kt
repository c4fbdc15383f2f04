/*
 * Draws a quoted-message preview: a thin gold bar on the left beside a column holding a bold label
 * and up to three lines of the quoted text. The quote is fixed when the class is built, and
 * calling the instance inside composition emits the row.
 */
package com.solterix.user.ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.solterix.user.ui.theme.CosmicAppTheme

internal class ChatBubbleReplyPreview(private val quoteText: String) {

    @Composable
    operator fun invoke() {
        // IntrinsicSize.Min sizes the row to its text column's natural height, so the bar's
        // fillMaxHeight matches the text instead of stretching to whatever height the parent
        // offers.
        androidx.compose.foundation.layout.Row(
            modifier = Modifier.height(IntrinsicSize.Min),
            horizontalArrangement = androidx.compose.foundation.layout.Arrangement.Start,
            verticalAlignment = androidx.compose.ui.Alignment.Top
        ) {
            // A fixed 4dp-wide bar in a hard-coded colour that does not follow the theme.
            androidx.compose.foundation.layout.Box(
                modifier = Modifier.fillMaxHeight().width(4.dp).background(Color(0xFFE6C15A))
            )
            androidx.compose.foundation.layout.Column(
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top,
                horizontalAlignment = androidx.compose.ui.Alignment.Start
            ) {
                // Only the label takes its colour from CosmicAppTheme.
                androidx.compose.material3.Text(
                    text = "Replying to:",
                    color = CosmicAppTheme.colors.accent,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodySmall
                )
                // Longer quotes are cut at three lines. The text colour is fixed black at 70%
                // alpha, whatever the theme.
                androidx.compose.material3.Text(
                    text = quoteText,
                    color = Color.Black.copy(alpha = 0.7f),
                    maxLines = 3,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}
