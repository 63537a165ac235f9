/*
 * Named colour constants for the app. The green600 and green500 pair gives ThemeColors its default
 * primary and secondary colours, and the last five values form a separate set.
 */
package bet.fabrica.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Each value is an ARGB Long whose alpha byte is FF, so every colour here is fully opaque.
 */
val blue500 = Color(0xFF3B82F6)
val blue600 = Color(0xFF2563EB)
val blue700 = Color(0xFF1D4ED8)
val gray200 = Color(0xFFE5E7EB)
val gray300 = Color(0xFFD1D5DB)
val gray400 = Color(0xFF9CA3AF)
val gray700 = Color(0xFF374151)
val gray950 = Color(0xFF030712)
val green500 = Color(0xFF22C55E)
val green600 = Color(0xFF16A34A)
val green700 = Color(0xFF15803D)
val orange500 = Color(0xFFF97316)
val orange700 = Color(0xFFC2410C)
val red400 = Color(0xFFF87171)
val red500 = Color(0xFFEF4444)
val red600 = Color(0xFFDC2626)
val slate900 = Color(0xFF0F172A)
val slate950 = Color(0xFF020617)
val yellow100 = Color(0xFFFEF9C3)

// Ticket status colours
val ColorWinner = Color(0xFF86EFAC)
val ColorLose = Color(0xFFFCA5A5)
val ColorPending = Color(0xFFFDE68A)
val ColorCanceled = Color(0xFFD1D5DB)
val ColorRefused = Color(0xFFFDBA74)
