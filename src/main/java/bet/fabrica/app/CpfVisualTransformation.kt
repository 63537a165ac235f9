/*
 * Masks a CPF field for display while the field itself keeps the raw text. filter keeps only the
 * digits, formats them, and maps cursor positions between the two forms.
 */
package bet.fabrica.app

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

object CpfVisualTransformation : VisualTransformation {

    override fun filter(text: AnnotatedString): TransformedText {
        val digits = cpfDigits(text.text)
        val formatted = formatCpf(digits)
        return TransformedText(
            text = AnnotatedString(formatted),
            // The mask inserts a separator after the 3rd, 6th and 9th digit
            offsetMapping = object : OffsetMapping {
                override fun originalToTransformed(offset: Int): Int {
                    // Counts the separators before the cursor; original 7 gets shift 2 and becomes
                    // 9.
                    val shift = when {
                        offset <= 3 -> 0
                        offset <= 6 -> 1
                        offset <= 9 -> 2
                        else -> 3
                    }

                    // Clamping keeps the cursor within the shown text.
                    return (offset + shift).coerceIn(0, formatted.length)
                }

                override fun transformedToOriginal(offset: Int): Int {
                    // The thresholds account for separators at positions 3, 7 and 11; transformed
                    // 9 becomes 7, and 4 becomes 3.
                    val shift = when {
                        offset <= 3 -> 0
                        offset <= 7 -> 1
                        offset <= 11 -> 2
                        else -> 3
                    }

                    // Clamping to the digit count keeps the result inside the digits, even when
                    // the raw text held non-digits.
                    return (offset - shift).coerceIn(0, digits.length)
                }
            }
        )
    }
}
