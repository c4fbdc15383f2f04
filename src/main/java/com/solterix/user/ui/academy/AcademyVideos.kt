package com.solterix.user.ui.academy

import android.util.Log
import androidx.compose.runtime.MutableState
import com.solterix.user.data.api.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

data class VideoItem(val title: String, val category: String, val url: String)

/**
 * Fetches the academy videos. With none, or when the call fails, the coming-soon dialog shows;
 * loading ends either way. The states are written on the main thread, whichever thread the
 * call resumed on.
 */
suspend fun loadAcademyVideos(
    videos: MutableState<List<VideoItem>>,
    showComingSoon: MutableState<Boolean>,
    isLoading: MutableState<Boolean>
) {
    val list = try {
        ApiClient.api.getAcademyVideos().body()
    } catch (e: Exception) {
        Log.e("AcademyActivity", "Video load failed", e)
        null
    }
    withContext(Dispatchers.Main) {
        videos.value = list.orEmpty()
        showComingSoon.value = list.isNullOrEmpty()
        isLoading.value = false
    }
}
