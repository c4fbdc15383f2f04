/*
 * Renders the content of a dashboard card row: an amount with a rupee prefix stacked above a date
 * on one side, and an uppercased status label tinted with a caller-given color on the other. The
 * values are fixed at construction and drawn by an invoke extension on ColumnScope, so it can only
 * be called inside a Column's content.
 */
package com.solterix.user.ui.astro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class AstrologerDashboardCardContent(
    private val status: String,
    private val statusColor: Color,
    private val amount: Double,
    private val colors: AstrologerDashboardColors,
    private val date: String
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Row(
            modifier = Modifier
                .padding(12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "₹$amount",
                    color = colors.textPrimary,
                    fontWeight = FontWeight.Bold
                )

                Text(
                    text = date,
                    color = colors.textSecondary,
                    fontSize = 10.sp
                )
            }
            Text(
                text = status.uppercase(),
                color = statusColor,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
