package com.solterix.user.data.model

/** A promotion strip on Home; title is a Localization key. */
data class Banner(val title: String, val imageUrl: String)

/** A quick service tile on Home: key is the service ("chat", "call", "video"), title a Localization key. */
data class GridService(val key: String, val title: String)

data class Ritual(val title: String, val description: String)
