/*
 * Shows a full-screen list of academy videos inside an Activity, with a loading spinner, an
 * empty-state message and an optional dialog. AcademyScreen keeps three state holders, hands them
 * once to loadAcademyVideos, and redraws from whatever values end up in them. Each video becomes a
 * VideoCard that opens its URL in another app when tapped. Closing the screen, dismissing the
 * dialog and pressing its button all go through the onBack callback, which the Activity wires to
 * finish().
 */
package com.solterix.user.ui.academy

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solterix.user.ui.theme.CosmicAppTheme
import kotlinx.coroutines.launch

class AcademyActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Because onBack is finish(), every exit path inside the screen closes this Activity.
        setContent { CosmicAppTheme { AcademyScreen(onBack = { finish() }) } }
    }
}

@Composable
fun AcademyScreen(onBack: () -> Unit) {
    // This coroutine scope lasts as long as AcademyScreen stays in composition, and the loader
    // runs in it rather than directly in the effect.
    val scope = rememberCoroutineScope()

    // These holders are passed by reference to the loader so it can write them. isLoading starts
    // true, so the spinner shows before any result arrives. showComingSoon starts false, so the
    // dialog appears only once something sets it.
    val videos = remember { mutableStateOf<List<VideoItem>>(emptyList()) }
    val isLoading = remember { mutableStateOf(true) }
    val showComingSoon = remember { mutableStateOf(false) }

    // Load the video list
    LaunchedEffect(Unit) {
        scope.launch {
            // Keyed on Unit, the effect starts once when the screen enters composition and not on
            // later recompositions, so the loader is called one time per visit.
            loadAcademyVideos(videos, showComingSoon, isLoading)
        }
    }

    // Coming Soon Dialog
    if (showComingSoon.value) {
        // The dialog is drawn over the Scaffold, not instead of it. Dismissing it by back press or
        // outside tap, or pressing its button, clears the flag and then calls onBack, so the
        // dialog leaves the screen instead of returning to the list.
        AlertDialog(
            onDismissRequest = {
                showComingSoon.value = false
                onBack()
            },
            icon = { Text("üîÆ", fontSize = 48.sp) },
            title = { Text("‡Æï‡Ææ‡Æ≤‡Æµ‡Æø‡Æ≥‡Æï‡Øç‡Æï‡ØÅ", fontSize = 24.sp, fontWeight = FontWeight.Bold) },
            text = {
                Text(
                    "‡Æï‡Ææ‡Æ±‡Øç‡Æ±‡Øç‡Æ±‡Øç‡Æ∞‡Æø ‡Æµ‡Æø‡Æ≥‡Æï‡Øç‡Æï‡ØÅ ‡Æ™‡Æï‡Øç‡Æï‡ÆÆ‡Øç ‡Æµ‡Æø‡Æ∞‡Øà‡Æµ‡Æø‡Æ≤‡Øç ‡Æµ‡ØÅ‡Æ∞‡ØÅ‡ÆÆ‡Øç‡Æ™‡Øã‡Æ§‡ØÅ! ‡Æá‡Æ§‡Øà‡Æ™‡Øç‡Æ™‡Æ±‡Øç‡Æ±‡Æø ‡ÆÖ‡Æ±‡Æø‡ÆØ ‡Æ§‡Æ™‡Øç‡Æ™‡Æø‡Æï‡Øç‡Æï ‡Æ™‡Øä‡Æ§‡Øç‡Æ§‡Ææ‡Æ©‡Øà ‡ÆÖ‡Æ¥‡ØÅ‡Æ§‡Øç‡Æ§‡Æµ‡ØÅ‡ÆÆ‡Øç.\n\n" +
                    "‡Æ™‡Ææ‡Æ∞‡ÆÆ‡Øç‡Æ™‡Æ∞‡Æø‡ÆØ ‡Æ™‡Æï‡Øç‡Æï‡ÆÆ‡Øç ‡Æ™‡Æ±‡Øç‡Æ±‡Æø ‡ÆÖ‡Æ±‡Æø‡ÆØ:",
                    fontSize = 18.sp
                )
            },
            confirmButton = {
                Button(
                    onClick = {
                        showComingSoon.value = false
                        onBack()
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF6200EE))
                ) {
                    Text("‡Æµ‡Æø‡Æ∞‡Øà‡Æµ‡Æø‡Æ≤‡Øç ‡Æµ‡Æ∞‡ØÅ‡ÆÆ‡Øç", fontSize = 16.sp)
                }
            }
        )
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        "‡Æï‡Ææ‡Æ∞‡Øç‡Æ§‡Øç‡Æ§‡Æø‡Æï‡ØÜ‡ÆØ‡Æø‡Æ©‡Øç",
                        fontWeight = FontWeight.Bold,
                        fontSize = 18.sp,
                        maxLines = 1
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // The close icon calls onBack directly, the same exit that the dialog
                        // uses.
                        Icon(
                            imageVector = Icons.Default.Close,
                            contentDescription = "Back",
                            tint = Color(0xFF9C27B0)
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color(0xFF6200EE)
                )
            )
        }
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
        ) {
            // Branches are checked in order, so loading wins over data. With isLoading true the
            // spinner shows even if videos is already filled. With isLoading false and an empty
            // list, the empty-state text shows.
            when {
                isLoading.value -> {
                    // Loading state
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center)
                    )
                }
                videos.value.isNotEmpty() -> {
                    // Show the video list
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // Each entry renders one VideoCard, and because no key is given, items are
                        // tracked by position in the list.
                        items(videos.value) { video ->
                            VideoCard(video = video)
                        }
                    }
                }
                else -> {
                    // Empty state
                    Text(
                        "\u0bb5\u0bc0\u0b9f\u0bbf\u0baf\u0bcb\u0b95\u0bcd\u0b95\u0bb3\u0bcd \u0b8e\u0ba4\u0bc1\u0bb5\u0bc1\u0bae\u0bcd \u0b87\u0bb2\u0bcd\u0bb2\u0bc8\nNo videos available",
                        modifier = Modifier.align(Alignment.Center),
                        color = Color.Gray
                    )
                }
            }
        }
    }
}

@Composable
fun VideoCard(video: VideoItem) {
    // The context is read during composition because the click lambda runs outside composition and
    // cannot read LocalContext itself.
    val context = androidx.compose.ui.platform.LocalContext.current
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable {
                // ACTION_VIEW with the video's URL lets the system pick any installed app that
                // handles that URI, such as a browser or video player.
                val intent = android.content.Intent(
                    android.content.Intent.ACTION_VIEW,
                    android.net.Uri.parse(video.url)
                )
                // startActivity throws ActivityNotFoundException when no installed app matches the
                // intent. Catching it shows a short toast instead of crashing the app.
                try {
                    context.startActivity(intent)
                } catch (e: android.content.ActivityNotFoundException) {
                    android.widget.Toast.makeText(context, "No app can play this video", android.widget.Toast.LENGTH_SHORT).show()
                }
            },
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The play icon only signals that the card is tappable, because the whole card carries
            // the click handler.
            Icon(
                Icons.Default.PlayArrow,
                contentDescription = "Play",
                modifier = Modifier.size(48.dp),
                tint = Color.Red
            )
            androidx.compose.foundation.layout.Spacer(modifier = Modifier.width(16.dp))
            Column {
                // The title sits on top, with the category beneath it in smaller gray text.
                Text(
                    text = video.title,
                    style = MaterialTheme.typography.titleMedium
                )
                Text(
                    text = video.category,
                    color = Color.Gray,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}
