package com.solterix.user.ui.academy

import android.util.Log
import androidx.compose.runtime.MutableState
import com.solterix.user.data.api.ApiClient

data class VideoItem(val title: String, val category: String, val url: String)

/**
 * Fetches the academy videos. With none, or when the call fails, the coming-soon dialog shows;
 * loading ends either way.
 */
suspend fun loadAcademyVideos(
    videos: MutableState<List<VideoItem>>,
    showComingSoon: MutableState<Boolean>,
    isLoading: MutableState<Boolean>
) {
    try {
        val list = ApiClient.api.getAcademyVideos().body().orEmpty()
        videos.value = list
        showComingSoon.value = list.isEmpty()
    } catch (e: Exception) {
        Log.e("AcademyActivity", "Video load failed", e)
        showComingSoon.value = true
    } finally {
        isLoading.value = false
    }
}
