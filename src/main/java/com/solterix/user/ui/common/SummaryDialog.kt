package com.solterix.user.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.ui.Alignment
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** One label/value row of the summary's stats card. */
@Composable
internal fun SummaryItem(label: String, value: String, color: Color = Color(0xFF2D3436)) {
    Row(Modifier.fillMaxWidth()) {
        Text(label, Modifier.weight(1f), color = Color(0xFF636E72))
        Text(value, color = color, fontWeight = FontWeight.Bold)
    }
}

/** The end-of-session summary, drawn over the screen: duration, the charge or earnings, and for users a rating form. */
@Composable
internal fun SummaryDialog(
    title: String,
    isAstrologer: Boolean,
    duration: Int,
    amount: Double,
    onSubmitReview: ((Int, String) -> Unit)?,
    onDismiss: () -> Unit
) {
    val isSubmitted = remember { mutableStateOf(false) }
    val rating = remember { mutableStateOf(0) }
    val comment = remember { mutableStateOf("") }
    val content = ModernSummaryDialogContent(title, isAstrologer, onSubmitReview, onDismiss, duration, amount, isSubmitted, rating, comment)
    // Drawn over the screen in its own window's tree (callers put it last in a full-size Box).
    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.5f)).padding(24.dp), contentAlignment = Alignment.Center) {
        Surface(shape = RoundedCornerShape(24.dp), color = Color.White) {
            Column(Modifier.verticalScroll(rememberScrollState())) { content(this) }
        }
    }
}
