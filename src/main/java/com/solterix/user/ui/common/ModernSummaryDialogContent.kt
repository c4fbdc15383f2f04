/*
 * Renders the body of a session summary dialog: a success badge, the title, a card with the
 * session duration and money figure, then a rating form, a thank-you line or nothing, and one
 * action button. The rating, comment and submitted flag are MutableState objects passed in by the
 * caller. Reading them here makes the content recompose when they change, and writes from the
 * stars, text field and button are seen by whoever holds the same state. For a non-astrologer, the
 * first button press reports the review and sets the submitted flag, which swaps the form for the
 * thank-you text. A later press dismisses.
 */
package com.solterix.user.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * The class implements the composable function type itself, so an instance can be passed wherever
 * a ColumnScope content lambda is expected. All its behaviour lives in invoke.
 */
internal class ModernSummaryDialogContent(
    private val title: String,
    private val isAstrologer: Boolean,
    private val onSubmitReview: ((Int, String) -> Unit)?,
    private val onDismiss: () -> Unit,
    private val duration: Int,
    private val amount: Double,
    private val isSubmitted: MutableState<Boolean>,
    private val rating: MutableState<Int>,
    private val comment: MutableState<String>
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(
        columnScope: ColumnScope
    ) {
        Column(
            modifier = Modifier.padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Success Icon
            Box(
                modifier = Modifier.size(80.dp)
                    .background(Color(0xFF4CAF50).copy(alpha = 0.1f), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    Icons.Default.CheckCircle,
                    null,
                    Modifier.size(56.dp),
                    tint = Color(0xFF4CAF50)
                )
            }

            Spacer(Modifier.height(20.dp))
            Text(
                title,
                color = Color(0xFF2D3436),
                fontWeight = FontWeight.ExtraBold,
                style = MaterialTheme.typography.headlineSmall
            )

            Spacer(Modifier.height(16.dp))

            // Stats Card
            Column(
                modifier = Modifier.fillMaxWidth()
                    .background(Color(0xFFF8F9FA), RoundedCornerShape(16.dp))
                    .padding(16.dp)
            ) {
                // Splits duration by 60 into two zero-padded fields with no third field: 125 shows
                // "02:05", and 3725 shows "62:05".
                SummaryItem(
                    "Total Duration",
                    String.format("%02d:%02d", duration / 60, duration % 60)
                )
                HorizontalDivider(
                    Modifier.padding(vertical = 12.dp),
                    color = Color(0xFFE9ECEF)
                )
                // The same amount is shown in both cases; only the label and colour change, green
                // for earnings and red for a deduction. For example, 12.5 shows "₹12.50".
                // String.format uses the default locale, so the decimal separator can differ by
                // device.
                SummaryItem(
                    if (isAstrologer) "Estimated Earnings" else "Amount Deducted",
                    "₹" + String.format("%.2f", amount),
                    if (isAstrologer) Color(0xFF2E7D32) else Color(0xFFD32F2F)
                )
            }

            // Three outcomes. The form shows only for a non-astrologer who has not submitted. The
            // thank-you line shows whenever the flag is set. An astrologer whose flag is unset
            // sees neither.
            if (!isAstrologer && !isSubmitted.value) {
                Spacer(Modifier.height(24.dp))
                Text(
                    "How was your experience?",
                    color = Color(0xFF2D3436),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium
                )
                Spacer(Modifier.height(8.dp))

                // Rating Stars
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top
                ) {
                    // Star i is filled when i <= rating, so a rating of 3 fills stars 1 to 3 and a
                    // rating of 0 leaves all five outlined. Tapping star i sets the rating to
                    // exactly i. Because clickable comes before padding, the 2dp padding sits
                    // inside the tap area.
                    for (i in 1..5) {
                        Icon(
                            if (i <= rating.value) Icons.Default.Star else Icons.Outlined.StarBorder,
                            null,
                            Modifier.size(36.dp)
                                .clickable { rating.value = i }
                                .padding(2.dp),
                            tint = if (i <= rating.value) Color(0xFFFFC107) else Color.Gray.copy(
                                alpha = 0.5f
                            )
                        )
                    }
                }

                Spacer(Modifier.height(16.dp))
                // Each edit is written straight into the shared comment state. maxLines limits how
                // tall the field grows, not how much text it accepts.
                OutlinedTextField(
                    value = comment.value,
                    onValueChange = { comment.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("Tell us more (optional)") },
                    maxLines = 3,
                    shape = RoundedCornerShape(12.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedBorderColor = Color(0xFFFF7F00),
                        unfocusedBorderColor = Color(0xFFE9ECEF)
                    )
                )
            } else if (isSubmitted.value) {
                Spacer(Modifier.height(24.dp))
                Text(
                    "Thank you for your feedback!",
                    color = Color(0xFF2E7D32),
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
            }

            Spacer(Modifier.height(32.dp))

            // Action Button
            Button(
                onClick = {
                    if (!isAstrologer && !isSubmitted.value && onSubmitReview != null) {
                        // Reached only when onSubmitReview is non-null; otherwise a
                        // non-astrologer's press goes to onDismiss. The rating is sent as the
                        // state holds it, which is zero if no star was tapped and the caller
                        // started it at zero.
                        onSubmitReview(rating.value, comment.value)
                        // Setting the flag after the callback replaces the form with the thank-you
                        // line and the label with DONE. The dialog stays open, and the next press
                        // reaches onDismiss.
                        isSubmitted.value = true
                    } else {
                        onDismiss()
                    }
                },
                modifier = Modifier.fillMaxWidth().height(56.dp),
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFF7F00))
            ) {
                // The label follows the same condition as the form, not the onClick check, so it
                // does not depend on whether onSubmitReview is null.
                Text(if (!isAstrologer && !isSubmitted.value) "SUBMIT REVIEW & EXIT" else "DONE")
            }
        }
    }
}
