/*
 * Rounded corner shapes; a 50dp radius gives pill-shaped ends on any button up to 100dp tall.
 */
package com.solterix.user.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

object CosmicShapes {
    val cardShape = RoundedCornerShape(22.dp)
    val zodiacShape = RoundedCornerShape(18.dp)
    val buttonShape = RoundedCornerShape(50.dp)
}
