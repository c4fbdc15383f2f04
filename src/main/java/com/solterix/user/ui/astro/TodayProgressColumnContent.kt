/*
 * Shows today's session progress as a row: a title and a text line of percentage plus estimated
 * hours on the left, and a ring with the percentage on the right. Each value is read from the
 * shared MutableIntState on every composition, so writing to it recomposes this content.
 */
package com.solterix.user.ui.astro

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Session target ring. */
internal class TodayProgressColumnContent(
    private val colors: AstrologerDashboardColors,
    private val todayProgress: MutableIntState,
) {
    /**
     * Needs a ColumnScope receiver as well as this instance, so it can only be called from inside
     * a Column's content.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        Row(
            modifier = Modifier.padding(20.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the text column the leftover width and pushes the ring to the row's
            // end.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = "Today's Progress",
                    color = Color.White,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.ExtraBold,
                )
                val totalHours = 12.0
                // The percentage maps onto 12 hours: 50 gives 50 / 100 * 12 = 6.0. It is not
                // clamped, so 150 gives 18.0.
                val completedHours = todayProgress.intValue / 100.0 * totalHours
                // format uses the default locale, so the decimal separator may be a comma.
                Text(
                    text = "${todayProgress.intValue}% session target (${"%.1f".format(completedHours)} hrs)",
                    color = colors.textSecondary,
                    fontSize = 13.sp,
                )
            }
            Box(contentAlignment = Alignment.Center) {
                // Clamped to 0..1, so 150 fills the ring while both texts still show 150%.
                CircularProgressIndicator(
                    progress = (todayProgress.intValue / 100f).coerceIn(0f, 1f),
                    modifier = Modifier.size(64.dp),
                    color = colors.accent,
                    strokeWidth = 7.dp,
                    trackColor = Color.White.copy(alpha = 0.1f),
                )
                Text(
                    text = "${todayProgress.intValue}%",
                    color = Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}
