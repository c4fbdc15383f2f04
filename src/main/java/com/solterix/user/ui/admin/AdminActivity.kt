/*
 * Shows an admin screen that loads the pending astrologer applications once on create, offers
 * approve or reject for each, and lists every AppTheme as a selectable card. The pending list sits
 * in a Compose state that the LazyColumn reads, so assigning a new list redraws it. The approve
 * and reject helpers receive a callback built from that astrologer and the same state. Choosing a
 * theme goes through ThemeManager, and the screen collects its StateFlow so the selected card's
 * outline follows the saved theme.
 */
package com.solterix.user.ui.admin

import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonObject
import com.solterix.user.data.api.ApiClient
import com.solterix.user.data.local.ThemeManager
import com.solterix.user.ui.theme.AppTheme
import com.solterix.user.ui.theme.CosmicAppTheme
import com.solterix.user.ui.theme.ThemePalette
import kotlinx.coroutines.launch

/** Admin: approve or reject pending astrologers, and pick the app's branding theme. */
class AdminActivity : ComponentActivity() {
    /**
     * Starts empty, so the screen shows the no-applications text until the first load finishes.
     */
    private val pending = mutableStateOf<List<JsonObject>>(emptyList())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any failure ends as an empty list: runCatching turns a throw into null, a non-2xx answer
        // gives a null body, and orEmpty maps both to emptyList.
        lifecycleScope.launch { pending.value = runCatching { ApiClient.api.getPendingAstrologers().body() }.getOrNull().orEmpty() }
        setContent { CosmicAppTheme { AdminScreen() } }
    }

    private fun decide(astro: JsonObject, approve: Boolean) = lifecycleScope.launch {
        // The userId must be present as a string; the try below covers only the approve or reject
        // call.
        val userId = astro["userId"].asString
        val removed = AstrologerRemovedCallback(astro, pending)
        try {
            // Any exception from either call becomes a short toast with its message instead of
            // ending the coroutine.
            if (approve) approveAstrologer(userId, removed) else rejectAstrologer(userId, removed)
        } catch (e: Exception) {
            Toast.makeText(this@AdminActivity, "Update failed: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    @Suppress("UNCHECKED_CAST")
    @Composable
    private fun AdminScreen() {
        val colors = CosmicAppTheme.colors
        // Typed as Array<Any?> to match what BrandingThemeKey, BrandingThemeSpan and
        // BrandingThemeContentType take; their lambdas cast each element back to AppTheme.
        val themes: Array<Any?> = AppTheme.entries.toTypedArray()
        // Collecting the StateFlow means a setTheme from any card recomposes this screen with the
        // new selection.
        val currentTheme = ThemeManager.currentTheme.collectAsState()
        Column(Modifier.fillMaxSize().background(CosmicAppTheme.backgroundBrush)) {
            Text("Admin", Modifier.fillMaxWidth().background(CosmicAppTheme.headerBrush).padding(16.dp), color = colors.textCream, style = MaterialTheme.typography.titleLarge)
            Text("Pending astrologers", Modifier.padding(16.dp, 8.dp), fontWeight = FontWeight.Bold, color = colors.textPrimary)
            val list = pending.value
            // The list and the theme grid both take weight(1f), so they split the height left
            // below the headers equally.
            LazyColumn(Modifier.weight(1f)) {
                // With an empty list this message is added and the items call below adds zero
                // rows.
                if (list.isEmpty()) item { Text("No pending applications", Modifier.padding(16.dp), color = colors.textSecondary) }
                // Rows are keyed by userId so Compose keeps each row's state tied to the same
                // astrologer when the list changes. The key wrapper is cast to (Int) -> Any
                // because items needs non-null keys, and content type is always null.
                items(list.size, PendingAstrologerKey({ it["userId"].asString }, list) as (Int) -> Any, PendingAstrologerContentType(PendingAstrologerNullContentType, list)) { i ->
                    val astro = list[i]
                    Card(Modifier.fillMaxWidth().padding(16.dp, 4.dp), colors = CardDefaults.cardColors(containerColor = colors.cardBg)) {
                        Column(Modifier.padding(12.dp)) {
                            Text(astro["name"].asString, fontWeight = FontWeight.Bold, color = colors.textPrimary)
                            // asString and asInt require skills, experience and phone to exist;
                            // experience shows as a whole number of years.
                            Text("${astro["skills"].asString} · ${astro["experience"].asInt} years · ${astro["phone"].asString}", color = colors.textSecondary)
                            Row {
                                Button(onClick = { decide(astro, true) }) { Text("Approve") }
                                OutlinedButton(onClick = { decide(astro, false) }, Modifier.padding(start = 8.dp)) { Text("Reject") }
                            }
                        }
                    }
                }
            }
            Text("Branding theme", Modifier.padding(16.dp, 8.dp), fontWeight = FontWeight.Bold, color = colors.textPrimary)
            // Built once per composition with all themes, the setter and the collected current
            // theme, then called with the grid scope and index for each cell.
            val item = BrandingThemeItem(themes, { ThemeManager.setTheme(this@AdminActivity, it) }, currentTheme)
            // Two fixed columns with each theme spanning one cell, so for example five themes fill
            // three rows with the last half empty.
            LazyVerticalGrid(GridCells.Fixed(2), Modifier.weight(1f).padding(horizontal = 12.dp)) {
                items(
                    themes.size,
                    BrandingThemeKey({ (it as AppTheme).name }, themes) as (Int) -> Any,
                    BrandingThemeSpan({ _, _ -> GridItemSpan(1) }, themes),
                    BrandingThemeContentType(BrandingThemeNullContentType, themes)
                ) { index -> item(this, index) }
            }
        }
    }
}

/** One branding theme: its header colours and name, outlined when it is the app's theme. */
@Composable
internal fun ThemeCard(theme: AppTheme, isSelected: Boolean, onClick: () -> Unit) {
    // Colours come from the card's own theme rather than the current app theme, so each card
    // previews itself.
    val palette = ThemePalette.getColors(theme)
    Card(
        onClick = onClick, modifier = Modifier.padding(4.dp).fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = palette.cardBg),
        border = if (isSelected) BorderStroke(3.dp, palette.accent) else null
    ) {
        // A 36 dp strip runs from the theme's header start colour to its header end colour.
        Box(Modifier.fillMaxWidth().height(36.dp).background(androidx.compose.ui.graphics.Brush.horizontalGradient(listOf(palette.headerStart, palette.headerEnd))))
        // Underscores become spaces, so COSMIC_PURPLE reads COSMIC PURPLE, with a check mark in
        // front when selected.
        Text((if (isSelected) "✓ " else "") + theme.name.replace('_', ' '), Modifier.padding(8.dp), color = palette.textPrimary)
    }
}
