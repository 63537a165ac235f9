package bet.fabrica.app

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Written from their callers (JbBetAmountScreen, LotoHunchScreen): a size in dp and a text size in
// sp. LotoHunchScreen also divides by ResponsiveDensity(10).value to lay out ten columns, so the
// value stays the number given.
fun ResponsiveDensity(value: Int): Dp = value.dp

fun ResponsiveText(value: Int): TextUnit = value.sp
