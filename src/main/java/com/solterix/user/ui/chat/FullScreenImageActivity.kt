/*
 * Shows an image message full screen. The activity reads the URL from its intent and decodes the
 * bitmap off the main thread into compose state, so the screen swaps its placeholder for the image
 * once decoding lands. Share hands the URL to a background task. shareFile sends a cached file
 * through a chooser, granting read access on its content URI.
 */
package com.solterix.user.ui.chat

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import com.solterix.user.ui.theme.CosmicAppTheme
import java.io.File
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** An image message shown full screen, with share. */
class FullScreenImageActivity : ComponentActivity() {
    /**
     * Compose state, so setting it from the loader recomposes from placeholder text to the image;
     * it stays null if download or decode fails.
     */
    private val bitmap = mutableStateOf<Bitmap?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra(EXTRA_IMAGE_URL).orEmpty()
        lifecycleScope.launch {
            // Any failure, including an empty URL from a missing extra, is caught by runCatching
            // and leaves the bitmap null.
            bitmap.value = withContext(Dispatchers.IO) { runCatching { URL(url).openStream().use(BitmapFactory::decodeStream) }.getOrNull() }
        }
        setContent {
            CosmicAppTheme {
                Box(Modifier.fillMaxSize().background(Color.Black)) {
                    bitmap.value?.let { Image(it.asImageBitmap(), "Image", Modifier.fillMaxSize()) }
                        ?: Text("Image", Modifier.align(Alignment.Center), color = Color.White)
                    Row(Modifier.align(Alignment.TopEnd)) {
                        // The share task runs on the IO dispatcher inside the activity's lifecycle
                        // scope, off the main thread.
                        IconButton(onClick = { lifecycleScope.launch(Dispatchers.IO) { ShareImageTask(url, this@FullScreenImageActivity).run() } }) {
                            Icon(Icons.Default.Share, "Share", tint = Color.White)
                        }
                        IconButton(onClick = ::finish) { Icon(Icons.Default.Close, "Close", tint = Color.White) }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Intent extra key under which callers put the image URL.
         */
        const val EXTRA_IMAGE_URL = "imageUrl"
    }
}

/** Shares a file of the cache folder through the app's FileProvider. */
fun shareFile(activity: ComponentActivity, file: File) {
    // The authority must equal the app's packageName plus .fileprovider as declared for its
    // FileProvider, or getUriForFile throws.
    val uri = FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", file)
    val send = Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    activity.startActivity(Intent.createChooser(send, "Share image"))
}
